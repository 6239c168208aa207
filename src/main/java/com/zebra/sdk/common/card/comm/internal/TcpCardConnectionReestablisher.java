/*
 * Finds a card printer that dropped off the network and hands a fresh printer object to the
 * caller's handler. reestablishConnection first runs the discovery loop to get an IP address, then
 * waits 2.5 s. Next it polls opening throwaway TCP connections to that address, and finally opens
 * the connection it keeps and reads the firmware version through it. startTime is set once, when
 * discovery begins, so the threshold covers discovery and connection polling together. The two
 * nested handlers report back through their isFinished flags and the static
 * SnmpDiscoveryA.cancelDiscovery flag.
 */
package com.zebra.sdk.common.card.comm.internal;

import com.zebra.sdk.comm.CardConnectionReestablisher;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.MultichannelTcpConnection;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.printer.ZebraCardPrinterFactory;
import com.zebra.sdk.common.card.printer.discovery.NetworkCardDiscoverer;
import com.zebra.sdk.common.card.printer.discovery.internal.SnmpDiscoveryA;
import com.zebra.sdk.printer.CardPrinterReconnectionHandler;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.util.internal.Sleeper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

/**
 * Reestablishes a TCP connection to a card printer after it went offline. The printer is found again through
 * SNMP discovery (matched by serial number) and a subnet search, then a new connection is opened repeatedly
 * until it succeeds or the timeout is reached.
 */
public class TcpCardConnectionReestablisher extends CardConnectionReestablisherBase implements CardConnectionReestablisher {
    /**
     * Read from the original connection at construction. It is empty for non-TCP types, and null
     * if reading it threw.
     */
    private String serialNumber;

    public TcpCardConnectionReestablisher(Connection connection, Long threshold) {
        super(connection, threshold);
        try {
            // Any exception is swallowed and leaves the serial null. With a null serial,
            // FullSubnetDiscoveryHandler never matches, so only the subnet search can find the
            // printer.
            this.serialNumber = this.getConnectionSerialNumber();
        } catch (Exception ignored) {
        }
    }

    public String getConnectionPortNumber() {
        Connection conn = this.zebraPrinterConnection;
        if (!(conn instanceof TcpConnection)) {
            // For a MultichannelTcpConnection, the printing channel's port is used. Other types
            // give an empty string, which makes getNewConnection fail in parseInt.
            if (!(conn instanceof MultichannelTcpConnection)) {
                return "";
            }
            conn = ((MultichannelTcpConnection) conn).getPrintingChannel();
        }
        return ((TcpConnection) conn).getPortNumber();
    }

    /**
     * Gets the card printer serial number
     * @return card printer serial number
     */
    public String getConnectionSerialNumber() {
        Connection conn = this.zebraPrinterConnection;
        if (!(conn instanceof TcpConnection)) {
            if (!(conn instanceof MultichannelTcpConnection)) {
                return "";
            }
            conn = ((MultichannelTcpConnection) conn).getPrintingChannel();
        }
        return ((TcpConnection) conn).serialNumber;
    }

    public Connection getNewConnection(String ip) {
        // The new connection keeps the original port and only changes the address.
        return new TcpConnection(ip, Integer.parseInt(this.getConnectionPortNumber()));
    }

    @Override
    public void reestablishConnection(final CardPrinterReconnectionHandler handler) throws ConnectionException, DiscoveryException, TimeoutException {
        String ipAddress = this.waitForPrinterToComeOnlineViaSnmpAndSubnetDiscovery(this.serialNumber);
        Sleeper.sleep(2500L);
        // Only shows that the address accepts connections; the probe connections are closed, and
        // the one used below is opened separately.
        this.waitForConnectionToSucceed(ipAddress);
        Connection connection = this.getNewConnection(ipAddress);
        ZebraCardPrinter newPrinter = null;
        // Set before printerOnline, so the handler owns the printer and connection even if it
        // throws. If setup fails earlier, finally destroys the printer and closes the connection.
        boolean handedOff = false;
        try {
            connection.open();
            newPrinter = ZebraCardPrinterFactory.getInstance(connection);
            String firmwareVersion = newPrinter.getPrinterInformation().firmwareVersion;
            handedOff = true;
            handler.printerOnline(newPrinter, firmwareVersion);
        } catch (SettingsException e) {
            throw new ConnectionException(e.getLocalizedMessage(), e);
        } finally {
            if (!handedOff) {
                if (newPrinter != null) {
                    newPrinter.destroy();
                }
                try {
                    connection.close();
                } catch (ConnectionException ignored) {
                }
            }
        }
    }

    /**
     * Keeps opening a new connection to the given address until one succeeds or the timeout is reached.
     * @param ipAddress printer IP address
     * @exception TimeoutException Task timed out waiting for printer to come back online
     */
    public void waitForConnectionToSucceed(String ipAddress) throws TimeoutException {
        Connection connection;
        boolean failedToConnect = true;
        while (failedToConnect) {
            // Each attempt uses a fresh connection, which finally closes whether or not the open
            // worked.
            connection = this.getNewConnection(ipAddress);
            try {
                connection.open();
                failedToConnect = false;
            } catch (ConnectionException ignored) {
                // Depends on startTime set by the discovery method. If this method is called
                // first, startTime is still 0, so the first failed open throws TimeoutException.
                this.timeoutCheck();
            } finally {
                try {
                    connection.close();
                } catch (ConnectionException ignored) {
                }
            }
        }
    }

