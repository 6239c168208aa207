/*
 * Shows everyone currently on site as a full-screen list, with a header holding the visitor count
 * and print and lock buttons, warning banners under it, and one card per RollCall row. Every
 * pointer event on the screen updates lastTouch, which restarts a LaunchedEffect whose two-minute
 * delay calls onLock if it is allowed to finish. The print button writes the roll call as a PDF
 * into the cache directory and passes it to the system PrintManager. Any failure there is caught
 * into printError, which is then shown as a banner. The printer icon is built lazily from vector
 * path data.
 */
package com.quarolio.kiosk.ui.onsite

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * The roll call: everyone on site right now. Print it, or lock it away. Auto-locks when idle.
 */
@Composable
fun OnSiteScreen(call: RollCall, onLock: () -> Unit) {
    // The Context is captured here so the print click handler can reach the cache directory and
    // the print system service.
    val ctx = LocalContext.current
    // Any finger on the screen restarts the idle-lock clock.
    var lastTouch by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // A null value means no print banner is shown. A failure sets the message, and the next print
    // that starts cleanly clears it.
    var printError by remember { mutableStateOf<String?>(null) }
    // The formatter is remembered, so one 24-hour formatter serves both the header and every row.
    // For example, a quarter past two in the afternoon prints as "14:15".
    val clock = remember { SimpleDateFormat("HH:mm", Locale.UK) }

    // Two minutes without a touch locks the screen.
    LaunchedEffect(lastTouch) {
        // The effect is keyed on lastTouch, so each new touch cancels this coroutine mid-delay and
        // starts a fresh one. onLock therefore runs only after 120,000 ms with no touch. Leaving
        // the composition also cancels the coroutine.
        delay(120_000L)
        onLock()
    }

    Column(
            modifier = Modifier.fillMaxSize()
                    .background(MaterialTheme.colorScheme.background)
                    .pointerInput(Unit) {
                        // pointerInput(Unit) keeps one handler for the screen's whole lifetime.
                        // The handler only observes events and does not consume them, so the
                        // buttons and the list scrolling still receive them.
                        awaitPointerEventScope {
                            // The loop never exits; it suspends between events and ends only when
                            // the modifier is removed.
                            while (true) {
                                awaitPointerEvent()
                                // Presses, moves and releases all refresh the timestamp, so
                                // scrolling the list also keeps the screen awake.
                                lastTouch = System.currentTimeMillis()
                            }
                        }
                    }
                    .padding(24.dp)
    ) {
        // Header strip: title and visitor count on the left, print and lock actions on the right.
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                Text("On site now", fontSize = 28.sp, fontWeight = FontWeight.Bold)
                // serverListAt is nullable epoch milliseconds. When it is null the suffix is empty
                // and the line shows only the count.
                val serverTime = call.serverListAt?.let { " · server list from ${clock.format(Date(it))}" } ?: ""
                // The plural is chosen from the row count: 1 row gives "1 visitor", while 0 rows
                // give "0 visitors" and 3 rows give "3 visitors".
                Text("${call.rows.size} visitor${if (call.rows.size == 1) "" else "s"}$serverTime", color = Color.Gray)
            }
            // printError is cleared only after printRollCall returns. Any throwable from writing
            // the file or starting the print job lands in the catch block and is shown as a
            // banner.
            Button(
                    onClick = { try { printRollCall(ctx, call); printError = null } catch (t: Throwable) { printError = "Couldn't start printing: ${t.message}" } },
                    modifier = Modifier.height(56.dp),
                    shape = RoundedCornerShape(20.dp)
            ) { PrintRollCallContent(modifier = Modifier,) }
            Spacer(Modifier.width(12.dp))
            // The exit.
            OutlinedButton(onClick = onLock, modifier = Modifier.height(56.dp), shape = RoundedCornerShape(20.dp)) { LockContent() }
        }

        // Banners under the header: the roll call's own warning and any print failure.
        listOfNotNull(call.warning, printError).forEach {
            // The roll call's warning is listed before the print error, and both can show at once.
            Text(it, modifier = Modifier.padding(top = 12.dp), color = MaterialTheme.colorScheme.error)
        }

        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // This adds a placeholder item when the list is empty. items below then adds nothing,
            // so the placeholder is the list's only entry.
            if (call.rows.isEmpty()) item {
                NoVisitorsContent()
            }
            items(items = call.rows) { row ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .border(1.dp, Color(0xFFE2E8F0), RoundedCornerShape(14.dp))
                    .background(Color.White)
                    .padding(horizontal = 18.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Row content: who is here + when they arrived.
                Column(Modifier.weight(1f)) {
                    Text(row.visitorName, fontSize = 18.sp, fontWeight = FontWeight.Medium)
                    // Company and host are joined only when present. With only a host the text is
                    // "visiting " plus the host. With neither, who is empty and the grey line is
                    // skipped.
                    val who = listOfNotNull(row.visitorCompany, row.host?.let { "visiting $it" }).joinToString(" · ")
                    if (who.isNotEmpty()) Text(who, color = Color.Gray)
                }
                // Marks sign-ins that are not on the server's list.
                if (row.notOnServer) Text("This kiosk only", modifier = Modifier.padding(end = 0.dp), color = Color(0xFFB54708), fontSize = 13.sp)
                    // The arrival time is not under the if, so every row shows it, after the badge
                    // when there is one.
                    Text(clock.format(Date(row.signedInAt)), fontSize = 16.sp)
                }
            }
        }
    }
}

