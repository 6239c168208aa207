/*
 * Holds the connection, a start time and a threshold that card reestablishers share. Subclasses
 * set startTime before they begin polling, and they call timeoutCheck so that polling stops once
 * the threshold has passed. The overload that takes a label-printer handler does nothing here.
 */
package com.zebra.sdk.common.card.comm.internal;

import com.zebra.sdk.comm.CardConnectionReestablisher;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionReestablisher;
import com.zebra.sdk.printer.PrinterReconnectionHandler;

import java.util.concurrent.TimeoutException;

public abstract class CardConnectionReestablisherBase implements CardConnectionReestablisher, ConnectionReestablisher {
    /**
     * 600000 ms is ten minutes.
     */
    public static final int MIN_TIMEOUT_MS = 600000;
    protected Connection zebraPrinterConnection;
    protected long startTime;
    protected long thresholdTime;

    public CardConnectionReestablisherBase(Connection connection, long threshold){
        this.zebraPrinterConnection = connection;
        this.thresholdTime = threshold;
    }

    /**
     * Card does not support this version of the auto-reconnector
     * {@inheritDoc}
     */
    @Override
    public void reestablishConnection(PrinterReconnectionHandler printerReconnectionHandler) {

    }

    public void timeoutCheck() throws TimeoutException {
        // Example: with startTime 1000 and threshold 600000, this throws once the clock passes
        // 601000. A clock of exactly 601000 does not throw.
        if (System.currentTimeMillis() > this.startTime + this.thresholdTime) {
            throw new TimeoutException("Task timed out waiting for '" + String.valueOf(this.zebraPrinterConnection) + "' to come back online");
        }
    }

}
