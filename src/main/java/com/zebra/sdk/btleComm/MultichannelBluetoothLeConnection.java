/*
 * Builds a multichannel Bluetooth LE connection from connection-builder text or a MAC address.
 * Every constructor ends in init, which creates a raw BluetoothLeConnection and a
 * BluetoothLeStatusConnection for the same address, each with its own read timeouts. The
 * connection name and string form are read from the raw channel.
 */
package com.zebra.sdk.btleComm;

import android.content.Context;

import com.zebra.sdk.btleComm.internal.BluetoothLeHelper;
import com.zebra.sdk.comm.MultichannelConnection;
import com.zebra.sdk.comm.internal.ConnectionInfo;
import com.zebra.sdk.comm.internal.NotMyConnectionDataException;
import com.zebra.sdk.util.internal.RegexUtil;

import java.util.List;

public class MultichannelBluetoothLeConnection extends MultichannelConnection {

    public MultichannelBluetoothLeConnection(ConnectionInfo connectionInfo, Context context) throws NotMyConnectionDataException {
        String data = connectionInfo.getMyData();
        // Optional "BTLE_MULTI:" prefix followed by six colon-separated hex pairs; exactly three
        // entries (the whole match and two groups) count as success.
        List<String> allMatches = RegexUtil.getMatches(
                "^\\s*(" + getConnectionBuilderPrefix() + ":)?([a-fA-F0-9]{2}:[a-fA-F0-9]{2}:[a-fA-F0-9]{2}:[a-fA-F0-9]{2}:[a-fA-F0-9]{2}:[a-fA-F0-9]{2})\\s*$", data);

        if(allMatches.size() != 3) {
            // see if we have mBL address
            // remember data could also contain a friendly name in it
            allMatches = RegexUtil.getMatches("(.*)mBL=(.*?)&(.*)", data); // ex. host:port|mBL=XX:XX:XX:XX:XX:XX&ST=1
            if(allMatches.isEmpty()) {
                // Last fallback takes any colon-free token after the optional prefix, so an
                // address written without separators is still accepted.
                allMatches = RegexUtil.getMatches("^\\s*(" + getConnectionBuilderPrefix() + ":)?([^:]+)\\s*$", data);
                if(allMatches.isEmpty()) {
                    throw new NotMyConnectionDataException("BTLE Connection doesn't understand " + data);
                }
            }
        }

        // Group 2 holds the address in all three patterns.
        String macAddress = BluetoothLeHelper.formatMacAddress(allMatches.get(2));

        // Both channels get a 5000 ms maximum read timeout and a 500 ms wait for more data, the
        // same values the MAC-only constructor passes.
        init(macAddress, 5000, 500,
                5000, 500,
                context);
    }

    public MultichannelBluetoothLeConnection(ConnectionInfo connectionInfo) throws NotMyConnectionDataException {
        this(connectionInfo, null);
    }

    public MultichannelBluetoothLeConnection(String macAddress,
                                             int rawMaxTimeoutForRead, int rawTimeToWaitForMoreData,
                                             int statusMaxTimeoutForRead, int statusTimeToWaitForMoreData,
                                             Context context) {

        init(macAddress, rawMaxTimeoutForRead, rawTimeToWaitForMoreData,
                statusMaxTimeoutForRead, statusTimeToWaitForMoreData, context);
    }

    public MultichannelBluetoothLeConnection(String macAddress,
                                             int maxTimeoutForRead, int timeToWaitForMoreData,
                                             Context context) {

        // Copies one pair of timeouts to both the raw and the status channel.
        this(macAddress,
                maxTimeoutForRead, timeToWaitForMoreData,
                maxTimeoutForRead, timeToWaitForMoreData, context);

    }

    public MultichannelBluetoothLeConnection(String macAddress, Context context) {

        this(macAddress, 5000, 500, context);

    }

    private void init(String macAddress,
                            int rawMaxTimeoutForRead, int rawTimeToWaitForMoreData,
                            int statusMaxTimeoutForRead, int statusTimeToWaitForMoreData,
                            Context context) {

        raw = new BluetoothLeConnection(macAddress,
                rawMaxTimeoutForRead, rawTimeToWaitForMoreData, context);

        settings = new BluetoothLeStatusConnection(macAddress,
                statusMaxTimeoutForRead, statusTimeToWaitForMoreData, context);

    }

    public String getConnectionBuilderPrefix() {
        return "BTLE_MULTI";
    }

    @Override
    public String getSimpleConnectionName(){
        // The cast holds because init always assigns a BluetoothLeConnection to raw.
        return ((BluetoothLeConnection)raw).getSimpleConnectionName();
    }

    @Override
    public String toString() {
        return "BluetoothLe_MULTI:"
                + ((BluetoothLeConnection)raw).getMACAddress() + ":"
                + ((BluetoothLeConnection)raw).getFriendlyName();
    }

}
