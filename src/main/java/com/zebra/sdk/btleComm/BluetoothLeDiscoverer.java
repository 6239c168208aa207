package com.zebra.sdk.btleComm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.zebra.sdk.printer.discovery.DiscoveryHandler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Discover BTLE devices
 * Only checks for the Zebra printer UUID.
 *
 */
public class BluetoothLeDiscoverer {

    /**
     * Static, so a change applies to every discovery started afterwards. The default of 30000 ms
     * is 30 seconds.
     */
    private static long discoveryTimeoutInterval = 30000;
    private Map<String, BluetoothDevice> foundDevices = new HashMap<String, BluetoothDevice>();
    private DiscoveryHandler mDiscoveryHandler;
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private final UUID bleZebraPrinterUUID = UUID.fromString("0000fe79-c570-11e3-9507-0002a5d5c51b");
    private BluetoothAdapter.LeScanCallback mCallback = null;

    /*
     * Search for bluetooth devices.  This method handles only starting the search.
     * Note, this method is asynchronous.  It will return immediately after starting the search
     * @param context The context
     * @param handler The DiscoveryHandler object which will receive discovery events
     */
    public static void findPrinters(Context context, DiscoveryHandler handler) {
        // Each failure below goes to discoveryError and nothing is thrown. discoveryFinished is
        // never called on these paths.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Check first to see if the current device can do bluetooth function
        if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            handler.discoveryError("No bluetooth low energy radio found");
        } else if(bluetoothAdapter == null){
            // No bluetooth Radio found.
            handler.discoveryError("No bluetooth radio found");
        } else {
            if(!bluetoothAdapter.isEnabled()) {
                // Bluetooth radio has not been enabled
                handler.discoveryError("Bluetooth radio is currently disabled");
            } else {
                // A classic discovery still running is cancelled before the LE scan starts.
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }
                // Only the application context is passed on. The discoverer stays alive until the
                // timeout fires, so it never holds the caller's context.
                BluetoothLeDiscoverer disco = new BluetoothLeDiscoverer(context.getApplicationContext(), handler);
                disco.doBluetoothLeDisco();
            }
        }
    }

    /*
     * Initialize Bluetooth discovery
     */
    @SuppressLint("NewApi")
    private void doBluetoothLeDisco() {
        // With no default adapter, no scan or timer starts, and the handler receives no further
        // events.
        if (mBluetoothAdapter != null) {

            mCallback = new LeScanCallbackSubclass();

            final Handler handler = new Handler(Looper.getMainLooper());

            final Runnable stopDiscoveryThread = new Runnable() {
                @Override
                public void run() {
                    stopBluetoothLeDiscovery();
                }
            };
            // The stop is posted on the main looper before the scan begins. It fires after
            // discoveryTimeoutInterval no matter how many printers were found.
            handler.postDelayed(stopDiscoveryThread, discoveryTimeoutInterval);
            mBluetoothAdapter.startLeScan(mCallback);
        }

    }

    @SuppressLint("NewApi")
    private class LeScanCallbackSubclass implements BluetoothAdapter.LeScanCallback {
        @Override
        public void onLeScan(final BluetoothDevice device,
                             int rssi,
                             byte[] scanRecord) {
            // The scan callback repeats for every advertisement, so each address is reported at
            // most once per discoverer.
            if( !BluetoothLeDiscoverer.this.foundDevices.containsKey(device.getAddress()) && hasAllowedUuid(scanRecord)) {
                mDiscoveryHandler.foundPrinter(new DiscoveredPrinterBluetoothLe(
                        device.getAddress(),
                        device.getName(), mContext));

                BluetoothLeDiscoverer.this.foundDevices.put(device.getAddress(), device);

            }

        }
    }

    /*
     * Get advertised UUUIDs and check for the Zebra Printer UUID.
     * @return true if the Zebra printer UUID is found.  False otherwise
     */
    private boolean hasAllowedUuid(byte[] advertisedData) {
        List<UUID> uuids = parseUuids(advertisedData);
        for( UUID uuid : uuids) {
            if( uuid.equals(bleZebraPrinterUUID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the service UUIDs from the advertisement data.
     * @param advertisedData The raw advertisement record
     * @return The UUIDs found in the advertisement record
     */
    private static ArrayList<UUID> parseUuids(byte[] advertisedData) {
        int curLen;
        byte curType;
        ArrayList<UUID> uuids = new ArrayList<UUID>();

        ByteBuffer buffer = ByteBuffer.wrap(advertisedData).order(ByteOrder.LITTLE_ENDIAN);
        // Each field needs a length byte and a type byte, so a tail of two bytes or less is
        // ignored.
        while(buffer.remaining() > 2) {
            curLen = buffer.get() & 0xFF;

            // A zero length marks the zero padding after the last field, so parsing stops there.
            if (curLen == 0) {
                break;
            }

            curType = buffer.get();

            // The length byte counts the type byte too. Example: length 3 with type 0x03 leaves 2
            // data bytes, so fieldEnd is the position after the type plus 2.
            int fieldEnd = buffer.position() + curLen - 1;
            // A field running past the data stops parsing, and the UUIDs collected so far are
            // still returned.
            if (fieldEnd > buffer.limit()) {
                break;
            }

            switch(curType) {
                case 0x02: //Partial list of 16-bit UUIDs
                case 0x03: //Complete list of 16-bit UUIDs
                    while (fieldEnd - buffer.position() >= 2) {
                        // The 16-bit value is placed into the first group of the same base used by
                        // bleZebraPrinterUUID. Example: bytes 0x79 0xFE read little-endian as
                        // 0xFE79, which formats as "0000fe79-c570-11e3-9507-0002a5d5c51b".
                        uuids.add(UUID.fromString(String.format("%08x-c570-11e3-9507-0002a5d5c51b", buffer.getShort())));
                    }
                    break;
                case 0x06: //Partial list of 128-bit UUIDs
                case 0x07: //Complete list of 128-bit UUIDs
                    while(fieldEnd - buffer.position() >= 16) {
                        // Little endian: least significant half comes first
                        long leastSignificantBits = buffer.getLong();
                        long mostSignificantBits = buffer.getLong();
                        uuids.add(new UUID(mostSignificantBits, leastSignificantBits));
                    }
                    break;
                default:
                    break;
            }
            // Jumps to the field end, skipping leftover bytes and fields of unknown type.
            buffer.position(fieldEnd);
        }
        return uuids;
    }

    /**
     * Constructor.   Store the context and handler objects
     * This class should only be constructed inside BluetoothLeDiscoverer
     * @param context The context
     * @param handler The handler which will receive discovery notifications .
     */
    private BluetoothLeDiscoverer(Context context, DiscoveryHandler handler) {
        mContext = context;
        mDiscoveryHandler = handler;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Sets the length of time we should discover printers for
     * @param timeoutInterval length of time in milliseconds.
     */
    public static void setDiscoveryTimeoutInterval(long timeoutInterval) {
        discoveryTimeoutInterval = timeoutInterval;
    }

    /**
     * Stops the bluetooth discovery
     */
    private void stopBluetoothLeDiscovery() {
        // Clearing mCallback means a second call does not stop the scan again, but
        // discoveryFinished is reported every time.
        if (mBluetoothAdapter != null && mCallback != null) {
            mBluetoothAdapter.stopLeScan(mCallback);
            mCallback = null;
        }

        if (mDiscoveryHandler != null) {
            mDiscoveryHandler.discoveryFinished();
        }
    }
}
