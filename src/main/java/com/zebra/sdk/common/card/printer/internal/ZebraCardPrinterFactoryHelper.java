/*
 * Works out whether a connection leads to a ZXP or a ZMotif card printer and builds the matching
 * printer object. getPrinterType fetches the device's identification attributes, over TCP through
 * an IEEE 1284 device ID query or over USB through reflection, and classifies them by manufacturer
 * and command-set strings. The attributes it reads stay in a field that setConnectionInfo later
 * reads to give TCP connections a serial number, so detection has to run before that step. One
 * helper instance therefore shares this state between calls, and a later detection on another
 * connection overwrites it. Most entry points first reduce a multichannel TCP connection to its
 * printing channel, then apply a read timeout chosen by printer type.
 */
package com.zebra.sdk.common.card.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.MultichannelTcpConnection;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.comm.internal.ConnectionI;
import com.zebra.sdk.common.card.comm.internal.DeviceStream;
import com.zebra.sdk.common.card.enumerations.PrinterType;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.printer.ZebraPrinterZmotif;
import com.zebra.sdk.common.card.printer.ZebraPrinterZxp;
import com.zebra.sdk.common.card.utilities.internal.StringUtils;
import com.zebra.sdk.util.internal.NetworkUtil;
import com.zebra.sdk.util.internal.ReflectionUtil;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.printer.internal.ZmotifPrinterImpl;
import com.zebra.sdk.zmotif.printer.internal.ZmotifZebraPrinter;
import com.zebra.sdk.zxp.printer.internal.ZxpPrinterImpl;
import com.zebra.sdk.zxp.printer.internal.ZxpZebraPrinter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * The Class ZebraCardPrinterFactoryHelper.
 *
 */
public class ZebraCardPrinterFactoryHelper {

    /**
     * Holds lowercase values only; isZxpCmdId lowercases the command ID before the lookup, so
     * "EPCL1" also matches.
     */
    private static final List<String> zxpCmdIdValues = new ArrayList<String>(Arrays.asList("epcl","epcl1","epcl3"));
    
    /**
     * Matched against the connection's simple class name, so only a class named exactly
     * UsbConnection is queried over USB.
     */
    private static final String USB_CONNECTION_CLASS_NAME = "UsbConnection";
    
    /**
     * Written by getPrinterType and read by setConnectionInfo; it can be null after a detection
     * that got no attributes.
     */
    private Map<String, String> attributes;
    
    /**
     * Instantiates a new zebra card printer factory helper.
     */
    public ZebraCardPrinterFactoryHelper() {
        this.attributes = new HashMap<String, String>();
    }
    
    /**
     * For a multichannel TCP connection only its printing channel is used for detection and
     * printing; any other connection is returned unchanged.
     */
    private Connection convertConnectionType(Connection connection) {
        if (connection instanceof MultichannelTcpConnection) {
            return ((MultichannelTcpConnection) connection).getPrintingChannel();
        }
        return connection;
    }
    
    /**
     * Returns null for any connection that is neither TCP nor named UsbConnection, and
     * getPrinterType then treats that as undetectable.
     */
    private Map<String, String> getConnectionAttributes(Connection connection, String connectionClassName) throws ConnectionException {
        try {
            if (connection instanceof TcpConnection) {
                return NetworkUtil.getIEEE1284DeviceId(connection.getSimpleConnectionName());
            }
            // UsbConnection is not referenced directly; its getConnectionAttributes() is invoked through reflection.
            else if (connectionClassName.equals(USB_CONNECTION_CLASS_NAME)) {
                return ReflectionUtil.invokeUsbConnection_getConnectionAttributes(connection);
            }
        } catch (IOException e) {
            // Wraps I/O errors so that callers only have to handle ConnectionException.
            throw new ConnectionException(e.getLocalizedMessage(), e);
        }

        return null;
    }
    
