/*
 * Encodes heartbeat bodies to JSON text with one shared Json instance built at class load.
 * Separately, it samples the current network transport and battery level into a DeviceStatus,
 * using only a Context.
 */
package com.quarolio.kiosk.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;

import kotlinx.serialization.KSerializer;

import unnamed.ConfigureHeartbeatBlock;
import unnamed.CoroutineSingletons;
import unnamed.DispatcherProvider;
import unnamed.FailureResult;
import unnamed.Json;
import unnamed.JsonBuilder;

/** Json for the heartbeat body: unknown keys are ignored and parsing is lenient. */
public final class HeartbeatKt {
    /**
     * Shared by every heartbeatJson call rather than rebuilt per call.
     */
    private static final Json heartbeatFormat = DispatcherProvider.createJson(new ConfigureHeartbeatBlock((byte) 29));

    public static CoroutineSingletons applyHeartbeatFormat(JsonBuilder jsonBuilder) {
        return configureHeartbeatFormat$lambda$0(jsonBuilder);
    }

    /**
     * Sets both options on the builder it is given and returns the unit singleton.
     */
    private static final CoroutineSingletons configureHeartbeatFormat$lambda$0(JsonBuilder jsonBuilder) {
        jsonBuilder.ignoreUnknownKeys = true;
        jsonBuilder.isLenient = true;
        return CoroutineSingletons.INSTANCE;
    }

    public static final String heartbeatJson(HeartbeatBody heartbeatBody) {
        return heartbeatFormat.encodeToString((KSerializer) HeartbeatBody.Companion.serializer(), heartbeatBody);
    }

    public static final DeviceStatus readDeviceStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(ConnectivityManager.class);
        Object capabilitiesResult;
        try {
            // Any exception from the lookup is caught and treated like having no active network,
            // so the status falls back to NONE instead of failing.
            capabilitiesResult = connectivityManager != null ? connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork()) : null;
        } catch (Throwable th) {
            capabilitiesResult = new FailureResult(th);
        }
        NetworkCapabilities networkCapabilities = (NetworkCapabilities) (capabilitiesResult instanceof FailureResult ? null : capabilitiesResult);
        String str = "NONE";
        if (networkCapabilities != null) {
            // Transports are checked in the order Ethernet, Wi-Fi, cellular, so a network with
            // both Ethernet and Wi-Fi reports ETHERNET; any other transport gives OTHER.
            str = networkCapabilities.hasTransport(3) ? "ETHERNET" : networkCapabilities.hasTransport(1) ? "WIFI" : networkCapabilities.hasTransport(0) ? "CELLULAR" : "OTHER";
        }
        String str2 = str;
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(BatteryManager.class);
        // Property 4 is the battery capacity in percent; values outside 0..100 mean "unknown".
        Integer numValueOf = batteryManager != null ? Integer.valueOf(batteryManager.getIntProperty(4)) : null;
        // A reading of 87 becomes 87.0, while a missing BatteryManager or a reading of -1 gives
        // null.
        return new DeviceStatus(str2, (numValueOf == null || numValueOf.intValue() < 0 || numValueOf.intValue() > 100) ? null : Double.valueOf(numValueOf.intValue()));
    }
}
