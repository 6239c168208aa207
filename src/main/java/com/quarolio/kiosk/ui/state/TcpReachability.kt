/*
 * Tests a host and port by opening a TCP connection with an 8000 ms timeout, appends an OPEN or
 * FAILED line to logs, and returns the outcome.
 */
package com.quarolio.kiosk.ui.state

import java.net.InetSocketAddress
import java.net.Socket

internal suspend fun tcpReachable(host: String, port: Int, logs: MutableList<String>): Boolean {
    return try {
        Socket().use { socket ->
            socket.tcpNoDelay = true
            socket.connect(InetSocketAddress(host, port), 8000)
            logs.add("TCP $host:$port OPEN")
        }
        true
    } catch (e: Exception) {
        logs.add("TCP $host:$port FAILED: ${e.message}")
        false
    }
}
