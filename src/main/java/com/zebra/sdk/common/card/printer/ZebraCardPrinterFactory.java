package com.zebra.sdk.common.card.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.printer.internal.ZebraCardPrinterFactoryHelper;

/**
 *  This Factory class provides methods to get and create Zebra Card Printer objects.
 *  <br>
 */
public class ZebraCardPrinterFactory {

    /**
     * Static methods only; no instances.
     */
    private ZebraCardPrinterFactory() {
    }


    /**
     * Creates and returns a ZMotif card printer instance.
     * @param card An instance for a ZebraCardPrinter object.
     * @return An instance to a ZebraPrinterZmotif object.
     */
    public static ZebraPrinterZmotif createZmotifPrinter(ZebraCardPrinter card) {
        // Wraps an existing printer. A new helper is built on every call, so no state is kept
        // between calls here.
        return new ZebraCardPrinterFactoryHelper().createZxpZmotifPrinter(card);
    }

    /**
     * Creates and returns a ZXP card printer instance.
     * @param card An instance of a ZebraCardPrinter object.
     * @return An instance of the ZebraPrinterZxp card printer class.
     */
    public static ZebraPrinterZxp createZxpPrinter(ZebraCardPrinter card) {
        // ZXP printers are built by the helper's createZxpS3Printer; the ZMotif counterpart goes
        // through createZxpZmotifPrinter.
        return new ZebraCardPrinterFactoryHelper().createZxpS3Printer(card);
    }

    /**
     * Gets an instance of the ZebraCardPrinter card printer class.
     * <br>
     * <b>Example:</b>
     * <br>
     * <code>
     * Connection usbConnection = new USBConnection();<br>
     * ZebraCardPrinter zebraCardUsbPrinter = ZebraCardPrinterFactory.getInstance(usbConnection);<br>
     * <br>
     * Connection tcpConnection = new TCPConnection();<br>
     * ZebraCardPrinter zebraCardTcpPrinter = ZebraCardPrinterFactory.getInstance(tcpConnection);<br>
     * </code>
     * @param connection Connection object for the given printer.
     * @return        Instance of the ZebraCardPrinter interface.
     */
    public static ZebraCardPrinter getInstance(Connection connection) {
        // Each call returns a printer bound to the given connection.
        return new ZebraCardPrinterFactoryHelper().getInstance(connection);
    }

    /**
     * Gets a ZMotif card printer instance for the given connection.
     * @param connection Connection object for the given printer.
     * @return An instance of the ZebraPrinterZmotif card printer class.
     */
    public static ZebraPrinterZmotif getZmotifPrinter(Connection connection) {
        // The get methods build from a Connection, while the create methods wrap a
        // ZebraCardPrinter.
        return new ZebraCardPrinterFactoryHelper().getZxpZmotifPrinter(connection);
    }

    /**
     * Gets a ZXP card printer instance for the given connection.
     * @param connection Connection object for the given printer.
     * @return An instance of the ZebraPrinterZxp card printer class.
     */
    public static ZebraPrinterZxp getZxpPrinter(Connection connection) {
        return new ZebraCardPrinterFactoryHelper().getZxpS3Printer(connection);
    }

}
