/*
 * Stand-in for the tablet's Wi-Fi lease under Robolectric: WifiManager reports a lease on
 * 127.0.0.1/24 unless a test sets another one, so the printer discovery's subnet sweep probes
 * 127.0.0.1-254 (this machine) and never falls back to a real interface's subnet. Registered for
 * every Robolectric run in robolectric.properties.
 */
package com.quarolio.kiosk.standin;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class ShadowLoopbackWifi extends ShadowWifiManager {
    /** 127.0.0.1 with the first octet in the lowest byte, as DhcpInfo holds addresses. */
    private static final int LOOPBACK = 0x0100007f;

    @Implementation
    @Override
    protected DhcpInfo getDhcpInfo() {
        DhcpInfo set = super.getDhcpInfo();
        if (set != null) return set;
        DhcpInfo lease = new DhcpInfo();
        lease.ipAddress = LOOPBACK;
        lease.netmask = 0x00ffffff;
        return lease;
    }
}
