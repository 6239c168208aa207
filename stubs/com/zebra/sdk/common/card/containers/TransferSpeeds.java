package com.zebra.sdk.common.card.containers;

/**
 * Transfer speeds of a card type.
 */
public class TransferSpeeds {
    public ParameterInfo inputSingle;
    public ParameterInfo outputSingle;
    public ParameterInfo inputDouble;
    public ParameterInfo outputDouble;
    public ParameterInfo inputSingleUV;
    public ParameterInfo outputSingleUV;
    public ParameterInfo inputDoubleUV;
    public ParameterInfo outputDoubleUV;
}
