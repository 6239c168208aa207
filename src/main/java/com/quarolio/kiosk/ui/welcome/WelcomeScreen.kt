/*
 * Lays out the kiosk's idle screen as a centred column and forwards every tap to a callback, so
 * the screen keeps no state of its own. What it shows depends only on config, staffEnabled and
 * disconnected. Sign In and Sign Out are always shown, while the staff button and the reconnect
 * notice are added below them only when their flags are true. The title's empty onClick alongside
 * onLongClick means only a long press does anything. Two filled icons are built here as vector
 * paths and held in lazy properties, so each is built once and reused by every composition.
 */
package com.quarolio.kiosk.ui.welcome

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quarolio.kiosk.data.models.AppConfig

/**
 * The idle screen: Sign In and Sign Out for visitors, the staff roll call when a staff PIN is
 * configured, and Reconnect once the portal has rejected this kiosk. A long press on the title
 * opens the printer debug console.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun WelcomeScreen(
    config: AppConfig?,
    onSignIn: () -> Unit,
    onSignOut: () -> Unit,
    onOpenPrinterDebug: () -> Unit,
    staffEnabled: Boolean,
    onStaff: () -> Unit,
    disconnected: Boolean,
    onReconnect: () -> Unit,
) {
    // Arrangement.Center with fillMaxSize keeps the whole group centred vertically as the optional
    // staff and reconnect rows come and go.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The organisation's name from the branding, when the config has one.
        Text(
            config?.app?.name?.let { "Welcome to $it" } ?: "Welcome",
            modifier = Modifier.combinedClickable(onClick = {}, onLongClick = onOpenPrinterDebug),
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 40.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            "Please sign in or out here",
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.65f),
            fontSize = 20.sp,
        )
        Spacer(Modifier.height(40.dp))
        // fillMaxWidth(0.5f) makes each main button half of the column's width inside its 32 dp
        // padding. On a 1280 dp wide window that is (1280 − 64) / 2 = 608 dp.
        Button(
            onClick = onSignIn,
            modifier = Modifier.fillMaxWidth(0.5f).height(88.dp),
            shape = RoundedCornerShape(24.dp),
        ) {
            // contentDescription is null because the text beside the icon already labels the
            // button.
            Icon(PersonAdd, contentDescription = null, modifier = Modifier.size(28.dp))
            // Inside the Button's row, this Spacer's size gives the horizontal gap between icon
            // and label.
            Spacer(Modifier.size(12.dp))
            Text("Sign In", fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(20.dp))
        // Same width, height and shape as Sign In; only the button style differs.
        OutlinedButton(
            onClick = onSignOut,
            modifier = Modifier.fillMaxWidth(0.5f).height(88.dp),
            shape = RoundedCornerShape(24.dp),
        ) {
            // The AutoMirrored icon is flipped in right-to-left layouts, so its arrow follows the
            // reading direction.
            Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = null, modifier = Modifier.size(28.dp))
            Spacer(Modifier.size(12.dp))
            Text("Sign Out", fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
        }
        // Staff see who is on site behind the PIN, so the button shows only when a PIN is set.
        if (staffEnabled) {
            // The Spacer sits inside the condition, so no gap is left when the staff button is
            // hidden.
            Spacer(Modifier.height(32.dp))
            TextButton(onClick = onStaff) {
                Icon(Badge, contentDescription = null, modifier = Modifier.size(20.dp))
                Spacer(Modifier.size(8.dp))
                Text("Staff: who's on site", fontSize = 16.sp)
            }
        }
        // Shown together with the normal buttons rather than in place of them, so Sign In and Sign
        // Out stay on screen while disconnected.
        if (disconnected) {
            Spacer(Modifier.height(24.dp))
            Text(
                "This kiosk is no longer connected to the portal. Visits are kept on the kiosk.",
                color = MaterialTheme.colorScheme.error,
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(8.dp))
            // This screen only reports the tap. Clearing disconnected is left to the caller.
            OutlinedButton(onClick = onReconnect) {
                Text("Reconnect", fontSize = 15.sp)
            }
        }
    }
}

// Filled.PersonAdd and Filled.Badge, which material-icons-core lacks; built on first use.
private val PersonAdd: ImageVector by lazy {
    // materialIcon sets up the standard 24 by 24 viewport, so the coordinates below are in that
    // grid. materialPath fills the path with one solid colour, which Icon then tints.
    materialIcon(name = "Filled.PersonAdd") {
        materialPath {
                moveTo(15.0f, 12.0f)
                curveToRelative(2.21f, 0.0f, 4.0f, -1.79f, 4.0f, -4.0f)
                // Each reflectiveCurveToRelative mirrors the previous control point, so these
                // three calls continue the curve begun just above without restating its control
                // points.
                reflectiveCurveToRelative(-1.79f, -4.0f, -4.0f, -4.0f)
                reflectiveCurveToRelative(-4.0f, 1.79f, -4.0f, 4.0f)
                reflectiveCurveToRelative(1.79f, 4.0f, 4.0f, 4.0f)
                close()
                // Each moveTo starts a new subpath and each close ends one. The subpaths are all
                // filled as part of the same path.
                moveTo(6.0f, 10.0f)
                lineTo(6.0f, 7.0f)
                lineTo(4.0f, 7.0f)
                verticalLineToRelative(3.0f)
                lineTo(1.0f, 10.0f)
                verticalLineToRelative(2.0f)
                horizontalLineToRelative(3.0f)
                verticalLineToRelative(3.0f)
                horizontalLineToRelative(2.0f)
                verticalLineToRelative(-3.0f)
                horizontalLineToRelative(3.0f)
                verticalLineToRelative(-2.0f)
                lineTo(6.0f, 10.0f)
                close()
                moveTo(15.0f, 14.0f)
                curveToRelative(-2.67f, 0.0f, -8.0f, 1.34f, -8.0f, 4.0f)
                verticalLineToRelative(2.0f)
                horizontalLineToRelative(16.0f)
                verticalLineToRelative(-2.0f)
                curveToRelative(0.0f, -2.66f, -5.33f, -4.0f, -8.0f, -4.0f)
                close()
        }
    }
}

/**
 * Built the same way as PersonAdd. Because the property is lazy, it is only built once the staff
 * button is first composed.
 */
