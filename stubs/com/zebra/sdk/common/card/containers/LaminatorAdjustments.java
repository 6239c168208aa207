package com.zebra.sdk.common.card.containers;

/**
 * Laminator adjustments of a card type.
 */
public class LaminatorAdjustments {
    public ParameterInfo topTemp;
    public ParameterInfo bottomTemp;
    public ParameterInfo speed;
}
