package com.quarolio.kiosk.ui.pairing

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quarolio.kiosk.ui.components.NumberPad

/**
 * Six-digit pairing code entry on a number pad. Pairing and Reconnect both use it; Reconnect passes
 * its own wording and an [onBack] handler, which shows the Back button.
 */
@Composable
fun PairingScreen(
    isLoading: Boolean,
    status: String?,
    onSubmit: (String) -> Unit,
    title: String = "Pair this kiosk",
    subtitle: String = "Enter the 6-digit code from the portal",
    buttonLabel: String = "Pair",
    onBack: (() -> Unit)? = null,
) {
    // Typed digits live in remembered state, so they survive recomposition.
    var code by remember { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, color = MaterialTheme.colorScheme.onBackground, fontSize = 32.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Text(
            subtitle,
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.65f),
            fontSize = 18.sp,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(28.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally)) {
            // One box per code digit, empty while the digit is not entered yet.
            for (index in 0 until 6) {
                Box(
                    modifier = Modifier
                        .size(56.dp, 68.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(Color.White),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(code.getOrNull(index)?.toString() ?: "", fontSize = 28.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        // Status appears only when non-null and not blank.
        if (status != null && !status.isBlank()) {
            Spacer(Modifier.height(16.dp))
            Text(status, color = MaterialTheme.colorScheme.error, fontSize = 16.sp, textAlign = TextAlign.Center)
        }
        Spacer(Modifier.height(20.dp))
        NumberPad(
            // Appends only digits, and only while fewer than six are stored.
            { digit -> if (code.length < 6 && digit.isDigit()) code += digit },
            { if (code.length > 0) code = code.dropLast(1) },
            { code = "" },
            Modifier.fillMaxWidth(0.45f).width(360.dp),
        )
        Spacer(Modifier.height(16.dp))
        // Submitting needs a full six-digit code and no pairing in progress; the click itself
        // submits whatever is stored.
        Button(
            onClick = { onSubmit(code) },
            modifier = Modifier.height(64.dp).fillMaxWidth(0.45f),
            enabled = code.length == 6 && !isLoading,
            shape = RoundedCornerShape(20.dp),
        ) {
            if (isLoading) {
                CircularProgressIndicator(Modifier.size(24.dp), color = Color.White, strokeWidth = 2.dp)
                Spacer(Modifier.width(12.dp))
            }
            Text(if (isLoading) "Pairing\u2026" else buttonLabel, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        }
        if (onBack != null) {
            Spacer(Modifier.height(8.dp))
            // Disabled while pairing is in progress, like the submit button.
            TextButton(onClick = onBack, enabled = !isLoading) {
                Text("Back", fontSize = 18.sp)
            }
        }
    }
}
