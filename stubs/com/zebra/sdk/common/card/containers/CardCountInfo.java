package com.zebra.sdk.common.card.containers;

import java.util.Map;

/**
 * Card counters of a printer.
 */
public class CardCountInfo {
    public int totalCards;
    public int cardsRejected;
    public int cardsInRejectBin;
    public Map<String, Integer> cardCounterInfo;
}
