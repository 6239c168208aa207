package com.quarolio.kiosk.ui.state

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.quarolio.kiosk.config.ManagedPairingResult
import com.quarolio.kiosk.data.models.AppConfig
import com.quarolio.kiosk.data.models.LogoutLookupField
import com.quarolio.kiosk.data.models.SignInData
import com.quarolio.kiosk.data.repository.LegacyQueueImporter
import com.quarolio.kiosk.di.AppContainer
import com.quarolio.kiosk.printing.CardPrintHelper
import com.quarolio.kiosk.printing.PrintQueueController
import com.quarolio.kiosk.sync.SyncScheduler
import com.quarolio.kiosk.ui.onsite.StaffGate
import com.quarolio.kiosk.ui.onsite.UnlockResult
import com.quarolio.kiosk.util.NetworkMonitor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.Socket
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds the UI state for the kiosk screens: pairing, config, sign-in / sign-out,
 * the staff unlock and the printer debug console.
 *
 * Background loops: a print poller every [PRINT_POLL_MS] prints queued jobs and
 * rescans for printers at most every [DISCOVER_EVERY_MS]; a config/sync loop every
 * [CONFIG_POLL_MS] refreshes config and enqueues a sync every
 * [ON_SITE_EVERY_POLLS] polls.
 */