/**
 * Renders the printable PDF to a cache file and hands it to the system print dialog.
 */
private fun printRollCall(ctx: Context, call: RollCall) {
    // A fixed file name means each print overwrites the previous PDF instead of piling up files in
    // the cache.
    val file = File(ctx.cacheDir, "roll-call.pdf")
    // use closes the stream before PrintManager is given the file, so the PDF is fully written
    // first. Write errors propagate to the button's catch.
    FileOutputStream(file).use { out -> writeRollCallPdf(call, out) }
    // Only A4 media is requested; the print dialog settles every other attribute.
    val attrs = PrintAttributes.Builder()
        .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
        .build()
    (ctx.getSystemService(Context.PRINT_SERVICE) as PrintManager)
        .print("Roll call", PdfFileAdapter(file), attrs)
}

/** Print button content: the print icon and its label. */
@Composable
private fun PrintRollCallContent(modifier: Modifier = Modifier) {
    // The caller's modifier is applied to this Row; the icon and the label sit 8 dp apart.
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Icon(Print, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("Print roll call", fontSize = 16.sp)
    }
}

/** Lock button content: the lock icon and its label. */
@Composable
private fun LockContent() {
    // There is no Row here, so the icon and label are laid out by the OutlinedButton's own content
    // row. The icon is decorative because the label follows it.
    Icon(Icons.Filled.Lock, contentDescription = null)
    Spacer(Modifier.width(8.dp))
    Text("Lock", fontSize = 16.sp)
}

/** Placeholder shown in place of the list when nobody is signed in. */
@Composable
private fun NoVisitorsContent() {
    // Padding keeps the message clear of the list edges when it is the list's only item.
    Text("No visitors are signed in.", modifier = Modifier.padding(32.dp), color = Color.Gray)
}

// Filled.Print, which material-icons-core lacks; built on first use.
private val Print: ImageVector by lazy {
    // materialIcon provides the standard 24 by 24 icon size and viewport, and every coordinate
    // below is in that space. The lazy delegate builds the vector once, on first use, and reuses
    // it afterwards.
    materialIcon(name = "Filled.Print") {
        materialPath {
                moveTo(19.0f, 8.0f)
                lineTo(5.0f, 8.0f)
                curveToRelative(-1.66f, 0.0f, -3.0f, 1.34f, -3.0f, 3.0f)
                verticalLineToRelative(6.0f)
                horizontalLineToRelative(4.0f)
                verticalLineToRelative(4.0f)
                horizontalLineToRelative(12.0f)
                verticalLineToRelative(-4.0f)
                horizontalLineToRelative(4.0f)
                verticalLineToRelative(-6.0f)
                curveToRelative(0.0f, -1.66f, -1.34f, -3.0f, -3.0f, -3.0f)
                close()
                // Each moveTo starts a new subpath, and the matching close() ends it.
                moveTo(16.0f, 19.0f)
                lineTo(8.0f, 19.0f)
                verticalLineToRelative(-5.0f)
                horizontalLineToRelative(8.0f)
                verticalLineToRelative(5.0f)
                close()
                moveTo(19.0f, 12.0f)
                curveToRelative(-0.55f, 0.0f, -1.0f, -0.45f, -1.0f, -1.0f)
                reflectiveCurveToRelative(0.45f, -1.0f, 1.0f, -1.0f)
                reflectiveCurveToRelative(1.0f, 0.45f, 1.0f, 1.0f)
                reflectiveCurveToRelative(-0.45f, 1.0f, -1.0f, 1.0f)
                close()
                moveTo(18.0f, 3.0f)
                lineTo(6.0f, 3.0f)
                verticalLineToRelative(4.0f)
                horizontalLineToRelative(12.0f)
                lineTo(18.0f, 3.0f)
                close()
        }
    }
}
