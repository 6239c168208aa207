package com.zebra.sdk.printer;

/**
 * Follows a card printer firmware update: bytes sent, the end of the download, then the
 * reconnection.
 */
public interface CardFirmwareUpdateHandler extends CardPrinterReconnectionHandler {

    void firmwareDownloadComplete();

    void progressUpdate(int bytesWritten, int totalBytes);
}
