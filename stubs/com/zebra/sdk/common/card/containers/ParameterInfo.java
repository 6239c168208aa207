package com.zebra.sdk.common.card.containers;

/**
 * A numeric setting with its range; values are Integer or Double as the setting's type says.
 */
public class ParameterInfo {
    public Object value;
    public Object minimumValue;
    public Object maximumValue;
}
