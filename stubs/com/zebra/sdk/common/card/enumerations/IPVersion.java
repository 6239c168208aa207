package com.zebra.sdk.common.card.enumerations;

/**
 * Internet protocol version used by a discovery.
 */
public enum IPVersion {
    IPv4,
    IPv6;
}
