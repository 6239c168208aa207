package com.zebra.sdk.printer.discovery;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.UsbConnection;

/**
 * A printer attached over USB.
 */
public class DiscoveredPrinterUsb extends DiscoveredPrinter {
    public final UsbDevice device;
    private final UsbManager manager;

    public DiscoveredPrinterUsb(String deviceName, UsbManager manager, UsbDevice device) {
        super(deviceName);
        this.manager = manager;
        this.device = device;
    }

    @Override
    public Connection getConnection() {
        return new UsbConnection(manager, device);
    }
}
