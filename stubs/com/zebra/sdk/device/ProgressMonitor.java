package com.zebra.sdk.device;

/**
 * Told how much of a transfer is done.
 */
public interface ProgressMonitor {

    void updateProgress(int bytesWritten, int totalBytes);
}
