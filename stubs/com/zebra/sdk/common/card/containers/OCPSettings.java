package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.OCPLanguage;

/**
 * Operator panel settings.
 */
public class OCPSettings {
    public OCPLanguage language;
    public ParameterInfo contrast;
}
