package com.zebra.sdk.common.card.containers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lines shown on the printer's operator panel, keyed by line number.
 */
public class OCPDisplayInfo {
    public Map<Integer, OCPLine> line = new LinkedHashMap<Integer, OCPLine>();
    public boolean lock;
}
