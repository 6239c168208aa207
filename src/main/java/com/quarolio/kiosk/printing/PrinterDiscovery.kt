/*
 * Collects card-printer candidates from three sources in a fixed order: the Zebra SDK discoverers
 * (called through reflection), a TCP connect sweep of the local /24 on port 9100, and any
 * caller-supplied addresses. Every candidate is merged into one insertion-ordered map keyed by
 * trimmed address. Printers that still lack a serial then get one read over the network. Each step
 * returns its own log lines, and discoverPrinters gathers them into the one list that
 * buildSyncPayload serializes next to the printer list.
 */
package com.quarolio.kiosk.printing

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log
import com.zebra.sdk.printer.discovery.DiscoveryHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.util.Collections
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONArray
import org.json.JSONObject

/**
 * Finds Zebra card printers using the Zebra SDK discoverers, a TCP port 9100 subnet scan
 * and optional known addresses, then reads serial numbers from the candidates.
 */
object PrinterDiscovery {

    private const val TAG = "PrinterDiscovery"
    /**
     * Port used by the subnet sweep, as the fallback for identification and as the default for
     * known-address probes and parseHostPort callers.
     */
    const val DEFAULT_PORT = 9100
    /**
     * Upper bound each reflected SDK discoverer waits for its finished or error callback; network
     * and card discoverers run one after the other, so SDK discovery can take up to twice this.
     */
    private const val SDK_DISCOVER_TIMEOUT_MS = 12_000L
    /**
     * Wall-clock budget for the whole /24 sweep, measured from its start, not per host.
     */
    private const val SUBNET_SCAN_BUDGET_MS = 8_000L
    /**
     * Per-address connect timeout for known addresses, longer than the sweep's because only a few
     * hosts are probed, one after another.
     */
    private const val PROBE_CONNECT_TIMEOUT_MS = 800
    /**
     * Short connect timeout for the sweep, where 254 hosts share 32 threads and the scan budget.
     */
    private const val SUBNET_CONNECT_TIMEOUT_MS = 120

    /**
     * Address is the merge key everywhere in this object; name and model may be placeholders from
     * a TCP hit until SDK data or identification replaces them.
     */
    data class DiscoveredPrinter(
        val name: String,
        val address: String,
        val model: String = "",
        /** Zebra serial number when known from SDK discovery or the printer's identity. */
        val zebraSerial: String? = null
    )

    data class DiscoveryResult(
        val printers: List<DiscoveredPrinter>,
        val logs: List<String>
    )

    /**
     * Runs SDK discovery and a port-9100 subnet scan.
     * [knownAddresses] — optional host or host:port entries probed over TCP.
     */
    fun discoverPrinters(
        context: Context,
        knownAddresses: List<String> = emptyList()
    ): DiscoveryResult {
        /**
         * Lines go both to Logcat and to the returned list, so the caller gets the full discovery
         * trace.
         */
        val logs = mutableListOf<String>()
        fun log(message: String) {
            Log.i(TAG, message)
            logs.add(message)
        }

        log("Discovery started (Zebra SDK + TCP :$DEFAULT_PORT scan)")
        logSdkPresence { msg -> log(msg) }

        /**
         * LinkedHashMap keeps first-seen order, so SDK finds come first, then sweep hits, then
         * known addresses.
         */
        val byAddress = linkedMapOf<String, DiscoveredPrinter>()
        val sdkResult = discoverViaSdk()
        /**
         * SDK lines were already written to Logcat inside discoverViaSdk, so they are only
         * appended here, not logged again.
         */
        logs.addAll(sdkResult.logs)
        sdkResult.printers.forEach { rememberPrinter(byAddress, it) }

        // Scan lines already reach the log list through the callback.
        resolveSubnetPrefix(context) { msg -> log(msg) }?.let { prefix ->
            val tcpResult = scanPort9100(prefix) { msg -> log(msg) }
            // A sweep hit at an address the SDK already reported merges into that entry instead of
            // adding a duplicate.
            tcpResult.printers.forEach { rememberPrinter(byAddress, it) }
        } ?: log("No usable IPv4 subnet for scan")

        if (knownAddresses.isNotEmpty()) {
            val probeResult = probeKnownAddresses(knownAddresses)
            logs.addAll(probeResult.logs)
            probeResult.printers.forEach { rememberPrinter(byAddress, it) }
        }

        /**
         * Identification runs once, after all sources have been merged, so each address is
         * contacted at most once for its serial.
         */
        val identified = identifyPrinters(byAddress.values.toList()) { msg -> log(msg) }
        /**
         * The map is rebuilt from the identified copies; addresses are already unique, so this
         * only swaps in the updated values and keeps the order.
         */
        byAddress.clear()
        identified.forEach { rememberPrinter(byAddress, it) }

        log("Discovery finished with ${byAddress.size} printer(s)")
        return DiscoveryResult(byAddress.values.toList(), logs)
    }