    /**
     * Initiates the discovery processes for a given serial number
     * @param serialNumber card printer serial number
     * @return Card printer IP address
     * @exception DiscoveryException Unknown Host
     * @exception TimeoutException Task timed out waiting for printer to come back online
     */
    public String waitForPrinterToComeOnlineViaSnmpAndSubnetDiscovery(String serialNumber) throws DiscoveryException, TimeoutException {
        // The threshold is measured from here through the end of connection polling.
        this.startTime = System.currentTimeMillis();
        TcpCardConnectionReestablisher.FullSubnetDiscoveryHandler fullSubnetDiscoveryHandler = new TcpCardConnectionReestablisher.FullSubnetDiscoveryHandler(serialNumber);
        TcpCardConnectionReestablisher.SinglePrinterDiscoveryHandler singlePrinterDiscoveryHandler = new TcpCardConnectionReestablisher.SinglePrinterDiscoveryHandler();
        while (true) {
            this.timeoutCheck();
            // The same handler objects are reused every round, so their flags must be cleared
            // before both searches restart.
            fullSubnetDiscoveryHandler.isFinished = false;
            singlePrinterDiscoveryHandler.isFinished = false;
            NetworkCardDiscoverer.findPrinters(fullSubnetDiscoveryHandler);

            try {
                // The subnet search centres on the resolved address of the original connection's
                // host name. A name that cannot be resolved ends the whole wait with
                // DiscoveryException.
                NetworkCardDiscoverer.subnetSearch(singlePrinterDiscoveryHandler, InetAddress.getByName(this.zebraPrinterConnection.getSimpleConnectionName()).getHostAddress());
            } catch (UnknownHostException e) {
                throw new DiscoveryException("Unkown Host: " + e.getLocalizedMessage());
            }

            // Polls every 100 ms and returns the first address reported. If both searches finish
            // with no result, the outer loop checks the timeout and starts both again.
            while (!fullSubnetDiscoveryHandler.isFinished || !singlePrinterDiscoveryHandler.isFinished) {
                Sleeper.sleep(100L);
                // When both results are ready at the same poll, the serial-number match is checked
                // first and wins.
                if (fullSubnetDiscoveryHandler.isFinished) {
                    if (fullSubnetDiscoveryHandler.address != null) {
                        return fullSubnetDiscoveryHandler.address;
                    }
                }

                if (singlePrinterDiscoveryHandler.isFinished) {
                    if (singlePrinterDiscoveryHandler.printer != null) {
                        return singlePrinterDiscoveryHandler.printer.address;
                    }
                }
            }
        }
    }

    // Handler initialized with "isFinished" state func
    public final class SinglePrinterDiscoveryHandler implements DiscoveryHandler {
        public boolean isFinished = false;
        public DiscoveredPrinter printer;

        private SinglePrinterDiscoveryHandler() {
        }

        @Override
        public void foundPrinter(DiscoveredPrinter discoveredPrinter) {
            // Any printer the subnet search reports is accepted; no serial check is done here.
            this.printer = discoveredPrinter;
            isFinished = true;
            // Finding a printer sets the shared static cancel flag. Finishing or an error resets
            // it to false, so the next round of discovery is not cancelled.
            SnmpDiscoveryA.cancelDiscovery = true;
        }

        @Override
        public void discoveryFinished() {
            isFinished = true;
            SnmpDiscoveryA.cancelDiscovery = false;
        }

        @Override
        public void discoveryError(String message) {
            isFinished = true;
            SnmpDiscoveryA.cancelDiscovery = false;
        }
    }

    // Handler initialized with "isFinished" state func
    public final class FullSubnetDiscoveryHandler implements DiscoveryHandler {
        public boolean isFinished = false;
        private final String serialNumber;
        public String address;

        public FullSubnetDiscoveryHandler(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        @Override
        public void foundPrinter(DiscoveredPrinter printer) {
            if (serialNumber != null) {
                // Only a printer whose SERIAL_NUMBER entry equals the stored serial is taken;
                // others are ignored while the search goes on. With a null serial, only
                // discoveryFinished or discoveryError can end this handler.
                if (printer.getDiscoveryDataMap().get("SERIAL_NUMBER").equals(this.serialNumber)) {
                    this.address = printer.address;
                    isFinished = true;
                    SnmpDiscoveryA.cancelDiscovery = true;
                }
            }
        }

        @Override
        public void discoveryFinished() {
            // Ending without a match leaves address null, so the polling loop keeps waiting on the
            // other search or starts a new round.
            isFinished = true;
            SnmpDiscoveryA.cancelDiscovery = false;
        }

        @Override
        public void discoveryError(String message) {
            isFinished = true;
            SnmpDiscoveryA.cancelDiscovery = false;
        }

    }

}