    /**
     * A printer type that is anything but ZXP, including null from a failed match, takes the
     * ZMotif branch.
     */
    private ZebraCardPrinter getPrinterInstance(Connection connection, PrinterType printerType) {
        ZebraCardPrinter ret = null;

        setConnectionInfo(connection);
        if (printerType == PrinterType.ZXP) {
            setMaxReadTimeout(connection, DeviceStream.ZXP_MAX_READ_TIMEOUT_MS);
            ret = new ZxpZebraPrinter(connection);
        }
        else {
            setMaxReadTimeout(connection, DeviceStream.ZMOTIF_MAX_READ_TIMEOUT_MS);
            ret = new ZmotifZebraPrinter(connection);
        }
        
        return ret;
    }
    
    /**
     * Compares without regard to case, so "ZMotif" and "ZMOTIF" both match.
     */
    private boolean isZmotifCmdId(String cmdId) {
        return "zmotif".equalsIgnoreCase(cmdId);
    }
    
    private boolean isZxpCmdId(String cmdId) {
        // Lowercases with Locale.US so the lookup behaves the same under every default locale.
        return zxpCmdIdValues.contains(cmdId.toLowerCase(Locale.US));
    }
    
    /**
     * Only TCP connections are changed: they are flagged as card printers and, when the last
     * detection stored attributes, given a serial number decoded from SERIAL_NUMBER.
     */
    private void setConnectionInfo(Connection connection) {
        if (connection instanceof TcpConnection) {
            ((TcpConnection) connection).isCardPrinter = true;

            if (attributes != null && !attributes.isEmpty()) {
                ((TcpConnection) connection).serialNumber = CommandHelperUtil.decodeSerialNumber(attributes.get("SERIAL_NUMBER"));
            }
        }
    }
    
    /**
     * The connection must implement ConnectionI, or this cast throws ClassCastException.
     */
    private void setMaxReadTimeout(Connection connection, int milliSeconds) {
        ((ConnectionI)connection).setMaxTimeoutForRead(milliSeconds);
    }
    
    /**
     * A detection exception counts as ZMOTIF. A null or different type throws
     * IllegalArgumentException.
     */
    private void throwExecptionOnInvalidPrinterType(Connection connection, PrinterType expectedPrinterType ) {
        PrinterType type;
        try {
            type = getPrinterType(connection);
        } catch (Exception e) {
            type = PrinterType.ZMOTIF;
        }
        // getPrinterType can return null when no rule matches, and that case is rejected here just
        // like a mismatched type.
        if(type == null || type != expectedPrinterType) {
            throw new IllegalArgumentException("Invalid printer type");
        }
    }


    /**
     * Creates the zxp s3 printer.
     *
     * @param zebraCardPrinter the zebra card printer
     * @return the zebra printer zxp
     */
    public ZebraPrinterZxp createZxpS3Printer(ZebraCardPrinter zebraCardPrinter) {
        // Uses the existing printer's connection as it is: no multichannel conversion and no
        // timeout change, unlike getZxpS3Printer.
        Connection connection = zebraCardPrinter.getConnection();
        throwExecptionOnInvalidPrinterType(connection, PrinterType.ZXP);
        return new ZxpPrinterImpl(zebraCardPrinter);
    }
    
    /**
     * Creates the zxp zmotif printer.
     *
     * @param zebraCardPrinter the zebra card printer
     * @return the zebra printer zmotif
     */
    public ZebraPrinterZmotif createZxpZmotifPrinter(ZebraCardPrinter zebraCardPrinter) {
        Connection connection = zebraCardPrinter.getConnection();
        throwExecptionOnInvalidPrinterType(connection, PrinterType.ZMOTIF);
        // Runs after the type check, whose detection has just refreshed the attributes, so a
        // successful detection gives this connection its own serial number.
        setConnectionInfo(connection);
        return new ZmotifPrinterImpl(zebraCardPrinter);
    }