    /**
     * Every printer object carries all four keys; a missing serial becomes JSON null rather than
     * an absent key.
     */
    fun buildSyncPayload(
        printers: List<DiscoveredPrinter>,
        logs: List<String>,
        error: String? = null
    ): JSONObject {
        val result = JSONArray()
        printers.forEach { printer ->
            result.put(
                JSONObject()
                    .put("name", printer.name)
                    .put("address", printer.address)
                    .put("model", printer.model)
                    .put("zebraSerial", printer.zebraSerial ?: JSONObject.NULL)
            )
        }
        val logsArray = JSONArray()
        logs.forEach { logsArray.put(it) }
        val payload = JSONObject()
            .put("printers", result)
            .put("logs", logsArray)
        // The error key is added only for a non-blank message, so a null or empty error leaves the
        // payload with just printers and logs.
        if (!error.isNullOrBlank()) {
            payload.put("error", error)
        }
        return payload
    }

    /**
     * Logs only whether each SDK class can be loaded; the result does not change which discovery
     * paths run later.
     */
    private fun logSdkPresence(log: (String) -> Unit) {
        listOf(
            "com.zebra.sdk.common.card.printer.ZebraCardPrinterFactory",
            "com.zebra.sdk.comm.TcpConnection",
            "com.zebra.sdk.printer.discovery.NetworkDiscoverer",
            "com.zebra.sdk.common.card.printer.discovery.CardDiscoverer"
        ).forEach { className ->
            try {
                // Class.forName loads and initializes the class, so a class that fails static
                // initialization is also reported as absent.
                Class.forName(className)
                log("SDK class present: $className")
            } catch (_: Throwable) {
                log("SDK class absent: $className")
            }
        }
    }

    /** Adds [printer] under its trimmed address, merging with an entry already stored there. */
    private fun rememberPrinter(byAddress: LinkedHashMap<String, DiscoveredPrinter>, printer: DiscoveredPrinter) {
        val key = printer.address.trim()
        // Entries with a blank address are dropped, since the address is the only key.
        if (key.isEmpty()) return
        val existing = byAddress[key]
        byAddress[key] = if (existing != null) mergePrinters(existing, printer) else printer
    }

    private fun mergePrinters(existing: DiscoveredPrinter, incoming: DiscoveredPrinter): DiscoveredPrinter {
        val name = if (existing.name.startsWith("Card printer") && incoming.name.isNotBlank()) {
            incoming.name
        } else {
            existing.name
        }
        // Existing values win for model and serial; the incoming value only fills a blank model or
        // a null serial.
        val model = if (existing.model.isBlank()) incoming.model else existing.model
        return existing.copy(
            name = name,
            model = model,
            zebraSerial = existing.zebraSerial ?: incoming.zebraSerial
        )
    }

