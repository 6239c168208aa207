/*
 * Stand-in for the tablet's network under Robolectric: ConnectivityManager's default network is a
 * connected Wi-Fi network with the capabilities a tablet's validated Wi-Fi has (internet, not
 * restricted, trusted, not a VPN, validated, not VCN-managed, not bandwidth-constrained), where
 * Robolectric's own default is a cellular network with none of them. As on Android, a callback
 * registered while the network is up hears of it at once (onAvailable, then its capabilities),
 * delivered on the main looper as Robolectric delivers every callback. setDefaultNetworkActive(false)
 * loses the network for the default-network callbacks (onLost) and setDefaultNetworkActive(true)
 * brings it back; setNetworkCapabilities changes it as before. Registered for every Robolectric run
 * in robolectric.properties.
 */
package com.quarolio.kiosk.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(ConnectivityManager.class)
public class ShadowValidatedWifi extends ShadowConnectivityManager {
    private static final int[] CAPABILITIES = {
        NetworkCapabilities.NET_CAPABILITY_INTERNET,
        NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED,
        NetworkCapabilities.NET_CAPABILITY_TRUSTED,
        NetworkCapabilities.NET_CAPABILITY_NOT_VPN,
        NetworkCapabilities.NET_CAPABILITY_VALIDATED,
        NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED,
        NetworkCapabilities.NET_CAPABILITY_NOT_BANDWIDTH_CONSTRAINED,
    };

    /** The Wi-Fi network's info this stand-in made active; Robolectric's reset between tests drops it. */
    private static NetworkInfo wifi;

    @RealObject private ConnectivityManager realObject;

    @Implementation
    protected void __constructor__(Context context, IConnectivityManager service) {
        Shadow.invokeConstructor(ConnectivityManager.class, realObject,
                ClassParameter.from(Context.class, context), ClassParameter.from(IConnectivityManager.class, service));
        if (wifi != null && getNetworkInfo(ConnectivityManager.TYPE_WIFI) == wifi) return;
        wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        setActiveNetworkInfo(wifi);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        for (int capability : CAPABILITIES) shadowOf(capabilities).addCapability(capability);
        setNetworkCapabilities(getActiveNetwork(), capabilities);
    }

    @Implementation
    @Override
    protected void registerDefaultNetworkCallback(ConnectivityManager.NetworkCallback callback, Handler handler) {
        super.registerDefaultNetworkCallback(callback, handler);
        announce();
    }

    @Implementation
    @Override
    protected void registerNetworkCallback(NetworkRequest request, ConnectivityManager.NetworkCallback callback, Handler handler) {
        super.registerNetworkCallback(request, callback, handler);
        announce();
    }

    @Override
    public void setDefaultNetworkActive(boolean active) {
        super.setDefaultNetworkActive(active);
        announce();
    }

    /**
     * Tells the callbacks the Wi-Fi network's state: Robolectric hands each one that it matches and
     * that hasn't heard of it onAvailable, each matching one its capabilities, and each other one
     * that had it onLost.
     */
    private void announce() {
        Network network = ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI);
        NetworkCapabilities capabilities = getNetworkCapabilities(network);
        if (capabilities != null) setNetworkCapabilities(network, capabilities);
    }
}