    /**
     * Creates a ZebraPrinter object.
     * 
     * @param connection
     *            the connection used to communicate with a card printer
     * @return the proper ZebraPrinter object based on what type of printer is
     *         connected to the given connection param
     */
    public ZebraCardPrinter getInstance(Connection connection) {
        // The multichannel conversion must come before detection so that the attributes are
        // queried on the channel the printer object will use.
        connection = convertConnectionType(connection);

        PrinterType printerType;
        try {
            printerType = getPrinterType(connection);
        } catch (Exception e) {
            // Any detection failure, whether a connection error or missing attributes, falls back
            // to ZMotif and is not reported to the caller.
            printerType = PrinterType.ZMOTIF;
        }
        
        return getPrinterInstance(connection, printerType);
    }

    /**
     * Detect and get the type of printer connected to this connection.
     * 
     * @param connection  the connection object for communication
     * @return printer type
     * 
     * @throws ConnectionException a communication issue occurred.
     */
    public PrinterType getPrinterType(Connection connection) throws ConnectionException {

        // Class.getSimpleName returns an empty string for anonymous classes, which cannot be
        // identified by name here.
        String connectionClassName = connection.getClass().getSimpleName();
        if(StringUtils.isNullOrEmpty(connectionClassName)) {
            throw new ConnectionException("Unable to determine printer type");
        }
        

        // Stored in the field rather than a local so that setConnectionInfo can read the serial
        // number afterwards.
        attributes = getConnectionAttributes(connection, connectionClassName);

        if (attributes == null || attributes.size() == 0) {
            throw new ConnectionException("Unable to determine printer type");
        }
            
        String deviceManufacturer = "";
        String cmdId = "";

        if (attributes.containsKey("MFG")) {
            deviceManufacturer = attributes.get("MFG");
        }
        if (attributes.containsKey("CMD")) {
            cmdId = attributes.get("CMD");
        }

        // The ZMotif test comes first, so a device with MFG "Zebra Card Printer" and CMD "zmotif"
        // is classed as ZMOTIF; with CMD "EPCL" it fails the first test and is classed as ZXP.
        if (deviceManufacturer.toLowerCase(Locale.US).contains("zebra digital card printer") || isZmotifCmdId(cmdId)) {
            return PrinterType.ZMOTIF;
        } else if (deviceManufacturer.toLowerCase(Locale.US).contains("zebra card printer") || isZxpCmdId(cmdId)) {
            return PrinterType.ZXP;
        }

        // Reached when neither string matches, for example MFG "Acme" with CMD "ZPL"; callers read
        // this null as an invalid type or as ZMotif.
        return null;
    }

    /**
     * Gets the specific ZXP Slot 3 printer.
     *
     * @param connection the connection
     * @return the zxp s3 printer
     */
    public ZebraPrinterZxp getZxpS3Printer(Connection connection) {
        // Unlike getZxpZmotifPrinter, this path does not call setConnectionInfo, so a TCP
        // connection gets no card-printer flag or serial number here.
        connection = convertConnectionType(connection);
        
        throwExecptionOnInvalidPrinterType(connection, PrinterType.ZXP);
        setMaxReadTimeout(connection, DeviceStream.ZXP_MAX_READ_TIMEOUT_MS);
        return new ZxpPrinterImpl(connection);
    }
    
    /**
     * Gets the specific ZMotif printer.
     *
     * @param connection the connection
     * @return the zmotif printer
     */
    public ZebraPrinterZmotif getZxpZmotifPrinter(Connection connection) {
        connection = convertConnectionType(connection);
        
        // The order matters: the check refreshes the attributes that setConnectionInfo reads next,
        // and the timeout is applied only once the type is confirmed.
        throwExecptionOnInvalidPrinterType(connection, PrinterType.ZMOTIF);
        setConnectionInfo(connection);
        setMaxReadTimeout(connection, DeviceStream.ZMOTIF_MAX_READ_TIMEOUT_MS);
        return new ZmotifPrinterImpl(connection);
    }
}