private val Badge: ImageVector by lazy {
    materialIcon(name = "Filled.Badge") {
        materialPath {
                moveTo(20.0f, 7.0f)
                horizontalLineToRelative(-5.0f)
                verticalLineTo(4.0f)
                curveToRelative(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                horizontalLineToRelative(-2.0f)
                // The absolute commands (curveTo, verticalLineTo, horizontalLineTo) take grid
                // positions, while the Relative ones take offsets from where the previous command
                // ended. Reordering or removing a line therefore shifts everything drawn after it.
                curveTo(9.9f, 2.0f, 9.0f, 2.9f, 9.0f, 4.0f)
                verticalLineToRelative(3.0f)
                horizontalLineTo(4.0f)
                curveTo(2.9f, 7.0f, 2.0f, 7.9f, 2.0f, 9.0f)
                verticalLineToRelative(11.0f)
                curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                horizontalLineToRelative(16.0f)
                curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                verticalLineTo(9.0f)
                curveTo(22.0f, 7.9f, 21.1f, 7.0f, 20.0f, 7.0f)
                close()
                moveTo(9.0f, 12.0f)
                curveToRelative(0.83f, 0.0f, 1.5f, 0.67f, 1.5f, 1.5f)
                reflectiveCurveTo(9.83f, 15.0f, 9.0f, 15.0f)
                reflectiveCurveToRelative(-1.5f, -0.67f, -1.5f, -1.5f)
                reflectiveCurveTo(8.17f, 12.0f, 9.0f, 12.0f)
                close()
                moveTo(12.0f, 18.0f)
                horizontalLineTo(6.0f)
                verticalLineToRelative(-0.75f)
                curveToRelative(0.0f, -1.0f, 2.0f, -1.5f, 3.0f, -1.5f)
                reflectiveCurveToRelative(3.0f, 0.5f, 3.0f, 1.5f)
                verticalLineTo(18.0f)
                close()
                moveTo(13.0f, 9.0f)
                horizontalLineToRelative(-2.0f)
                verticalLineTo(4.0f)
                horizontalLineToRelative(2.0f)
                verticalLineTo(9.0f)
                close()
                moveTo(18.0f, 16.5f)
                horizontalLineToRelative(-4.0f)
                verticalLineTo(15.0f)
                horizontalLineToRelative(4.0f)
                verticalLineTo(16.5f)
                close()
                moveTo(18.0f, 13.5f)
                horizontalLineToRelative(-4.0f)
                verticalLineTo(12.0f)
                horizontalLineToRelative(4.0f)
                verticalLineTo(13.5f)
                close()
        }
    }
}
