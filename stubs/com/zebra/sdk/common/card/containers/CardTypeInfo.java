package com.zebra.sdk.common.card.containers;

/**
 * Properties of a card type the printer knows.
 */
public class CardTypeInfo {
    public String description;
    public Byte type;
    public String partNumber;
    public Byte thickness;
    public Boolean magStripe;
    public String coercivity;
    public Boolean contactEncode;
    public Boolean contactlessEncode;
    public TransferTemps transferTemps = new TransferTemps();
    public TransferSpeeds transferSpeeds = new TransferSpeeds();
    public LaminatorAdjustments laminatorAdjustments = new LaminatorAdjustments();
}
