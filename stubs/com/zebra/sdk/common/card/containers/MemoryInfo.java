package com.zebra.sdk.common.card.containers;

/**
 * Free memory of a printer.
 */
public class MemoryInfo {
    public int flash;
    public int ram;
}