    /**
     * Returns the first three octets, such as "192.168.1", trying the Wi-Fi DHCP address first and
     * then the first up, non-loopback IPv4 interface; null means no subnet was found.
     */
    private fun resolveSubnetPrefix(context: Context, log: (String) -> Unit): String? {
        try {
            val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            val dhcp = wifi?.dhcpInfo
            // An ipAddress of 0 means Wi-Fi has no lease, so the interface walk is tried instead.
            if (dhcp != null && dhcp.ipAddress != 0) {
                val ip = dhcp.ipAddress
                // DhcpInfo stores the address with its first octet in the lowest byte, so bytes
                // are read low to high: 0x0A01A8C0 gives 192.168.1.10.
                val ipStr = "${ip and 0xff}.${(ip shr 8) and 0xff}.${(ip shr 16) and 0xff}.${(ip shr 24) and 0xff}"
                val parts = ipStr.split(".")
                val prefix = "${parts[0]}.${parts[1]}.${parts[2]}"
                log("Wi\u2011Fi DHCP $ipStr — scanning $prefix.0/24")
                return prefix
            }
        } catch (e: Exception) {
            log("WifiManager lookup failed: ${e.message}")
        }

        try {
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (networkInterface in interfaces) {
                // Down and loopback interfaces are skipped; the first IPv4 address found on any
                // remaining interface wins, whatever order the system lists them in.
                if (!networkInterface.isUp || networkInterface.isLoopback) continue
                for (address in Collections.list(networkInterface.inetAddresses)) {
                    if (address !is Inet4Address || address.isLoopbackAddress) continue
                    val hostAddress = address.hostAddress ?: continue
                    val parts = hostAddress.split(".")
                    if (parts.size == 4) {
                        val prefix = "${parts[0]}.${parts[1]}.${parts[2]}"
                        log("Interface ${networkInterface.name} $hostAddress — scanning $prefix.0/24")
                        return prefix
                    }
                }
            }
        } catch (e: Exception) {
            log("Interface scan failed: ${e.message}")
        }

        return null
    }

    /**
     * Tries a TCP connect to every host 1 to 254 on the prefix; any host that accepts is treated
     * as a card printer candidate.
     */
    private fun scanPort9100(prefix: String, log: (String) -> Unit): DiscoveryResult {
        val logs = mutableListOf<String>()
        fun localLog(message: String) {
            // Called from the pool threads as well.
            synchronized(logs) {
                log(message)
                logs.add(message)
            }
        }

        localLog("Probing $prefix.1–254 on TCP $DEFAULT_PORT")
        val started = System.currentTimeMillis()
        // The deadline is shared by the worker tasks and the waiting loop below, so both stop at
        // the same instant.
        val deadline = started + SUBNET_SCAN_BUDGET_MS
        val hits = AtomicInteger(0)
        val found = ConcurrentLinkedQueue<DiscoveredPrinter>()
        // 32 threads for 254 hosts means about eight rounds of up to 120 ms each for silent hosts,
        // which normally finishes well inside the 8 s budget.
        val pool = Executors.newFixedThreadPool(32)
        try {
            val futures = mutableListOf<Future<*>>()
            for (host in 1..254) {
                val ip = "$prefix.$host"
                futures.add(
                    pool.submit {
                        // Tasks that start only after the deadline return at once without
                        // connecting.
                        if (System.currentTimeMillis() > deadline) return@submit
                        try {
                            Socket().use { socket ->
                                socket.connect(
                                    InetSocketAddress(ip, DEFAULT_PORT),
                                    SUBNET_CONNECT_TIMEOUT_MS
                                )
                                // Only a connect that completes counts; refused, unreachable and
                                // timed-out hosts land in the empty catch.
                                hits.incrementAndGet()
                                localLog("Port $DEFAULT_PORT open at $ip")
                                found.add(
                                    DiscoveredPrinter(
                                        name = "Card printer $ip",
                                        address = ip,
                                        model = "ZC300"
                                    )
                                )
                            }
                        } catch (_: Exception) {
                            // closed / no route
                        }
                    }
                )
            }
            // Waits on each future with whatever budget remains; once it is spent, every later
            // future is cancelled instead of awaited.
            futures.forEach { future ->
                val remaining = deadline - System.currentTimeMillis()
                if (remaining <= 0) {
                    future.cancel(true)
                    return@forEach
                }
                try {
                    // A timeout or failure here cancels only this task, and the loop moves on to
                    // the next future.
                    future.get(remaining, TimeUnit.MILLISECONDS)
                } catch (_: Exception) {
                    future.cancel(true)
                }
            }
        } finally {
            // shutdownNow interrupts any still-running connects, so the method returns close to
            // the deadline even if tasks remain queued.
            pool.shutdownNow()
        }

        localLog(
            "Port scan finished in ${System.currentTimeMillis() - started}ms — " +
                "${hits.get()} host(s)"
        )
        // Hit order follows which connects finished first, not host number.
        return DiscoveryResult(found.toList(), logs)
    }

