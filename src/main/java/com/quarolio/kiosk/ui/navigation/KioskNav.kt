/*
 * Picks the kiosk screen to show from the view model's UI state and wires each screen's callbacks
 * back to the model. The layout stacks the offline banner above a screen area that takes the rest
 * of the height, and it layers the printer debug console on top while it is open. Each emitted
 * state recomposes the tree: uiState.screen chooses the branch, and the other fields feed that
 * screen's arguments. Every back, cancel and done handler navigates to Welcome, and only Welcome
 * leads into the sign-in, sign-out, staff, reconnect and debug paths.
 */
package com.quarolio.kiosk.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quarolio.kiosk.ui.components.PrinterDebugConsole
import com.quarolio.kiosk.ui.components.SyncBanner
import com.quarolio.kiosk.ui.confirmation.ConfirmationScreen
import com.quarolio.kiosk.ui.onsite.OnSiteScreen
import com.quarolio.kiosk.ui.onsite.RollCall
import com.quarolio.kiosk.ui.onsite.StaffPinScreen
import com.quarolio.kiosk.ui.pairing.PairingScreen
import com.quarolio.kiosk.ui.signin.SignInScreen
import com.quarolio.kiosk.ui.signout.SignOutScreen
import com.quarolio.kiosk.ui.signout.toActiveVisit
import com.quarolio.kiosk.ui.state.KioskScreen
import com.quarolio.kiosk.ui.state.KioskViewModel
import com.quarolio.kiosk.ui.theme.KioskTheme
import com.quarolio.kiosk.ui.welcome.WelcomeScreen

/**
 * Root navigation composable for the kiosk. It collects the view model's UI state, applies the
 * brand theme, and shows exactly one screen below the sync banner, with the printer debug console
 * over it while open.
 */
@Composable
fun KioskNav(model: KioskViewModel) {
    // The no-initial-value collectAsState overload needs a StateFlow, so its current value is
    // available at once. Every new state recomposes the parts of the tree that read it.
    val uiState by model.uiState.collectAsState()
    // A branding change in the UI state recolours the whole tree.
    KioskTheme(uiState.brandPrimary) {
        // A Box draws later children over earlier ones, so the console added after the Column
        // covers the screens without moving them.
        Box(Modifier.fillMaxSize()) {
            // The Column stacks the banner and the screen area vertically, so a banner that slides
            // in pushes the screen down rather than covering it.
            Column(Modifier.fillMaxSize()) {
                // The banner appears on every screen and depends only on the online flag.
                SyncBanner(uiState.isOnline, Modifier.fillMaxWidth())
                // weight(1f) gives the screen area all the height the banner leaves. With the
                // banner hidden, that is the full height.
                Box(Modifier.weight(1f).fillMaxWidth()) {
                    // Only uiState.screen picks the branch. The on-site roll call reads
                    // System.currentTimeMillis() while composing, so the time it is measured
                    // against changes only when something recomposes. A screen value that matches
                    // no branch throws from composition.
                    when (uiState.screen) {
                        is KioskScreen.Boot -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            // The spinner and the caption are centered as one group in the middle
                            // of the screen area.
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                // No progress value is passed, so the spinner keeps turning until
                                // the state leaves Boot.
                                CircularProgressIndicator()
                                // The caption sits 16 dp below the spinner, in gray.
                                Text("Loading kiosk\u2026", Modifier.padding(top = 16.dp), color = Color.Gray, fontSize = 16.sp)
                            }
                        }
                        is KioskScreen.Pairing -> PairingScreen(uiState.isLoading, uiState.errorMessage, model::pair)
                        // Reconnect reuses the pairing screen with its own wording and a cancel
                        // handler; the entered code goes to reconnect rather than pair.
                        is KioskScreen.Reconnect -> PairingScreen(
                            uiState.isLoading,
                            uiState.errorMessage,
                            model::reconnect,
                            "Reconnect this kiosk",
                            "Generate a new pairing code for this kiosk's device in the portal and enter it here. Visits saved on this kiosk are kept and uploaded.",
                            "Reconnect",
                            { model.navigate(KioskScreen.Welcome.INSTANCE) },
                        )
                        is KioskScreen.Welcome -> WelcomeScreen(
                            uiState.config,
                            { model.navigate(KioskScreen.SignIn.INSTANCE) },
                            { model.navigate(KioskScreen.SignOut.INSTANCE) },
                            { model.setDebugOpen(true) },
                            // The staff button shows only when a staff PIN hash is present.
                            uiState.staffPinHash != null,
                            { model.navigate(KioskScreen.StaffPin.INSTANCE) },
                            uiState.disconnected,
                            { model.navigate(KioskScreen.Reconnect.INSTANCE) },
                        )
                        is KioskScreen.StaffPin -> StaffPinScreen(
                            uiState.isLoading,
                            uiState.errorMessage,
                            model::unlockStaff,
                            { model.navigate(KioskScreen.Welcome.INSTANCE) },
                        )
                        is KioskScreen.OnSite -> OnSiteScreen(
                            RollCall.from(
                                uiState.onSite,
                                uiState.staff.associate { it.id to it.name },
                                uiState.config?.app?.name ?: "Reception",
                                uiState.onSiteFetchedAt,
                                System.currentTimeMillis(),
                            ),
                            { model.navigate(KioskScreen.Welcome.INSTANCE) },
                        )
                        // Missing question or department lists become empty lists.
                        is KioskScreen.SignIn -> SignInScreen(
                            uiState.config?.questions ?: emptyList(),
                            uiState.config?.departments ?: emptyList(),
                            uiState.staff,
                            uiState.isLoading,
                            uiState.errorMessage,
                            { model.navigate(KioskScreen.Welcome.INSTANCE) },
                            model::signIn,
                            { model.navigate(KioskScreen.Welcome.INSTANCE) },
                        )
                        is KioskScreen.SignOut -> SignOutScreen(
                            uiState.config,
                            uiState.onSite.map { it.toActiveVisit(uiState.staff) },
                            uiState.isOnline,
                            uiState.isLoading,
                            uiState.errorMessage,
                            { model.navigate(KioskScreen.Welcome.INSTANCE) },
                            model::signOut,
                            model::signOutByScan,
                            model::signOutLookup,
                            { model.navigate(KioskScreen.Welcome.INSTANCE) },
                        )
                        is KioskScreen.ConfirmationSignIn -> ConfirmationScreen(
                            true,
                            uiState.lastPrintJob,
                            uiState.confirmationMessage,
                            uiState.confirmationSubtitle,
                            uiState.confirmationPrintLine,
                            { model.navigate(KioskScreen.Welcome.INSTANCE) },
                        )
                        is KioskScreen.ConfirmationSignOut -> ConfirmationScreen(
                            false,
                            null,
                            uiState.confirmationMessage,
                            onDone = { model.navigate(KioskScreen.Welcome.INSTANCE) },
                        )
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
            }
            // The printer console is drawn over the screen only while the debug flag is set.
            if (uiState.printerDebugOpen) {
                // The console gets the model itself rather than single callbacks, along with the
                // current log lines and the scanning flag, so it reads these from the same state
                // that draws the screen.
                PrinterDebugConsole(uiState.printerDebugLogs, uiState.printerDebugScanning, model)
            }
        }
    }
}
