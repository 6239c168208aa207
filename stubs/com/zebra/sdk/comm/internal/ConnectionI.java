package com.zebra.sdk.comm.internal;

/**
 * Reading and buffer controls of a connection, used by the SDK's device stream.
 */
public interface ConnectionI {

    /** Reads up to maxLength bytes, waiting at most the read timeout for them. */
    byte[] read(int maxLength);

    /**
     * Reads up to maxLength bytes. A ZXP reply has no length header, so with isZxp the read stops
     * once the data pauses; otherwise it waits for all maxLength bytes or the read timeout.
     */
    byte[] read(int maxLength, boolean isZxp);

    void setMaxDataToWrite(int maxBytes);

    void setMaxTimeoutForRead(int milliseconds);

    void setReadTimeout(int milliseconds);
}
