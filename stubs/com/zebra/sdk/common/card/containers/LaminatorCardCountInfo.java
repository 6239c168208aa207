package com.zebra.sdk.common.card.containers;

/**
 * Laminator card counters.
 */
public class LaminatorCardCountInfo {
    public int cardsLaminated;
    public int cardsProcessed;
}
