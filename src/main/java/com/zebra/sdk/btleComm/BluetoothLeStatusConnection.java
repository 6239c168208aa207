package com.zebra.sdk.btleComm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.zebra.sdk.btleComm.internal.BluetoothLeHelper;
import com.zebra.sdk.btleComm.internal.BluetoothLeStatusConnectionReestablisher;
import com.zebra.sdk.btleComm.internal.BluetoothLeStatusZebraConnectorImpl;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.ConnectionReestablisher;
import com.zebra.sdk.comm.ConnectionStatusA;
import com.zebra.sdk.comm.internal.ConnectionInfo;
import com.zebra.sdk.comm.internal.NotMyConnectionDataException;
import com.zebra.sdk.comm.internal.ZebraConnector;
import com.zebra.sdk.util.internal.RegexUtil;
import com.zebra.sdk.util.internal.Sleeper;

import java.util.List;

/**
 * BluetoothLeStatus connection used for Zebra printers
 *
 */
public class BluetoothLeStatusConnection extends ConnectionStatusA {

    /**
     * the macAddress used for connecting over bluetooth
     */
    protected String macAddress;

    /**
     * The Bluetooth friendly name stored on the devices
     */
    protected String friendlyName = "";

    /**
     * The context used by this class
     */
    private Context context;

    /**
     * The default max timeout in ms for incoming data.
     */
    protected static final int DEFAULT_MAX_TIMEOUT_FOR_READ = 5000;

    /**
     * The default time to wait for more data in ms
     */
    protected static final int DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA = 500;

    /**
     * Constructor for connection builder
     *
     * @param connectionInfo The connection data to parse the MAC address from
     * @param context The context
     * @throws com.zebra.sdk.comm.internal.NotMyConnectionDataException if the data is not understood
     */
    public BluetoothLeStatusConnection(ConnectionInfo connectionInfo, Context context) throws NotMyConnectionDataException {
        String data = connectionInfo.getMyData();
        // A match returns the whole match plus two groups, so a size of 3 means success. In every
        // pattern, group 2 is the address.
        List<String> allMatches = RegexUtil.getMatches("^\\s*(" + getConnectionBuilderPrefix() + ":)?([a-fA-F0-9]{2}:[a-fA-F0-9]{2}:[a-fA-F0-9]{2}:[a-fA-F0-9]{2}:[a-fA-F0-9]{2}:[a-fA-F0-9]{2})\\s*$", data);

        if(allMatches.size() != 3) {
            // see if we have mBL address
            // remember data could also contain a friendly name in it
            allMatches = RegexUtil.getMatches("(.*)mBL=(.*?)&(.*)", data); // ex. host:port|mBL=XX:XX:XX:XX:XX:XX&ST=1
            if(allMatches.isEmpty()) {
                // Falls back to any token with no colons, with or without the prefix.
                allMatches = RegexUtil.getMatches("^\\s*(" + getConnectionBuilderPrefix() + ":)?([^:]+)\\s*$", data);
                if(allMatches.isEmpty()) {
                    throw new NotMyConnectionDataException("BTLE Connection doesn't understand " + data);
                }
            }
        }

        // Example: "BTLE_STATUS:00:11:22:33:44:55" gives group 2 "00:11:22:33:44:55".
        String macAddress = BluetoothLeHelper.formatMacAddress(allMatches.get(2));

        this.context = context;
        this.zebraConnector = new BluetoothLeStatusZebraConnectorImpl(macAddress, this.context);
        this.macAddress = macAddress;
        this.maxTimeoutForRead = DEFAULT_MAX_TIMEOUT_FOR_READ; // 5 seconds
        this.timeToWaitForMoreData = DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA;
    }

    /**
     * Constructor for connection builder without a context
     *
     * @param connectionInfo The connection data to parse the MAC address from
     * @throws com.zebra.sdk.comm.internal.NotMyConnectionDataException if the data is not understood
     */
    public BluetoothLeStatusConnection(ConnectionInfo connectionInfo) throws NotMyConnectionDataException {
        // The context stays null until setContext is called.
        this(connectionInfo, null);
    }

    /**
     * Constructor for connection builder
     *
     * @param macAddress of the device bluetooth radio
     */
    public BluetoothLeStatusConnection(String macAddress, Context context) {
        this(macAddress, DEFAULT_MAX_TIMEOUT_FOR_READ, DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA, context);
    }

