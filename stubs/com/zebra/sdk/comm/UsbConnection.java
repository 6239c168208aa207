package com.zebra.sdk.comm;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.zebra.sdk.comm.internal.ConnectionI;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Connection to a printer over USB host mode: bulk transfers on the device's first interface.
 */
public class UsbConnection extends ConnectionA implements Connection, ConnectionI {
    private final UsbManager manager;
    private final UsbDevice device;
    private UsbPermissionRequestor requestor;
    private UsbDeviceConnection deviceConnection;
    private UsbInterface usbInterface;
    private UsbEndpoint in;
    private UsbEndpoint out;

    public UsbConnection(UsbManager manager, UsbDevice device) {
        this(manager, device, 5000, 500);
    }

    public UsbConnection(UsbManager manager, UsbDevice device, int maxTimeoutForRead, int timeToWaitForMoreData) {
        this.manager = manager;
        this.device = device;
        this.maxTimeoutForRead = maxTimeoutForRead;
        this.timeToWaitForMoreData = timeToWaitForMoreData;
    }

    @Override
    public synchronized void open() {
        if (isConnected()) {
            return;
        }
        if (!manager.hasPermission(device)) {
            throw new ConnectionException("No permission to use USB device " + device.getDeviceName());
        }
        usbInterface = device.getInterface(0);
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else {
                    out = endpoint;
                }
            }
        }
        deviceConnection = manager.openDevice(device);
        if (deviceConnection == null || in == null || out == null || !deviceConnection.claimInterface(usbInterface, true)) {
            close();
            throw new ConnectionException("Could not open USB device " + device.getDeviceName());
        }
    }

    @Override
    public synchronized void close() {
        if (deviceConnection != null) {
            deviceConnection.releaseInterface(usbInterface);
            deviceConnection.close();
        }
        deviceConnection = null;
    }

    @Override
    public synchronized boolean isConnected() {
        return deviceConnection != null;
    }

    @Override
    public synchronized void write(byte[] data, int offset, int length) {
        if (!isConnected()) {
            throw new ConnectionException("The connection is not open");
        }
        int block = maxDataToWrite > 0 ? maxDataToWrite : length;
        for (int done = 0; done < length; ) {
            int sent = deviceConnection.bulkTransfer(out, data, offset + done, Math.min(block, length - done), maxTimeoutForRead);
            if (sent < 0) {
                throw new ConnectionException("Error writing to USB device");
            }
            done += sent;
        }
    }

    @Override
    public synchronized byte[] read(int maxLength, boolean isZxp) {
        if (!isConnected()) {
            throw new ConnectionException("The connection is not open");
        }
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] chunk = new byte[Math.max(in.getMaxPacketSize(), 64)];
        int timeout = Math.max(1, readTimeout);
        while (received.size() < maxLength) {
            int n = deviceConnection.bulkTransfer(in, chunk, Math.min(chunk.length, maxLength - received.size()), timeout);
            if (n <= 0) {
                break;
            }
            received.write(chunk, 0, n);
            if (isZxp) {
                timeout = Math.max(1, timeToWaitForMoreData);
            }
        }
        return received.toByteArray();
    }

    /** IEEE 1284 style attributes of the device: MFG, MDL and SERIAL_NUMBER. */
    public Map<String, String> getConnectionAttributes() {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("MFG", device.getManufacturerName() == null ? "" : device.getManufacturerName());
        attributes.put("MDL", device.getProductName() == null ? "" : device.getProductName());
        attributes.put("SERIAL_NUMBER", getSerialNumber());
        return attributes;
    }

    public String getSerialNumber() {
        try {
            String serial = device.getSerialNumber();
            return serial == null ? "" : serial;
        } catch (SecurityException e) {
            return "";
        }
    }

    public UsbManager getManager() {
        return manager;
    }

    public UsbPermissionRequestor getRequestor() {
        return requestor;
    }

    @Override
    public String getSimpleConnectionName() {
        return device.getDeviceName();
    }

    @Override
    public ConnectionReestablisher getConnectionReestablisher(long thresholdMilliseconds) {
        return new com.zebra.sdk.common.card.comm.internal.UsbCardConnectionReestablisher(this, thresholdMilliseconds);
    }

    @Override
    public String toString() {
        return "USB:" + device.getDeviceName();
    }
}
