package com.zebra.sdk.common.card.enumerations;

/**
 * Transfer temperatures that can be offset.
 */
public enum TransferTemperatureType {
    TopSingle,
    BottomSingle,
    TopDouble,
    BottomDouble;
}
