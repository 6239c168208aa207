package com.zebra.sdk.zmotif.common.internal;

/**
 * Security flags a ZMotif printer reports in its reply header.
 */
public class SecurityInfo {
    public boolean passKeyEnabled;
    public boolean authenticationEnabled;
    public boolean encryptionEnabled;
}
