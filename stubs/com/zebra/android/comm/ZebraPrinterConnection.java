package com.zebra.android.comm;

import com.zebra.sdk.comm.Connection;

/**
 * Connection of the older printer API; it hands out the equivalent Connection.
 */
public interface ZebraPrinterConnection {

    Connection getConvertedNewStyleConnection();
}
