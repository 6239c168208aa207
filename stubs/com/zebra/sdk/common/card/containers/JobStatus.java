package com.zebra.sdk.common.card.containers;

/**
 * A job in the printer's queue.
 */
public class JobStatus {
    public int jobId;
    public String printStatus;
}
