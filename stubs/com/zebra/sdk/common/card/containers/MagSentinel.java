package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.DataFormat;

/**
 * Start and end sentinels of a magnetic track.
 */
public class MagSentinel {
    public DataFormat format;
    public String start;
    public String end;
}
