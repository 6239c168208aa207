package com.quarolio.kiosk.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

/**
 * Material 3 theme seeded from `kioskColor`: the light color scheme is derived from a single
 * hex seed.
 */
@Composable
fun KioskTheme(
    kioskColor: String = "#0B6E4F",
    content: @Composable () -> Unit,
) {
    // Parse defensively with a fallback — an unparseable hex must not crash.
    val seed = remember(kioskColor) { parseColor(kioskColor) }
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = seed,
            onPrimary = Color.White,
            secondary = seed.copy(alpha = 0.85f),
            onSecondary = Color.White,
            background = Color(0xFFF4F6F8),
            onBackground = Color(0xFF1A1C1E),
            surface = Color.White,
            onSurface = Color(0xFF1A1C1E),
            error = Color(0xFFB3261E),
            onError = Color.White,
        ),
        content = content,
    )
}

/** Parse `#RRGGBB` / `#AARRGGBB` / `#RGB` with a default fallback (never throws). */
fun parseColor(hex: String, default: Color = Color(0xFF0B6E4F)): Color {
    val h = hex.trim().removePrefix("#")
    return try {
        // Whitespace and one leading '#' are optional. Any other length, including empty, gets the
        // default.
        when (h.length) {
            // Android's parser takes only 6 or 8 digits, so #RGB is widened by doubling each
            // digit: "0B6" becomes "#00BB66".
            3 -> Color(android.graphics.Color.parseColor("#${h[0]}${h[0]}${h[1]}${h[1]}${h[2]}${h[2]}"))
            6 -> Color(android.graphics.Color.parseColor("#$h"))
            8 -> Color(android.graphics.Color.parseColor("#$h"))
            else -> default
        }
    } catch (e: Exception) {
        // Non-hex digits make the platform parser throw, so they yield the default instead.
        default
    }
}
