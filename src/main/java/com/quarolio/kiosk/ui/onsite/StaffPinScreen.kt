/*
 * Collects a staff PIN of 4 to 8 digits on an on-screen keypad and passes it to onSubmit. The
 * caller verifies the PIN and reports back through checking and errorMessage. The entered PIN
 * lives only in local state. Two effects are keyed on state: one wipes the PIN when a new error
 * arrives, and the other restarts a 60 s back-out timer whenever the PIN string changes. While
 * checking is true, every keypad key and the unlock button are disabled.
 */
package com.quarolio.kiosk.ui.onsite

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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/**
 * Full-screen numeric PIN pad for staff access. Shows "Checking…" on the unlock button while
 * [checking] is set, shows [errorMessage] under the dots, and calls [onBack] once the PIN has
 * not changed for 60 s.
 */
@Composable
fun StaffPinScreen(
  checking: Boolean,
  errorMessage: String?,
  onSubmit: (pin: String) -> Unit,
  onBack: () -> Unit,
) {
  // Starts empty, so Unlock begins disabled. remember keeps the value across recompositions, but
  // it resets if the screen leaves composition.
  var pin by remember { mutableStateOf("") }

  // Clear the entered PIN whenever an error message is shown.
  LaunchedEffect(errorMessage) {
    // The effect reruns only when errorMessage changes. If the same text is reported twice in a
    // row, with no null in between, digits typed after the first report are not wiped. A change to
    // null does nothing.
    if (errorMessage != null) pin = ""
  }
  // 60 s idle timeout — restarts whenever the PIN changes.
  LaunchedEffect(pin) {
    // The timer also starts on first display, so an untouched screen backs out after 60 s. It
    // keeps running while checking. Wiping the PIN after an error restarts it. A key press that
    // leaves pin unchanged does not restart it, such as Clear on an empty PIN or a digit at 8
    // digits.
    delay(60_000L)
    onBack()
  }

  // chunked(3) turns these 12 labels into 4 rows of 3. Digit labels are appended to pin as-is.
  val keys = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "Clear", "0", "⌫")

  Column(
    modifier = Modifier
      .fillMaxSize()
      .background(MaterialTheme.colorScheme.background)
      .padding(24.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    Row(
      modifier = Modifier.fillMaxWidth(),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
      }
      Text("Staff access", fontSize = 28.sp, fontWeight = FontWeight.Bold)
    }
    Spacer(Modifier.height(32.dp))
    Text("Enter the staff PIN", fontSize = 20.sp)
    Spacer(Modifier.height(16.dp))

    // Dots tracking the entered length (floor of 4 so the layout is stable when empty).
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally)) {
      // For example, "12" draws 4 dots with 2 filled, and "123456" draws 6, all filled. MAX_PIN
      // caps this at 8.
      repeat(maxOf(4, pin.length)) { i ->
        Box(
          modifier = Modifier
            .size(18.dp)
            .clip(CircleShape)
            .background(
              if (i < pin.length) MaterialTheme.colorScheme.primary
              else MaterialTheme.colorScheme.onBackground.copy(alpha = 0.15f),
            ),
        )
      }
    }
    // When there is no error, an empty string is shown in a fixed 40 dp slot, so the keypad does
    // not shift when an error appears.
    Text(
      errorMessage.orEmpty(),
      modifier = Modifier.padding(vertical = 12.dp).height(40.dp),
      color = MaterialTheme.colorScheme.error,
      textAlign = TextAlign.Center,
    )
    keys.chunked(3).forEach { row ->
      Row(
        modifier = Modifier.padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
      ) {
        row.forEach { key ->
          OutlinedButton(
            onClick = {
              pin = when {
                // Clear and backspace are checked before the length cap, so they still work at 8
                // digits. Backspace on an empty PIN leaves it empty.
                key == "Clear" -> ""
                key == "⌫" -> pin.dropLast(1)
                pin.length < MAX_PIN -> pin + key
                else -> pin
              }
            },
            modifier = Modifier.width(110.dp).height(72.dp),
            enabled = !checking,
            shape = RoundedCornerShape(20.dp),
          ) { Text(key, fontSize = if (key.length == 1) 26.sp else 16.sp) }
        }
      }
    }
    Spacer(Modifier.height(16.dp))
    // The PIN is not cleared on submit. It stays until an error arrives or the user clears it.
    Button(
      onClick = { onSubmit(pin) },
      modifier = Modifier.width(362.dp).height(64.dp),
      enabled = pin.length >= 4 && !checking,
      shape = RoundedCornerShape(24.dp),
    ) {
      Text(if (checking) "Checking…" else "Unlock", fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
    }
  }
}

/**
 * The minimum of 4 is hard-coded separately, in the dot count and in the Unlock enable check.
 */
private const val MAX_PIN = 8
