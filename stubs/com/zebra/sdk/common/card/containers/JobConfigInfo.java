package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.CardSource;
import com.zebra.sdk.common.card.enumerations.DataSource;

import java.util.EnumSet;

/**
 * Card handling of a template job.
 */
public class JobConfigInfo {
    public String cardType;
    public CardSource cardSource;
    public CardDestination cardDestination;
    public int cardThickness;
    public EnumSet<DataSource> dataSource;
    public boolean deleteJob;
}
