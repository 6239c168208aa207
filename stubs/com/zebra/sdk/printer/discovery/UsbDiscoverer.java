package com.zebra.sdk.printer.discovery;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Lists the printers attached over USB (USB printer class devices).
 */
public class UsbDiscoverer {
    private static final int USB_CLASS_PRINTER = 7;

    private UsbDiscoverer() {
    }

    public static void findPrinters(UsbManager manager, DiscoveryHandler handler) {
        for (UsbDevice device : manager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                if (device.getInterface(i).getInterfaceClass() == USB_CLASS_PRINTER) {
                    handler.foundPrinter(new DiscoveredPrinterUsb(device.getDeviceName(), manager, device));
                    break;
                }
            }
        }
        handler.discoveryFinished();
    }
}
