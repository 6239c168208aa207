/*
 * Shows a full-screen dialog with a scrolling monospace log pane, a Rescan button, an address
 * field and a Test button. The caller supplies the log lines and the scanning flag. The composable
 * itself holds only the typed address and the scroll position. Every user action goes through one
 * of four private helpers that call KioskViewModel, so closing and testing change nothing locally
 * and only take effect through the model. New log entries reach the screen only when the caller
 * recomposes this with a longer list.
 */
package com.quarolio.kiosk.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.quarolio.kiosk.ui.state.KioskViewModel

// Printer console overlay — on-screen log of discovery + printer tests.

@Composable
fun PrinterDebugConsole(
    logs: List<String>,
    scanning: Boolean,
    model: KioskViewModel,
) {
    // The typed address lives only in this composition. It is kept across recompositions, is never
    // cleared after a test, and is passed to testPrinter exactly as typed, with no trimming or
    // validation.
    var ipText by remember { mutableStateOf("") }
    // One scroll state is shared by the effect below and the verticalScroll on the log text. The
    // effect is keyed on the list's size, so going from 3 to 4 lines scrolls to the bottom, but
    // swapping in a different list of the same length does not.
    val scroll = rememberScrollState()
    // Keep the newest log line in view
    LaunchedEffect(logs.size) { scroll.animateScrollTo(scroll.maxValue) }

    // The dialog is not held to the platform's default dialog width, so the Surface's fillMaxSize
    // covers the window except for the 16dp outer padding.
    Dialog(
        onDismissRequest = { hideDebugPanel(model) },
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        // Root panel — dark console window
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            shape = RoundedCornerShape(16.dp),
            color = Color(0xFF111827),
        ) {
            // This column fills the panel, so the weighted log text gets whatever height the
            // header, both spacers and the controls row leave over.
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(16.dp),
            ) {
                // SpaceBetween pins the title block to the left edge and the Close button to the
                // right.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column {
                        Text(
                            text = "Printer console",
                            color = Color.White,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Text(
                            text = "Discovery + connectivity tests from this tablet",
                            color = Color.White.copy(alpha = 0.7f),
                            fontSize = 13.sp,
                        )
                    }
                    // Close and the dialog's dismiss request go through separate helpers, but both
                    // call setDebugOpen(false), so they end the same way.
                    TextButton(onClick = { closeDebugPanel(model) }) { Text("Close") }
                }

                Spacer(Modifier.height(12.dp))

                // An empty list joins to "" and shows the placeholder. Lines that are all blank,
                // such as ["", " "], join to "\n ", which is also blank and also shows the
                // placeholder.
                val logText = logs.joinToString("\n").ifBlank { "No logs yet…" }
                // The background and padding are applied before verticalScroll, so the dark box
                // and its inset stay fixed while only the text moves inside them.
                Text(
                    text = logText,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .background(Color(0xFF0B1220), RoundedCornerShape(12.dp))
                        .padding(12.dp)
                        .verticalScroll(scroll),
                    color = Color(0xFFD1FAE5),
                    fontSize = 12.sp,
                    fontFamily = FontFamily.Monospace,
                    style = TextStyle(lineHeight = 16.sp),
                )

                Spacer(Modifier.height(12.dp))

                // Re-scan button and manual IP test — tests a known address
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Re-scan button — reruns discovery
                    Button(onClick = { startManualRescan(model) }, enabled = !scanning) {
                        // While scanning is true the Rescan button is disabled and shows a
                        // spinner, so this console cannot start a second discovery run until
                        // scanning goes false again.
                        if (scanning) {
                            // A fixed 18dp square keeps the spinner small enough to sit beside the
                            // label inside the button.
                            CircularProgressIndicator(
                                Modifier
                                    .height(18.dp)
                                    .width(18.dp),
                                color = Color.White,
                                strokeWidth = 2.dp,
                            )
                            Spacer(Modifier.width(8.dp))
                        }
                        // The label follows the same flag as enabled, so a disabled button always
                        // reads "Scanning…".
                        Text(if (scanning) "Scanning…" else "Rescan")
                    }

                    // weight(1f) gives the field all the row width left after the Rescan and Test
                    // buttons. singleLine keeps a typed Enter from adding a second line.
                    BasicTextField(
                        value = ipText,
                        onValueChange = { ipText = it },
                        modifier = Modifier
                            .weight(1f)
                            .background(Color(0xFF1F2937), RoundedCornerShape(10.dp))
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                        textStyle = TextStyle(color = Color.White, fontSize = 16.sp),
                        singleLine = true,
                        decorationBox = { innerTextField ->
                            if (ipText.isEmpty()) {
                                // The hint appears only while the field is completely empty. A
                                // single typed space hides it.
                                Text(
                                    "Printer IP (e.g. 192.168.1.50)",
                                    color = Color.White.copy(alpha = 0.5f),
                                )
                            }
                            innerTextField()
                        },
                    )

                    // Test has no enabled condition, so it works while scanning and also with an
                    // empty field, in which case "" goes to testPrinter.
                    Button(
                        onClick = { testPrinterAddress(model, ipText) },
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
                    ) { Text("Test") }
                }
            }
        }
    }
}

private fun hideDebugPanel(model: KioskViewModel) {
    model.setDebugOpen(false)
}

private fun closeDebugPanel(model: KioskViewModel) {
    model.setDebugOpen(false)
}

private fun startManualRescan(model: KioskViewModel) {
    // The view model receives the fixed reason string "manual rescan" along with the discovery
    // request.
    model.runDiscovery("manual rescan")
}

private fun testPrinterAddress(model: KioskViewModel, ip: String) {
    // The raw field text is forwarded unchanged. Any parsing or error reporting for it happens
    // inside testPrinter.
    model.testPrinter(ip)
}
