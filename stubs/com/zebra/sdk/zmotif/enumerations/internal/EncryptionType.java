package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * Encryption of job data.
 */
public enum EncryptionType {
    None,
    AES;
}
