package com.zebra.sdk.common.card.containers;

/**
 * One line of the operator panel.
 */
public class OCPLine {
    public String message;
    public boolean doubleSize;
    public boolean reverse;
    public boolean scroll;
    public boolean toggle;
    public boolean underline;
}
