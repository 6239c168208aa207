/*
 * Shows a full-screen confirmation after a visitor signs in or out, then hands control back
 * through onDone, either from the Done button or after an eight-second timer. The headline,
 * subtitle and footer are each resolved on every composition. Each takes the caller's override
 * first and otherwise falls back to copy chosen by signedIn and, for the footer, by the print
 * summary's status. The screen keeps no state of its own, so leaving it is entirely up to onDone.
 */
package com.quarolio.kiosk.ui.confirmation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quarolio.kiosk.data.models.PrintJobSummary

import kotlinx.coroutines.delay

/**
 * The confirmation shown after a sign-in or a sign-out. [summary] is null when there is no print
 * result. [onDone] is called after eight seconds on its own, or from the button.
 */
@Composable
fun ConfirmationScreen(
    signedIn: Boolean,
    summary: PrintJobSummary?,
    // When given, these replace the default copy below.
    title: String?,
    subtitle: String? = null,
    footer: String? = null,
    onDone: () -> Unit,
) {
    // Keyed on Unit, the timer starts once when the screen enters composition and is not restarted
    // by recomposition. Leaving composition cancels it, and the delayed call uses the onDone
    // captured at that first composition.
    LaunchedEffect(Unit) {
        delay(8_000L)
        onDone()
    }

    val headline = title ?: if (signedIn) "You're signed in!" else "You're signed out!"
    val resolvedSubtitle = subtitle ?: if (signedIn) "Please take a seat." else "Thank you for visiting. Have a great day!"
    // An explicit footer always wins. Otherwise a sign-out shows no footer, and so does a sign-in
    // without a summary. A sign-in shows the failure line when status matches FAILED in any case,
    // so "failed" counts, and the printing line for every other status.
    val resolvedFooter = footer
        ?: if (!signedIn) null
        else when {
            summary == null -> null
            summary.status.equals("FAILED", ignoreCase = true) -> "Badge printing failed — please see reception."
            else -> "Your visitor badge is printing."
        }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A 96 dp disc in the primary colour with the 48 dp tick centred in it, which leaves 24 dp
        // of disc on each side.
        Box(
            modifier = Modifier
                .size(96.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.primary),
            contentAlignment = Alignment.Center,
        ) {
            // With no content description, accessibility services pass over the icon and read the
            // text below instead.
            Icon(
                imageVector = Icons.Filled.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = Color.White,
            )
        }
        Spacer(modifier = Modifier.height(28.dp))
        Text(
            text = headline,
            fontSize = 34.sp,
            fontWeight = FontWeight.Black,
            textAlign = TextAlign.Center,
        )
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            text = resolvedSubtitle,
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.65f),
            fontSize = 20.sp,
            textAlign = TextAlign.Center,
        )

        // The spacer sits inside the check, so no gap is left above the button when there is no
        // footer.
        if (resolvedFooter != null) {
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = resolvedFooter,
                color = MaterialTheme.colorScheme.primary,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
        }

        Spacer(modifier = Modifier.height(32.dp))
        Button(
            onClick = onDone,
            modifier = Modifier
                .height(64.dp)
                .padding(horizontal = 24.dp),
            shape = RoundedCornerShape(24.dp),
        ) {
            Text(text = "Done")
        }
    }
}
