package com.zebra.sdk.common.card.job.template.internal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The objects of a template side: those with an order id keyed by it, the rest in template order.
 */
public class TemplatePrintData {
    public Map<Integer, Object> orderedData = new LinkedHashMap<Integer, Object>();
    public Map<Integer, Object> unorderedData = new LinkedHashMap<Integer, Object>();
}
