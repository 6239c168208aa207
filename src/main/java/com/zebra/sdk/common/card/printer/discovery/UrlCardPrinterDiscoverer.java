package com.zebra.sdk.common.card.printer.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.internal.ZebraUrlParser;
import com.zebra.sdk.common.card.containers.PrinterInfo;
import com.zebra.sdk.common.card.device.DeviceUtil;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.printer.ZebraCardPrinterFactory;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.settings.SettingsException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <b>Card - UrlCardPrinterDiscoverer</b>
 *<br>
 * Finds card printers from the interface addresses carried in an NFC URL.
 *<br>
 */
public class UrlCardPrinterDiscoverer {

    private static final String INTERFACE_NOT_PRESENT = "000000000000";

    private UrlCardPrinterDiscoverer() {
    }

    /**
     * Find a specific card device using an NFC URL.
     *<br>
     * A Bluetooth address in the URL is reported directly; wireless and wired addresses are matched
     * against the MAC addresses of the card printers found on the network.
     *<br>
     * @param printerIdNearField A <code>String</code> representation of the NFC tag URL.
     * @param discoveryHandler An instance of the DiscoveryHandler interface to notify the caller of success or failure regarding the discovery request.
     * @throws DiscoveryException Is thrown from any discovery issues.
     */
    public static void findPrinters(String printerIdNearField, final DiscoveryHandler discoveryHandler) throws DiscoveryException {
        // Only a substring check, so the marker may appear anywhere in the URL. A null URL throws
        // NullPointerException.
        if (!printerIdNearField.contains("zebra.com/apps/r/nfc?")) {

            throw new DiscoveryException("Unsupported URL format");

        }

        ZebraUrlParser urlParser = new ZebraUrlParser();

        Map<String, String> printerData = urlParser.getVariables(printerIdNearField);

        // get Bluetooth address, if available
        String bluetoothAddress = getAddress(printerData, "mB");

        // getAddress has no side effects; this result is not kept.
        getAddress(printerData, "mBL");

        // get Wireless address, if available
        final String wirelessAddress = getAddress(printerData, "mW");

        // get Wired address, if available
        final String wiredAddress = getAddress(printerData, "mE");

        ////// Check for Bluetooth connection ///////
        if (bluetoothAddress != null) {
            // getDefaultAdapter returns null on devices without Bluetooth, and the Bluetooth step
            // is then skipped.
            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null && BluetoothAdapter.checkBluetoothAddress(formatBluetoothAddress(bluetoothAddress))) {
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(formatBluetoothAddress(bluetoothAddress));
                // A Bluetooth match is reported right away, apart from the network search and
                // before it starts.
                discoveryHandler.foundPrinter(new DiscoveredPrinterBluetooth(device.getAddress(), device.getName()));
            }
        }

        /////// Check for Wireless and Wired connection ///////
        final List<String> networkAddressList = new ArrayList<String>();
        // Wireless and wired addresses are both candidates. A network printer matches if its MAC
        // equals either one.
        if (wirelessAddress != null) {
            networkAddressList.add(wirelessAddress);
        }

        if (wiredAddress != null) {
            networkAddressList.add(wiredAddress);
        }

        // Discover and compare
        if (networkAddressList.size() > 0) {

            // Errors and the finish event are forwarded unchanged to the caller's handler. Only
            // matching printers are passed on.
            NetworkCardDiscoverer.findPrinters(new DiscoveryHandler() {

                @Override
                public void discoveryError(String message) {

                    discoveryHandler.discoveryError(message);

                }

                @Override
                public void discoveryFinished() {

                    discoveryHandler.discoveryFinished();

                }

                @Override
                public void foundPrinter(DiscoveredPrinter discoveredPrinter) {

                    try {

                        try {

                            String zmtPrinterSerial = discoveredPrinter.getDiscoveryDataMap().get("PHYSICAL_ADDRESS");

                            // Each found printer is queried over its own connection for its MAC
                            // address.
                            DeviceUtil device = ZebraCardPrinterFactory.getInstance(discoveredPrinter.getConnection());

                            PrinterInfo printerInfo = null;
                            try {

                                // getPrinterInformation() throws SettingsException undeclared; this lets the catch below compile
                                if (false) {
                                    throw (SettingsException) null;
                                }

                                printerInfo = device.getPrinterInformation();

                            } catch (SettingsException ex) {

                                throw new ConnectionException(ex.getLocalizedMessage(), ex);

                            }

                            String printerInfoSerialNumber = printerInfo.macAddress;
                            if (printerInfoSerialNumber != null) {

                                // Colons are stripped and letters uppercased to match the bare
                                // 12-character URL form, for example "0a:1b:2c:3d:4e:5f" becomes
                                // "0A1B2C3D4E5F".
                                String formattedMac = printerInfoSerialNumber.replaceAll(":", "").toUpperCase();

                                if (networkAddressList.contains(formattedMac)) {

                                    discoveryHandler.foundPrinter(discoveredPrinter);

                                }

                            }

                        } catch (ConnectionException e) {

                            throw new ZebraCardException(e.getLocalizedMessage(), e);

                        }

                    } catch (ZebraCardException e) {

                        // printers that cannot be queried are skipped
                    }

                }

            });
        } else {

            // no network addresses to check against
            discoveryHandler.discoveryFinished();

        }

    }

    /**
     * A 12-character address gets a colon after every pair, for example "0123456789AB" becomes
     * "01:23:45:67:89:AB". Any other length is returned unchanged, and checkBluetoothAddress then
     * decides whether it is used.
     */
    private static String formatBluetoothAddress(String bluetoothAddress) {
        if (bluetoothAddress.length() == 12) {
            String firstb0 = bluetoothAddress.substring(0, 2);
            String firstb1 = bluetoothAddress.substring(2, 4);
            String firstb2 = bluetoothAddress.substring(4, 6);
            String firstb3 = bluetoothAddress.substring(6, 8);
            String firstb4 = bluetoothAddress.substring(8, 10);
            String firstb5 = bluetoothAddress.substring(10);
            return firstb0 + ":" + firstb1 + ":" + firstb2 + ":" + firstb3 + ":" + firstb4 + ":" + firstb5;
        }
        return bluetoothAddress;
    }

    /**
     * Returns null when the key is missing or its value equals INTERFACE_NOT_PRESENT. Otherwise it
     * returns the value uppercased, so the comparison above is case-insensitive.
     */
    private static String getAddress(Map<String, String> data, String key) {
        if (data.containsKey(key)) {
            String address = data.get(key);
            if (!address.equals(INTERFACE_NOT_PRESENT)) {
                address = address.toUpperCase();
                return address;
            }
        }
        return null;
    }

}