    /**
     * Runs the Zebra SDK network and card discoverers through reflection.
     */
    fun discoverViaSdk(): DiscoveryResult {
        // Thread-safe queues because the proxy handler may be called on threads other than the one
        // running this method.
        val logs = ConcurrentLinkedQueue<String>()
        fun log(message: String) {
            Log.i(TAG, message)
            logs.add(message)
        }

        val found = ConcurrentLinkedQueue<DiscoveredPrinter>()

        // The network discoverer runs to completion or timeout before the card discoverer starts.
        val triedNetwork = runDiscoverer(
            className = "com.zebra.sdk.printer.discovery.NetworkDiscoverer",
            methodName = "findPrinters",
            found = found,
            log = ::log
        )
        val triedCard = runDiscoverer(
            className = "com.zebra.sdk.common.card.printer.discovery.CardDiscoverer",
            methodName = "findPrinters",
            found = found,
            log = ::log
        )

        if (!triedNetwork && !triedCard) {
            log("No usable Zebra discoverer class — continuing with TCP scan")
        }

        // When both discoverers report the same address, the later entry replaces the earlier one,
        // so card-discoverer data wins.
        val byAddress = linkedMapOf<String, DiscoveredPrinter>()
        found.forEach { printer ->
            val key = printer.address.trim()
            if (key.isNotEmpty()) {
                byAddress[key] = printer
            }
        }
        return DiscoveryResult(byAddress.values.toList(), logs.toList())
    }

    /**
     * Returns true when a findPrinters method was invoked, even if it then timed out or reported
     * an error; false when the class or method could not be used.
     */
    private fun runDiscoverer(
        className: String,
        methodName: String,
        found: ConcurrentLinkedQueue<DiscoveredPrinter>,
        log: (String) -> Unit
    ): Boolean {
        val discoverClass = try {
            Class.forName(className)
        } catch (_: ClassNotFoundException) {
            log("Discoverer not on classpath: $className")
            return false
        }

        val discoveryHandlerClass = DiscoveryHandler::class.java
        // First looks for findPrinters(DiscoveryHandler) on the class itself, called with a null
        // receiver, which only works for a static method.
        val findPrinters = try {
            discoverClass.getMethod(methodName, discoveryHandlerClass)
        } catch (e: Exception) {
            try {
                // Fallback for an instance API: a static getInstance supplies the receiver, and
                // the call returns straight from inside this block.
                val instance = discoverClass.getMethod("getInstance").invoke(null)
                instance.javaClass.getMethod(methodName, discoveryHandlerClass)
                    .let { method ->
                        return invokeFindPrinters(method, instance, discoveryHandlerClass, found, log, className)
                    }
            } catch (e2: Exception) {
                log("$className.$methodName unavailable: ${e2.message}")
                return false
            }
        }

        return invokeFindPrinters(findPrinters, null, discoveryHandlerClass, found, log, className)
    }

