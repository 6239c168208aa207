package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.MediaType;

/**
 * One media item (ribbon, film, laminate) installed in the printer.
 */
public class MediaInfo {
    public MediaType type;
    public String description;
    public String oemCode;
    public int initialSize;
    public int panelsRemaining;
    public String partNumber;
    public String manufactureDate;
}
