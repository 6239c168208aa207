package com.zebra.sdk.common.card.enumerations;

/**
 * Language of the operator panel.
 */
public enum OCPLanguage {
    English,
    French,
    German,
    Italian,
    Portuguese,
    Spanish;
}
