package com.zebra.sdk.common.card.containers;

/**
 * Transfer temperatures of a card type.
 */
public class TransferTemps {
    public ParameterInfo topSingle;
    public ParameterInfo bottomSingle;
    public ParameterInfo topDouble;
    public ParameterInfo bottomDouble;
}