    /**
     * Constructor for connection builder
     *
     * @param macAddress of the device bluetooth radio
     * @param maxTimeoutForRead Max time in ms to wait for data
     * @param timeToWaitForMoreData The time in ms to wait for more data
     */
    public BluetoothLeStatusConnection(String macAddress, int maxTimeoutForRead, int timeToWaitForMoreData, Context context) {
        // The connector and the macAddress field both receive the same formatted address.
        this(new BluetoothLeStatusZebraConnectorImpl(BluetoothLeHelper.formatMacAddress(macAddress), context), BluetoothLeHelper.formatMacAddress(macAddress),
                maxTimeoutForRead, timeToWaitForMoreData, context);
    }

    /**
     * Constructor for connection builder.
     *
     * @param btleConnector BluetoothLeStatusConnector to handle connection
     * @param macAddress of the device bluetooth radio
     * @param maxTimeoutForRead Max time in ms to wait for data
     * @param timeToWaitForMoreData The time in ms to wait for more data
     */
    public BluetoothLeStatusConnection(ZebraConnector btleConnector, String macAddress, int maxTimeoutForRead,
                                            int timeToWaitForMoreData, Context context) {
        this.context = context;
        this.zebraConnector = btleConnector;
        this.macAddress = macAddress;
        this.maxTimeoutForRead = maxTimeoutForRead;
        this.timeToWaitForMoreData = timeToWaitForMoreData;
    }

    private static String getConnectionBuilderPrefix() {
        return "BTLE_STATUS";
    }

    /**
     * Returns the Bluetooth Friendly Name read from the device when the
     * connection was opened.  Please note that a bluetooth friendly name can
     * be null.  Calling this method on an unopened connection will return "".
     * @return The bluetooth friendly name read from the printer.
     */
    public String getFriendlyName() {
        return friendlyName;
    }

    /**
     * Returns the MAC Address for this connection
     * @return The MAC Address for this connection
     */
    public String getMACAddress() {
        return macAddress;
    }

    /**
     * A string representation of this connection
     */
    @Override
    public String toString() {
        return "BluetoothLe_STATUS:"
                + this.getMACAddress() + ":" + getFriendlyName();
    }

    /**
     * The BluetoothLe implementation of open needs to cancel discovery before attempting
     * to connect or the connection times out
     */
    @Override
    public void open() {
        BluetoothLeHelper.cancelBluetoothDiscovery();
        super.open();
        // The name is read only after super.open() succeeds, and it may be null.
        friendlyName = getFriendlyNameFromDevice();
    }

    @Override
    public ConnectionReestablisher getConnectionReestablisher(long timeout) {
        return new BluetoothLeStatusConnectionReestablisher(this, timeout);
    }


    @Override
    public void close() {
        if (isConnected) {
            // Closing an open connection blocks the calling thread for 5 seconds before it is torn
            // down.
            Sleeper.sleep(5000L);
        }
        // Reset so that getFriendlyName returns "" once the connection is closed.
        friendlyName = "";
        super.close();
    }

    /**
     * Get a user friendly name of the connection to the printer.  This will be in the
     * form XX:XX:XX:XX:XX:XX:NNNNN  where the first part is the MAC address and the second
     * part is the friendly name.
     */
    @Override
    public String getSimpleConnectionName(){
        return getMACAddress() + ":" + getFriendlyName();
    }

    /**
     * Get the friendly name from the Bluetooth device.
     * @return The friendly name
     */
    private String getFriendlyNameFromDevice() {
        String name = "";
            try {
                // getRemoteDevice throws IllegalArgumentException for a malformed address. Here
                // that is rethrown as a ConnectionException.
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
                        macAddress);
                name = device.getName();
            } catch (IllegalArgumentException iae) {
                // Thrown without being declared on this method
                throw sneakyThrow(new ConnectionException("Error reading from connection: " + iae.getMessage()));
            }
        return name;
    }

    /**
     * Returns the context used by this connection
     */
    public Context getContext(){
        return context;
    }

    /**
     * This method can be used to update the context object that is passed to the needed
     * classes for BluetoothLe communication.
     *
     * @param context The new context
     */
    public void setContext(Context context){
        // The cast requires the connector to be a BluetoothLeStatusZebraConnectorImpl. Any other
        // ZebraConnector passed to the five-argument constructor makes this throw
        // ClassCastException.
        if (this.zebraConnector != null) {
            ((BluetoothLeStatusZebraConnectorImpl)this.zebraConnector).setContext(context);
        }
        this.context = context;
    }

    /**
     * T is inferred as RuntimeException at the call site, so a checked exception escapes without a
     * throws clause. The return type lets callers write "throw sneakyThrow(...)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
