/*
 * Recovers a USB card printer. Each round enumerates USB printers, asks for permission on each
 * candidate and keeps the first one whose serial number matches the original connection's. It then
 * builds a UsbConnection with the original read timings, polls until a printer object is obtained
 * and hands it to the handler. startTime is reset both at the start and inside
 * waitForUsbPrinterToComeOnline, so the threshold applies to each phase separately. The device
 * field carries the match from the discovery callback to the loop.
 */
package com.zebra.sdk.common.card.comm.internal;

import android.hardware.usb.UsbDevice;

import com.zebra.sdk.comm.CardConnectionReestablisher;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.UsbConnection;
import com.zebra.sdk.comm.UsbPermissionRequestor;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.printer.ZebraCardPrinterFactory;
import com.zebra.sdk.printer.CardPrinterReconnectionHandler;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterUsb;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.printer.discovery.UsbDiscoverer;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.util.internal.Sleeper;

import java.util.concurrent.TimeoutException;

public class UsbCardConnectionReestablisher extends CardConnectionReestablisherBase implements CardConnectionReestablisher {
    /**
     * The permission wait is 15000 ms, or 15 s, per device.
     */
    private static final long USB_PERMISSION_TIMEOUT = 15000L;
    private UsbDevice device = null;

    public UsbCardConnectionReestablisher(Connection connection, Long threshold) {
        super(connection, threshold);
    }

    @Override
    public void reestablishConnection(final CardPrinterReconnectionHandler handler) throws ZebraCardException, TimeoutException {
        // Cleared so that a device matched in an earlier call is not reused.
        this.device = null;
        this.startTime = System.currentTimeMillis();
        // The stored connection must be a UsbConnection, otherwise this cast throws
        // ClassCastException.
        final UsbConnection originalConnection = (UsbConnection) this.zebraPrinterConnection;
        final String originalSerialNumber = originalConnection.getSerialNumber();
        final UsbPermissionRequestor requestor = originalConnection.getRequestor();
        while (true) {
            UsbDiscoverer.findPrinters(originalConnection.getManager(), new DiscoveryHandler() {
                public void discoveryError(String message) {
                }

                public void discoveryFinished() {
                }

                public void foundPrinter(DiscoveredPrinter discoveredPrinter) {
                    // Once a device has matched, later printers from the same enumeration are
                    // skipped.
                    if (discoveredPrinter instanceof DiscoveredPrinterUsb && UsbCardConnectionReestablisher.getDevice(UsbCardConnectionReestablisher.this) == null) {
                        UsbDevice newDevice = ((DiscoveredPrinterUsb) discoveredPrinter).device;
                        // Permission is requested for every candidate before its serial is
                        // compared, so each candidate that lacks permission can block up to about
                        // 16 s.
                        UsbCardConnectionReestablisher.this.requestPermission(originalConnection, newDevice, requestor);
                        String discoveredSerialNumber = ((UsbConnection) discoveredPrinter.getConnection()).getSerialNumber();
                        if (originalSerialNumber.equals(discoveredSerialNumber)) {
                            UsbCardConnectionReestablisher.setDevice(UsbCardConnectionReestablisher.this, newDevice);
                        }
                    }
                }
            });
            // device is checked right after findPrinters returns, so only matches reported before
            // then are seen this round.
            if (this.device != null) {
                int readTimeout = originalConnection.getMaxTimeoutForRead();
                int timeToWaitForMoreData = originalConnection.getTimeToWaitForMoreData();
                // Keeps the original read timeout and time to wait for more data.
                UsbConnection newConnection = new UsbConnection(originalConnection.getManager(), this.device, readTimeout, timeToWaitForMoreData);
                // Blocks until a printer object exists or TimeoutException is thrown, using its
                // own fresh timing window.
                ZebraCardPrinter newPrinter = this.waitForUsbPrinterToComeOnline(newConnection);
                boolean handedOff = false;
                try {
                    String firmwareVersion = newPrinter.getPrinterInformation().firmwareVersion;
                    // Same ownership rule as in the TCP version: after this point the handler owns
                    // the printer, and the finally block leaves it alone.
                    handedOff = true;
                    handler.printerOnline(newPrinter, firmwareVersion);
                    return;
                } catch (SettingsException e) {
                    throw new ZebraCardException(e.getLocalizedMessage(), e);
                } finally {
                    if (!handedOff) {
                        newPrinter.destroy();
                        try {
                            newConnection.close();
                        } catch (ConnectionException ignored) {
                        }
                    }
                }
            }
            // With no match, waits 10 s and then checks the timeout. Example: a 600000 ms
            // threshold allows at most about 60 rounds, fewer when discovery or permission waits
            // take time.
            Sleeper.sleep(10000L);
            this.timeoutCheck();
        }
    }

    public void requestPermission(UsbConnection connection, UsbDevice device, UsbPermissionRequestor requestor) {
        // Returns at once if permission is already held or if there is no requestor. Otherwise it
        // checks every 2 s until finishTime and returns whether or not permission was granted.
        // Example: checks happen at 0, 2, 4 … 14 s, and the loop ends after the sleep that reaches
        // 16 s.
        if (!connection.getManager().hasPermission(device) && requestor != null) {
            requestor.requestUsbPermission(device);
            long finishTime = System.currentTimeMillis() + USB_PERMISSION_TIMEOUT;
            do {
                if (connection.getManager().hasPermission(device)) {
                    return;
                }
                Sleeper.sleep(2000L);
            } while (System.currentTimeMillis() <= finishTime);
        }
    }

    public ZebraCardPrinter waitForUsbPrinterToComeOnline(Connection connection) throws TimeoutException {
        // Restarts the threshold, so this phase gets its full threshold no matter how long
        // discovery took.
        this.startTime = System.currentTimeMillis();
        while (true) {
            try {
                connection.open();
                ZebraCardPrinter newPrinter = ZebraCardPrinterFactory.getInstance(connection);
                // A null from the factory counts as a failure, so the catch below closes the
                // connection and retries.
                if (newPrinter == null) {
                    throw new ConnectionException("Printer is not responding");
                }
                return newPrinter;
            } catch (Exception e) {
                try {
                    connection.close();
                } catch (ConnectionException ignored) {
                }
                Sleeper.sleep(2500L);
                this.timeoutCheck();
            }
        }
    }

    /**
     * Static accessors that the anonymous discovery handler uses to read and set the enclosing
     * instance's device.
     */
    public static UsbDevice getDevice(UsbCardConnectionReestablisher reestablisher) {
        return reestablisher.device;
    }

    public static void setDevice(UsbCardConnectionReestablisher reestablisher, UsbDevice device) {
        reestablisher.device = device;
    }
}