class KioskViewModel(
    private val app: Application,
    private val container: AppContainer
) : ViewModel() {

    private val repository = container.repository
    private val printQueue = container.printQueue
    private val networkMonitor = NetworkMonitor(app)
    private val visits = container.visits
    private val signInFlow = SignInFlow(
        visits,
        { SyncScheduler.INSTANCE.syncNow(app) },
        { container.badgeComposer.printTarget() },
        { printLocally() }
    )
    private val staffGate = StaffGate()
    private val signOutFlow = SignOutFlow(
        visits,
        { SyncScheduler.INSTANCE.syncNow(app) }
    )
    // One-shot migration of the old durable queue.
    private val legacyImporter = LegacyQueueImporter(container.store, visits, container.database)

    /** Single source of displayed UI state, collected by every Compose screen. */
    private val _uiState = MutableStateFlow(KioskUiState())
    val uiState: StateFlow<KioskUiState> = _uiState.asStateFlow()

    private var configPolls = 0
    private var discovering = false
    private var lastDiscoverAt = 0L
    private var printLoopJob: Job? = null
    private var syncLoopJob: Job? = null
    // Connectivity is observed for the ViewModel's whole lifetime, apart from the
    // background loops.
    private var networkCollectJob: Job? = null

    // Managed Config changed: retry boot while on the pairing screen, or try to
    // reconnect a disconnected kiosk.
    private val restrictionsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any other screen with a connected kiosk ignores the change.
            if (_uiState.value.screen is KioskScreen.Pairing) boot()
            else if (_uiState.value.disconnected) reconnectFromManagedConfig()
        }
    }

    init {
        val filter = IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED)
        // ContextCompat needs an export flag here. A system broadcast such as this one still
        // reaches a not-exported receiver.
        ContextCompat.registerReceiver(
            app,
            restrictionsReceiver,
            filter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        networkMonitor.start()
        networkCollectJob = viewModelScope.launch {
            networkMonitor.isOnline().collect { online ->
                val before = _uiState.value.isOnline
                // True only when this emission is offline -> online.
                val justReconnected = !before && online
                _uiState.update { it.copy(isOnline = online) }
                when {
                    justReconnected -> onReconnect()
                    // Offline emissions only update the flag. A repeated online emission just
                    // enqueues a sync.
                    !online -> Unit
                    else -> SyncScheduler.INSTANCE.syncNow(app)
                }
            }
        }
        // The portal refused this kiosk: show it as disconnected.
        viewModelScope.launch {
            container.portalLink.rejected.collect { rejected ->
                _uiState.update { it.copy(disconnected = rejected) }
            }
        }
        viewModelScope.launch {
            visits.observePendingCount().collect { count ->
                _uiState.update { it.copy(pendingEvents = count) }
            }
        }
        viewModelScope.launch {
            visits.observeOnSite().collect { onSite ->
                _uiState.update { it.copy(onSite = onSite) }
            }
        }
        viewModelScope.launch {
            visits.observeOnSiteFetchedAt().collect { fetchedAt ->
                _uiState.update { it.copy(onSiteFetchedAt = fetchedAt) }
            }
        }
        boot()
    }

    /** Push the cached UI config (config + staff) into UI state, then reload the
     *  staff PIN hash. */
    private suspend fun applyUiConfig() {
        // With no cached UI config nothing changes, and the PIN hash is not reloaded.
        val cached = container.configCache.currentUi() ?: return
        _uiState.update { it.copy(config = cached.config, staff = cached.staff) }
        loadStaffAccess()
    }

    /** Load the staff PIN hash from the cached config and stash it in UI state; any
     *  failure counts as "no PIN set" (null). */
    private suspend fun loadStaffAccess(): String? {
        // A failed read and a missing PIN both give null, and the null is handed on to the staff
        // gate.
        val pinHash = runCatching {
            container.configCache.current()?.staffAccess?.pinHash
        }.getOrNull()
        _uiState.update { it.copy(staffPinHash = pinHash) }
        return pinHash
    }

    private suspend fun onReconnect() {
        try {
            // Shown for the whole attempt. The finally clears it on failure, and also when the
            // kiosk is not paired.
            _uiState.update { it.copy(isSyncing = true) }
            if (repository.isPaired()) {
                SyncScheduler.INSTANCE.syncNow(app)
                reloadInternal()
            }
        } catch (_: Exception) {
            // network still flaky; retried on the next reconnect
        } finally {
            _uiState.update { it.copy(isSyncing = false) }
        }
    }

    /** Reconnect through Managed Config; on success go back to Welcome. */
    private fun reconnectFromManagedConfig() {
        viewModelScope.launch {
            val result = container.managedPairing.reconnectIfManaged()
            if (result is ManagedPairingResult.Paired) {
                onReconnected(result.config)
            }
        }
    }

    /** The kiosk is bound again: tell the portal link, show Welcome with the new
     *  config and sync. */
    private fun onReconnected(config: AppConfig) {
        // The portal link is told before the Welcome screen is shown.
        container.portalLink.accepted()
        _uiState.update {
            it.copy(
                screen = KioskScreen.Welcome.INSTANCE,
                config = config,
                isLoading = false,
                errorMessage = null
            )
        }
        SyncScheduler.INSTANCE.syncNow(app)
    }

    /** Read config (cached UI config, else the stored one), staff, PIN hash and the
     *  offline queue into UI state. Fails when no config was ever stored. */
    private suspend fun reloadInternal() {
        val cachedUi = container.configCache.loadUi()
        // Cached UI config first, then the stored config. Staff only come from the cached UI
        // config, else empty.
        val config = cachedUi?.config
            ?: container.store.getConfigCache()
            ?: error("This kiosk has no settings yet. Connect it to the internet.")
        val staff = cachedUi?.staff ?: emptyList()
        SyncScheduler.INSTANCE.syncNow(app)
        loadStaffAccess()
        val queue = repository.getOfflineQueue()
        _uiState.update { it.copy(config = config, staff = staff, offlineQueue = queue) }
    }

    // `host[:port]` -> (host, port); without a valid port the default is used.
    private fun parseHostPort(raw: String, defaultPort: Int): Pair<String, Int> {
        val s = raw.trim()
        val colon = s.indexOf(':')
        if (colon > 0 && s.lastIndexOf(':') == colon) {
            val host = s.substring(0, colon)
            val port = s.substring(colon + 1).toIntOrNull()
            if (host.isNotBlank() && port != null) return host to port
        }
        return s to defaultPort
    }

    /** Run the local print queue's due jobs on the IO dispatcher. */
    private fun printLocally() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                container.localPrintQueue.processDue()
            } catch (e: Throwable) {
                Log.w("KioskViewModel", "Local print run failed", e)
            }
        }
    }

    /** One print poll: local queue, portal print queue, test results and the
     *  periodic or requested printer scan. */
    private suspend fun tickPrintQueue() {
        printLocally()
        val result = printQueue.processOnce()
        if (result.showDebugConsole) {
            _uiState.update { it.copy(printerDebugOpen = true) }
        }
        if (result.testLogs.isNotEmpty()) {
            // A test log line containing "SUMMARY " is reused as the result and gets "RESULT: " in
            // front. Otherwise the result is built from the flags, where null counts as FAIL.
            val finalResult = result.testLogs.firstOrNull { it.contains("SUMMARY ") }
                ?: if (result.testOk == true) {
                    "RESULT: OK — Card SDK can talk to ${result.testAddress ?: "printer"}"
                } else {
                    "RESULT: FAILED — tcp=${if (result.testTcpOk == true) "OK" else "FAIL"} sdk=${if (result.testSdkOk == true) "OK" else "FAIL"}"
                }
            appendDebugLogs(
                listOf("--- Printer connectivity test ---") + result.testLogs +
                    listOf(if (finalResult.startsWith("SUMMARY")) "RESULT: $finalResult" else finalResult)
            )
        }
        // The timer counts from the start of the last scan of any reason, including manual ones.
        // At a 5 s poll, a periodic scan comes roughly every 12th tick.
        if (result.discoverRequested ||
            System.currentTimeMillis() - lastDiscoverAt >= DISCOVER_EVERY_MS) {
            runDiscovery(if (result.discoverRequested) "portal sync" else "periodic scan")
        }
    }

    private fun stamp(line: String): String {
        val time = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
        // A line already starting with "[" passes unchanged, so it is not stamped twice.
        return if (line.startsWith("[")) line else "[$time] $line"
    }

    fun appendDebugLogs(lines: List<String>) {
        if (lines.isEmpty()) return
        _uiState.update { current ->
            val stamped = lines.map { stamp(it) }
            current.copy(
                printerDebugLogs = (current.printerDebugLogs + stamped).takeLast(MAX_DEBUG_LOGS)
            )
        }
    }

    /** Show Boot, pair through Managed Config if needed (else show Pairing), run the
     *  maintenance steps, load config and show Welcome, then start both background
     *  loops. */
    fun boot() {
        viewModelScope.launch {
            _uiState.update { it.copy(screen = KioskScreen.Boot.INSTANCE, isLoading = true, errorMessage = null) }
            try {
                val paired = repository.isPaired()
                var ready = paired
                var pairingError: String? = null
                if (!paired) {
                    when (val result = container.managedPairing.pairIfNeeded()) {
                        is ManagedPairingResult.Paired -> ready = true
                        is ManagedPairingResult.Failed ->
                            pairingError = "Automatic pairing failed: " + result.message
                        else -> Unit
                    }
                }
                if (!ready) {
                    _uiState.update {
                        it.copy(
                            screen = KioskScreen.Pairing.INSTANCE,
                            isLoading = false,
                            errorMessage = pairingError
                        )
                    }
                    // Going back to Pairing cancels any loops left from an earlier session.
                    stopBackgroundLoops()
                    return@launch
                }
                // Seal values stored in plain form; a failure must not block boot.
                try {
                    container.store.sealLegacyValues()
                    visits.sealLegacyPhotos()
                } catch (t: Throwable) {
                    Log.w("KioskViewModel", "Sealing stored values failed; will retry next start", t)
                }
                try {
                    legacyImporter.run()
                } catch (t: Throwable) {
                    Log.w("KioskViewModel", "Legacy queue import failed; will retry next start", t)
                }
                // The scan reads config from UI state when its coroutine starts, which may be
                // before reloadInternal has stored it. In that case no candidate address is
                // passed.
                launch {
                    runDiscovery("app boot")
                }
                reloadInternal()
                // Welcome must be set before startBackgroundLoops, which returns early while the
                // screen is still Boot.
                _uiState.update { it.copy(screen = KioskScreen.Welcome.INSTANCE, isLoading = false) }
                startBackgroundLoops()
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(screen = KioskScreen.Pairing.INSTANCE, isLoading = false, errorMessage = e.message)
                }
                stopBackgroundLoops()
            }
        }
    }

    fun clearError() = _uiState.update { it.copy(errorMessage = null) }

    fun navigate(screen: KioskScreen) {
        _uiState.update { it.copy(screen = screen, errorMessage = null) }
        // Loops run on any screen but Pairing and Boot once a config is loaded;
        // the Pairing screen stops them.
        val pairing = screen is KioskScreen.Pairing
        // Loops are only started once a config is loaded.
        if (!pairing && screen !is KioskScreen.Boot && _uiState.value.config != null) {
            startBackgroundLoops()
        } else if (pairing) {
            stopBackgroundLoops()
        }
    }

    override fun onCleared() {
        // unregisterReceiver throws when the receiver is not registered; that is ignored here.
        runCatching { app.unregisterReceiver(restrictionsReceiver) }
        stopBackgroundLoops()
        networkCollectJob?.cancel()
        networkMonitor.stop()
    }

    /** Pair with a brand-new kiosk code, then enter the kiosk. */
    fun pair(code: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            try {
                // The code is trimmed before it is sent.
                val config = repository.pairWithCode(code.trim())
                _uiState.update { it.copy(config = config) }
                reloadInternal()
                // Same order as in boot: the screen leaves Pairing before the loops are started.
                _uiState.update { it.copy(screen = KioskScreen.Welcome.INSTANCE, isLoading = false, errorMessage = null) }
                startBackgroundLoops()
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, errorMessage = e.message ?: "Pairing failed") }
            }
        }
    }

    /** Reconnect a previously bound kiosk with a code from the portal. */
    fun reconnect(code: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            try {
                val config = repository.reconnectWithCode(code.trim())
                onReconnected(config)
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, errorMessage = e.message ?: "Reconnecting failed") }
            }
        }
    }

    /** Re-read config + staff; keeps the current config when that fails. */
    fun reload() {
        viewModelScope.launch {
            try {
                reloadInternal()
            } catch (_: Exception) {
                // offline — keep the current config
            }
        }
    }

    /** Scan for printers (the configured printer address as candidate) and log the
     *  result to the debug console. Ignored while a scan is running. */
    fun runDiscovery(reason: String = "manual") {
        if (discovering) return
        discovering = true
        // Set when the scan starts, not when it ends.
        lastDiscoverAt = System.currentTimeMillis()
        viewModelScope.launch {
            _uiState.update { it.copy(printerDebugScanning = true) }
            appendDebugLogs(listOf("Starting printer scan ($reason)"))
            try {
                val config = _uiState.value.config
                val targetAddress = config?.printRule?.printer?.address
                val candidates = targetAddress?.let { listOf(it) } ?: emptyList()
                val result = withContext(Dispatchers.IO) { printQueue.discoverAndSync(candidates) }
                appendDebugLogs(result.logs)
                appendDebugLogs(listOf("Scan complete — ${result.printers.size} printer(s)"))
            } catch (e: Exception) {
                appendDebugLogs(listOf("Scan failed: ${e.message}"))
            } finally {
                // Reset even on failure, or every later scan would be ignored.
                discovering = false
                _uiState.update { it.copy(printerDebugScanning = false) }
            }
        }
    }

    /** Open or close the printer debug console. Opening logs it and scans; closing
     *  turns the console flag off at the repository. */
    fun setDebugOpen(open: Boolean) {
        _uiState.update { it.copy(printerDebugOpen = open) }
        // Closing only clears the repository flag and ignores a failure. A later poll can reopen
        // the console through showDebugConsole.
        if (!open) {
            viewModelScope.launch {
                runCatching { repository.setDebugConsole(false) }
            }
            return
        }
        appendDebugLogs(listOf("Debug console opened"))
        runDiscovery("opened debug console")
    }

    fun signIn(data: SignInData) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            try {
                val current = _uiState.value
                val confirmation = signInFlow.signIn(
                    data,
                    current.isOnline,
                    current.config?.printRule != null
                )
                _uiState.update {
                    it.copy(
                        screen = KioskScreen.ConfirmationSignIn.INSTANCE,
                        isLoading = false,
                        lastVisitId = confirmation.clientUuid,
                        confirmationMessage = confirmation.title,
                        confirmationSubtitle = confirmation.subtitle,
                        confirmationPrintLine = confirmation.printLine
                    )
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, errorMessage = e.message ?: "Sign-in failed") }
            }
        }
    }

    fun signOut(key: String) = runSignOut { signOutFlow.byVisit(key) }

    fun signOutByScan(scanned: String) = runSignOut { signOutFlow.byScan(scanned) }

    fun signOutLookup(field: LogoutLookupField, value: String) = runSignOut {
        // The rules come from the config current at the time of the call.
        signOutFlow.byLookup(field, value.trim(), SignOutRules.from(_uiState.value.config))
    }

    /** Run one sign-out attempt and show its confirmation or its error. */
    private fun runSignOut(attempt: suspend () -> SignOutOutcome) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            try {
                when (val outcome = attempt()) {
                    is SignOutOutcome.SignedOut -> _uiState.update {
                        it.copy(
                            screen = KioskScreen.ConfirmationSignOut.INSTANCE,
                            isLoading = false,
                            lastVisitId = outcome.visitor.key,
                            confirmationMessage = "You're signed out!"
                        )
                    }
                    is SignOutOutcome.Refused -> _uiState.update {
                        it.copy(isLoading = false, errorMessage = outcome.message)
                    }
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, errorMessage = e.message ?: "Sign-out failed") }
            }
        }
    }

    /** Start the print poller and the config/sync loop, unless on Pairing or Boot or
     *  both already run. */
    fun startBackgroundLoops() {
        val screen = _uiState.value.screen
        if (screen is KioskScreen.Pairing || screen is KioskScreen.Boot) return
        // Both loops are restarted if either one has ended. The print poller ends on its own when
        // it sees Pairing or Boot, while the sync loop keeps going. stopBackgroundLoops cancels
        // whichever is still alive, so there is never a second loop of the same kind.
        if (printLoopJob?.isActive == true && syncLoopJob?.isActive == true) return
        stopBackgroundLoops()

        // --- Print poller (fast) ---
        printLoopJob = viewModelScope.launch {
            while (isActive) {
                val current = _uiState.value.screen
                // boot() sets Boot, so the poller exits on its next tick. After a successful boot,
                // startBackgroundLoops finds it inactive and restarts both loops.
                if (current is KioskScreen.Pairing || current is KioskScreen.Boot) break
                try {
                    if (repository.isPaired()) {
                        tickPrintQueue()
                    }
                } catch (e: Exception) {
                    appendDebugLogs(listOf("Queue poll failed: ${e.message}"))
                }
                delay(PRINT_POLL_MS)
            }
        }

        // --- Config + sync loop (slow): refresh config, periodically enqueue sync. ---
        syncLoopJob = viewModelScope.launch {
            while (isActive) {
                val state = _uiState.value
                // Skipped while on Pairing, while loading or while offline. The delay below still
                // runs, so the loop keeps its 30 s pace.
                if (state.screen !is KioskScreen.Pairing && !state.isLoading && state.isOnline) {
                    try {
                        if (container.configCache.refresh()) {
                            applyUiConfig() // config changed
                        }
                        // Post-increment, so polls 0, 4, 8 and so on enqueue a sync, about once
                        // every 2 minutes at 30 s per poll. The counter is never reset, so the
                        // first poll after a restart need not sync.
                        if (configPolls++ % ON_SITE_EVERY_POLLS == 0) {
                            SyncScheduler.INSTANCE.syncNow(app)
                        }
                    } catch (_: Exception) {
                        // offline — keep the current config
                    }
                }
                delay(CONFIG_POLL_MS)
            }
        }
    }

    /** Cancel the background loops. */
    fun stopBackgroundLoops() {
        printLoopJob?.cancel()
        printLoopJob = null
        syncLoopJob?.cancel()
        syncLoopJob = null
    }

    /** Manual printer test: a TCP check on `host[:port]` (port 9100 by default),
     *  then the Card SDK test when the port is open; all lines go to the debug
     *  console. */
    fun testPrinter(address: String) {
        val trimmed = address.trim()
        if (trimmed.isEmpty()) {
            appendDebugLogs(listOf("Enter a printer IP to test"))
            return
        }
        viewModelScope.launch {
            appendDebugLogs(listOf("--- Manual connectivity test: $trimmed ---"))
            val lines = ArrayList<String>()
            val (host, port) = parseHostPort(trimmed, PrintQueueController.DEFAULT_PORT)
            lines.add("Connectivity test for $host:$port (TCP + CardPrintHelper.printTest)")
            val tcpOk = withContext(Dispatchers.IO) {
                try {
                    // Opening and closing the socket is the whole TCP check; nothing is sent.
                    Socket(host, port).use { }
                    lines.add("TCP $host:$port open")
                    true
                } catch (e: Exception) {
                    lines.add("TCP $host:$port failed: ${e.message}")
                    false
                }
            }
            var sdkOk = false
            // The SDK test only runs once the port accepted a connection.
            if (!tcpOk) {
                lines.add("Skipping SDK test — TCP $host:$port not open")
            } else {
                try {
                    val status = withContext(Dispatchers.IO) { CardPrintHelper.printTest(host, port) }
                    lines.add("Card SDK: $status")
                    sdkOk = true
                } catch (e: Exception) {
                    lines.add("CardPrintHelper.printTest FAILED: ${e.javaClass.simpleName}: ${e.message}")
                }
            }
            lines.add("SUMMARY tcp=${if (tcpOk) "OK" else "FAIL"} sdk=${if (sdkOk) "OK" else "FAIL"}")
            appendDebugLogs(lines)
            // The RESULT line follows the SUMMARY line. sdkOk can only be true when tcpOk is.
            appendDebugLogs(
                listOf(
                    if (sdkOk) "RESULT: OK — Card SDK can talk to $trimmed"
                    else "RESULT: FAILED — tcp=" + (if (tcpOk) "OK" else "FAIL") + " sdk=" + (if (sdkOk) "OK" else "FAIL")
                )
            )
        }
    }

    /** Check a staff PIN against the stored hash; on success open the on-site
     *  screen. */
    fun unlockStaff(pin: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            // Re-read just before checking, so a PIN changed by a config refresh is used.
            val pinHash = loadStaffAccess()
            // The check runs on Dispatchers.Default, off the main thread.
            val result = withContext(Dispatchers.Default) { staffGate.unlock(pin, pinHash) }
            _uiState.update {
                when (result) {
                    UnlockResult.Unlocked -> it.copy(screen = KioskScreen.OnSite.INSTANCE, isLoading = false)
                    is UnlockResult.Wrong -> it.copy(
                        isLoading = false,
                        errorMessage = "Wrong PIN. " + result.attemptsLeft + " tr" +
                            (if (result.attemptsLeft == 1) "y" else "ies") + " left."
                    )
                    is UnlockResult.LockedOut -> it.copy(
                        isLoading = false,
                        errorMessage = "Too many wrong PINs. Try again after " +
                            SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(result.untilMillis)) + "."
                    )
                    UnlockResult.NoPin -> it.copy(
                        isLoading = false,
                        errorMessage = "No staff PIN is set for this kiosk."
                    )
                }
            }
        }
    }

    class Factory(private val container: AppContainer) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(KioskViewModel::class.java)) {
                // Built with the container's own Application.
                return KioskViewModel(container.app, container) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
    }

    companion object {
        /**
         * 30 s between config/sync polls.
         */
        private const val CONFIG_POLL_MS = 30_000L
        /**
         * At least 60 s between periodic printer scans.
         */
        private const val DISCOVER_EVERY_MS = 60_000L
        /**
         * The debug console keeps at most 400 lines.
         */
        private const val MAX_DEBUG_LOGS = 400
        /**
         * Every 4th config poll enqueues a sync.
         */
        private const val ON_SITE_EVERY_POLLS = 4
        /**
         * 5 s between print polls.
         */
        private const val PRINT_POLL_MS = 5_000L
    }
}
