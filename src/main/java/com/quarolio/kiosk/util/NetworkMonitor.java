/*
 * Keeps a Boolean flow that tells whether the device's default network both offers internet and is
 * validated. The constructor reads the connectivity service, seeds the flow from a direct check
 * and builds a callback, but it does not register that callback. start() checks again and
 * registers the callback for the default network, and stop() unregisters it. While the callback is
 * registered, capability changes recompute the value and a lost network sets it to false.
 */
package com.quarolio.kiosk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class NetworkMonitor {
    public static final int $stable = 8;
    public static final NetworkMonitor.Companion Companion = new NetworkMonitor.Companion(null);
    private final ConnectivityManager connectivityManager;
    private final ConnectivityManager.NetworkCallback callback;
    private final MutableStateFlow<Boolean> _isOnline;
    private final StateFlow<Boolean> isOnline;

    public NetworkMonitor(Context context) {
        context.getClass();
        // "connectivity" is the name Android gives the connectivity service. The cast and
        // getClass() make a wrong or missing service fail here, with a ClassCastException or
        // NullPointerException.
        Object systemService = context.getApplicationContext().getSystemService("connectivity");
        ((ConnectivityManager)systemService).getClass();
        this.connectivityManager = (ConnectivityManager)systemService;
        // Seeding from checkOnline() gives collectors a real value straight away, before start()
        // is called or any callback fires.
        this._isOnline = StateFlowKt.MutableStateFlow(this.checkOnline());
        // Outside code only gets this read-only view. Writes happen only inside this class.
        this.isOnline = FlowKt.asStateFlow(this._isOnline);
        this.callback = (ConnectivityManager.NetworkCallback)(new ConnectivityManager.NetworkCallback() {
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                network.getClass();
                capabilities.getClass();
                MutableStateFlow<Boolean> state = NetworkMonitor.this._isOnline;
                // The value is re-evaluated on every capability change. For example, a network
                // that keeps INTERNET but drops VALIDATED turns the flow false without being lost.
                Boolean usable = NetworkMonitor.Companion.isUsable(capabilities);
                state.setValue(usable);
            }

            public void onLost(Network network) {
                network.getClass();
                MutableStateFlow<Boolean> state = NetworkMonitor.this._isOnline;
                // Losing the network always reads as offline until a later capability change
                // reports a usable one.
                Boolean usable = false;
                state.setValue(usable);
            }
        });
    }

    private final boolean checkOnline() {
        NetworkCapabilities capabilities = null;
        NetworkMonitor.Companion companion = Companion;
        // getActiveNetwork() can return null. In that case capabilities stays null and isUsable
        // reports false.
        Network activeNetwork = this.connectivityManager.getActiveNetwork();
        if (activeNetwork != null) {
            capabilities = this.connectivityManager.getNetworkCapabilities(activeNetwork);
        }

        return companion.isUsable(capabilities);
    }

    public final StateFlow<Boolean> isOnline() {
        return this.isOnline;
    }

    public final void start() {
        MutableStateFlow<Boolean> state = this._isOnline;
        // The value is read again here because it may have changed since construction. The
        // callback only reports changes that happen after registration.
        Boolean online = this.checkOnline();
        state.setValue(online);

        try {
            // Any exception from registering is swallowed. The flow then stays at the value just
            // checked and gets no further updates.
            this.connectivityManager.registerDefaultNetworkCallback(this.callback);
        } catch (Exception e) {
        }

    }

    public final void stop() {
        try {
            // Any exception from unregistering is swallowed as well. After stop(), the flow keeps
            // its last value.
            this.connectivityManager.unregisterNetworkCallback(this.callback);
        } catch (Exception e) {
        }

    }

    public static final class Companion {
        private Companion() {
        }

        public final boolean isUsable(NetworkCapabilities capabilities) {
            boolean usable = false;
            boolean hasRequiredCapabilities = false;
            if (capabilities != null) {
                // A network counts only if it offers internet and has passed validation. Null
                // capabilities count as offline.
                if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    hasRequiredCapabilities = true;
                }

                usable = hasRequiredCapabilities;
            }

            return usable;
        }

        /**
         * This works the same as the private constructor, and the marker argument is ignored.
         */
        public Companion(DefaultConstructorMarker $constructor_marker) {
        }
    }
}
