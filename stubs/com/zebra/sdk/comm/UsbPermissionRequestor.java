package com.zebra.sdk.comm;

import android.hardware.usb.UsbDevice;

/**
 * Asks the user for permission to use a USB device (the app shows the system dialog).
 */
public interface UsbPermissionRequestor {

    void requestUsbPermission(UsbDevice device);
}