    private fun invokeFindPrinters(
        findPrinters: Method,
        receiver: Any?,
        discoveryHandlerClass: Class<*>,
        found: ConcurrentLinkedQueue<DiscoveredPrinter>,
        log: (String) -> Unit,
        label: String
    ): Boolean {
        // The latch is released by either the finished or the error callback; the invoke itself
        // may return before discovery completes.
        val latch = CountDownLatch(1)
        val errorRef = AtomicReference<String?>(null)
        // A dynamic proxy implements DiscoveryHandler, so this object can supply callbacks through
        // the reflected call.
        val handler = Proxy.newProxyInstance(
            discoveryHandlerClass.classLoader,
            arrayOf(discoveryHandlerClass)
        ) { _, method, args ->
            when (method.name) {
                "foundPrinter" -> {
                    val discoveredPrinter = args?.getOrNull(0)
                    mapDiscoveredPrinter(discoveredPrinter)?.let { printer ->
                        found.add(printer)
                        log("$label found ${printer.address} (${printer.model})")
                    }
                }
                "discoveryFinished" -> latch.countDown()
                "discoveryError" -> {
                    errorRef.set(args?.getOrNull(0)?.toString() ?: "discovery error")
                    latch.countDown()
                }
                else -> Unit
            }
            // Every handled callback returns null, matching handler methods with no return value.
            null
        }

        return try {
            log("Starting $label…")
            findPrinters.invoke(receiver, handler)
            // A timeout is only logged; printers already added to the queue still count.
            if (!latch.await(SDK_DISCOVER_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                log("$label timed out after ${SDK_DISCOVER_TIMEOUT_MS}ms")
            }
            errorRef.get()?.let { log("$label error: $it") }
            // An error reported by the SDK still counts as tried, so the method returns true.
            true
        } catch (e: Exception) {
            log("$label invoke failed: ${e.message}")
            // Releases the latch so nothing waiting on it can block after a failed invoke.
            latch.countDown()
            false
        }
    }

    private fun mapDiscoveredPrinter(discoveredPrinter: Any?): DiscoveredPrinter? {
        if (discoveredPrinter == null) return null
        // An object with no readable address is ignored. Public fields are tried before getters
        // because either form may be exposed.
        val address = fieldString(discoveredPrinter, "address")
            ?: invokeString(discoveredPrinter, "getAddress")
            ?: return null
        // Without a DNS name the printer is named "Zebra " plus its address.
        val dnsName = fieldString(discoveredPrinter, "dnsName")
            ?: invokeString(discoveredPrinter, "getDnsName")
            ?: "Zebra $address"
        val productName = fieldString(discoveredPrinter, "productName")
            ?: invokeString(discoveredPrinter, "getProductName")
            ?: ""
        // The serial comes straight from discovery data when the object exposes it, so
        // identification can skip this printer later.
        val zebraSerial = serialFromDiscovery(discoveredPrinter)
        return DiscoveredPrinter(
            name = dnsName,
            address = address.trim(),
            model = productName,
            zebraSerial = zebraSerial
        )
    }

    private fun identifyPrinters(
        printers: List<DiscoveredPrinter>,
        log: (String) -> Unit
    ): List<DiscoveredPrinter> {
        // An empty input returns immediately, without the log line or any network access.
        if (printers.isEmpty()) return printers
        log("Reading serial numbers from ${printers.size} printer(s)")
        // Printers are handled one at a time, so total time grows with the number of printers
        // lacking a serial.
        return printers.map { printer ->
            if (!printer.zebraSerial.isNullOrBlank()) {
                return@map printer
            }
            val (host, port) = parseHostPort(printer.address, DEFAULT_PORT)
            try {
                val identity = CardPrintHelper.readIdentity(host, port)
                val serial = identity.serialNumber
                if (!serial.isNullOrBlank()) {
                    log("Identified $host as serial $serial")
                    // The identity model replaces the current one only when non-blank, so the
                    // "ZC300" placeholder from TCP hits survives an empty model.
                    printer.copy(
                        zebraSerial = serial,
                        model = identity.model?.takeIf { it.isNotBlank() } ?: printer.model
                    )
                } else {
                    log("No serial reported by $host")
                    printer
                }
            } catch (e: Exception) {
                log("Could not identify $host: ${e.message}")
                // Any failure leaves the printer unchanged, so one unreachable host does not drop
                // it or stop the others.
                printer
            }
        }
    }

    /**
     * Looks up a serial in order: known keys in the discovery data map, then any key containing
     * "serial" in any case, then a public serialNumber field, then getSerialNumber.
     */
    private fun serialFromDiscovery(discoveredPrinter: Any): String? {
        val map = try {
            discoveredPrinter.javaClass.getMethod("getDiscoveryDataMap").invoke(discoveredPrinter) as? Map<*, *>
        } catch (_: Exception) {
            null
        }
        if (map != null) {
            // The fixed keys are checked in list order, and the first non-empty trimmed value is
            // returned.
            listOf("SERIAL_NUMBER", "SERIAL_NUM", "ZEBRA_SERIAL", "serialNumber").forEach { key ->
                map[key]?.toString()?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
            }
            // The fuzzy match follows the map's own iteration order, so with several serial-like
            // keys the first one found wins.
            map.entries.forEach { (key, value) ->
                if (key.toString().contains("serial", ignoreCase = true)) {
                    value?.toString()?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
                }
            }
        }
        return fieldString(discoveredPrinter, "serialNumber")
            ?: invokeString(discoveredPrinter, "getSerialNumber")
    }

    /**
     * Returns null for a missing method, an exception, a null result or a blank string, so callers
     * can chain with the elvis operator.
     */
    private fun invokeString(target: Any, methodName: String): String? {
        return try {
            target.javaClass.getMethod(methodName).invoke(target)?.toString()?.takeIf { it.isNotBlank() }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Reads only public fields, through getField, with the same null-for-anything-unusable
     * contract as invokeString.
     */
    private fun fieldString(target: Any, name: String): String? {
        return try {
            target.javaClass.getField(name).get(target)?.toString()?.takeIf { it.isNotBlank() }
        } catch (_: Exception) {
            null
        }
    }

    fun parseHostPort(value: String, defaultPort: Int): Pair<String, Int> {
        val trimmed = value.trim()
        val colonAt = trimmed.indexOf(':')
        // Splits only on a single colon after at least one character, so "host:9100" splits, while
        // ":9100" and multi-colon IPv6 text fall through whole.
        if (colonAt > 0 && trimmed.lastIndexOf(':') == colonAt) {
            val host = trimmed.substring(0, colonAt)
            val port = trimmed.substring(colonAt + 1).toIntOrNull()
            if (host.isNotBlank() && port != null) {
                return host to port
            }
        }
        // Unparseable input such as "host:abc" is returned unchanged as the host with the default
        // port.
        return trimmed to defaultPort
    }

    /** Probes each host or host:port entry over TCP. */
    fun probeKnownAddresses(
        entries: List<String>,
        defaultPort: Int = DEFAULT_PORT
    ): DiscoveryResult {
        val logs = mutableListOf<String>()
        fun log(message: String) {
            Log.i(TAG, message)
            logs.add(message)
        }

        val found = mutableListOf<DiscoveredPrinter>()
        // Entries are trimmed, blanks removed and exact duplicates collapsed, though "h" and
        // "h:9100" still both count as separate targets.
        val targets = entries.map { it.trim() }.filter { it.isNotEmpty() }.distinct()
        if (targets.isEmpty()) {
            log("No known addresses to probe")
            return DiscoveryResult(emptyList(), logs)
        }

        log("Probing ${targets.size} known address(es) on TCP $defaultPort")
        for (entry in targets) {
            val (host, port) = parseHostPort(entry, defaultPort)
            try {
                // The socket is closed right after connecting; nothing is sent, so only an open
                // port is proven.
                Socket().use { socket ->
                    socket.connect(InetSocketAddress(host, port), PROBE_CONNECT_TIMEOUT_MS)
                }
                log("Port $port open at $host")
                found.add(
                    DiscoveredPrinter(
                        name = "Card printer $host",
                        address = if (port == DEFAULT_PORT) host else "$host:$port",
                        model = "ZC300"
                    )
                )
            } catch (_: Exception) {
                log("No response from $host:$port")
            }
        }
        return DiscoveryResult(found, logs)
    }
}
