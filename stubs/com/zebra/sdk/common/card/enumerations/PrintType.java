package com.zebra.sdk.common.card.enumerations;

/**
 * Print type of a graphic layer; the value is the name used in job control.
 */
public enum PrintType {
    Color("color"),
    MonoK("mono"),
    Overlay("overlay"),
    MonoUV("uv"),
    Helper("helper"),
    Inhibit("inhibit"),
    SilverResin("monox"),
    GrayDye("gray"),
    WhiteResin("white"),
    MonoKHigh("mono_high"),
    MonoWhite("mono_white"),
    MonoWhiteHigh("mono_white_high");

    private final String value;

    PrintType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
