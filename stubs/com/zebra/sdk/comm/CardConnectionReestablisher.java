package com.zebra.sdk.comm;

import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.printer.CardPrinterReconnectionHandler;
import com.zebra.sdk.printer.discovery.DiscoveryException;

import java.util.concurrent.TimeoutException;

/**
 * Card printer variant of {@link ConnectionReestablisher}: the handler receives the new
 * ZebraCardPrinter.
 */
public interface CardConnectionReestablisher {

    void reestablishConnection(CardPrinterReconnectionHandler handler) throws ZebraCardException, DiscoveryException, TimeoutException;
}
