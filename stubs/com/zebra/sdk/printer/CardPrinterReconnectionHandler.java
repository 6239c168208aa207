package com.zebra.sdk.printer;

import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.settings.SettingsException;

/**
 * Told when a card printer comes back online after a restart, with its firmware version, and of
 * the progress messages before that.
 */
public interface CardPrinterReconnectionHandler {

    /** The handler may query the printer; a failing settings query ends the reconnection. */
    void printerOnline(ZebraCardPrinter printer, String firmwareVersion) throws SettingsException;

    void progressUpdate(String status, int percentComplete);
}
