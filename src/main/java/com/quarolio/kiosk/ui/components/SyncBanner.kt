/*
 * Shows a full-width amber strip with a crossed-out cloud icon and white text while the kiosk is
 * offline. SyncBanner drives the strip from the online flag alone, and CloudOff supplies its icon
 * as a vector built from three outlines. Once the strip is hidden and its exit animation has
 * ended, it takes no space in its parent's layout.
 */
package com.quarolio.kiosk.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Amber "No internet connection" strip that slides in from the top while the kiosk is offline.
 * [online]: the banner shows when it is false.
 */
@Composable
fun SyncBanner(online: Boolean, modifier: Modifier = Modifier) {
    // The strip is shown when online is false. Sliding and fading run together in each direction,
    // and a flip of the flag during an animation reverses it from where it is. When the exit
    // finishes, the content leaves composition, so a parent column gives the strip's height back
    // to what follows it.
    AnimatedVisibility(
        visible = !online,
        modifier = modifier,
        enter = slideInVertically() + fadeIn(),
        exit = slideOutVertically() + fadeOut(),
    ) {
        // background comes before padding in the chain, so the amber fills the padded area as
        // well. Without the full-width fill, the centered icon and text would sit on a strip only
        // as wide as they are.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFFF59E0B))
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // One color tints the icon and colors the text.
            Icon(CloudOff, contentDescription = null, tint = Color.White)
            // The start padding keeps an 8 dp gap between the icon and the text. White on amber
            // matches the icon tint.
            Text(
                "No internet connection",
                modifier = Modifier.padding(start = 8.dp),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

// Filled.CloudOff, which material-icons-core lacks; built on first use.
private val CloudOff: ImageVector by lazy {
    // materialIcon sets up the standard 24 by 24 viewport, so every coordinate below lies in that
    // square.
    materialIcon(name = "Filled.CloudOff") {
        // The path is filled in materialPath's default colour, but Icon's white tint replaces that
        // colour when the icon is drawn.
        materialPath {
                // The first outline is the upper-right part of the cloud. It runs from (19.35,
                // 10.04) over the top at (12, 4) and down the right side to about (21.89, 19.07),
                // and it leaves a gap near (9.45, 6.63) where the slash passes.
                moveTo(19.35f, 10.04f)
                curveTo(18.67f, 6.59f, 15.64f, 4.0f, 12.0f, 4.0f)
                curveToRelative(-1.48f, 0.0f, -2.85f, 0.43f, -4.01f, 1.17f)
                lineToRelative(1.46f, 1.46f)
                curveTo(10.21f, 6.23f, 11.08f, 6.0f, 12.0f, 6.0f)
                curveToRelative(3.04f, 0.0f, 5.5f, 2.46f, 5.5f, 5.5f)
                verticalLineToRelative(0.5f)
                horizontalLineTo(19.0f)
                curveToRelative(1.66f, 0.0f, 3.0f, 1.34f, 3.0f, 3.0f)
                curveToRelative(0.0f, 1.13f, -0.64f, 2.11f, -1.56f, 2.62f)
                lineToRelative(1.45f, 1.45f)
                curveTo(23.16f, 18.16f, 24.0f, 16.68f, 24.0f, 15.0f)
                curveToRelative(0.0f, -2.64f, -2.05f, -4.78f, -4.65f, -4.96f)
                close()
                // The second outline joins the lower-left body of the cloud with the slash, which
                // runs from the corner at (4.27, 4) and (3, 5.27) down to (19.73, 22) and (21,
                // 20.73).
                moveTo(3.0f, 5.27f)
                lineToRelative(2.75f, 2.74f)
                curveTo(2.56f, 8.15f, 0.0f, 10.77f, 0.0f, 14.0f)
                curveToRelative(0.0f, 3.31f, 2.69f, 6.0f, 6.0f, 6.0f)
                horizontalLineToRelative(11.73f)
                lineToRelative(2.0f, 2.0f)
                lineTo(21.0f, 20.73f)
                lineTo(4.27f, 4.0f)
                lineTo(3.0f, 5.27f)
                close()
                // The third outline traces the inner edge of that lower-left body. It goes from
                // (7.73, 10) along the slash to (15.73, 18), then left to (6, 18) and round the
                // two half circles back to (6, 10).
                moveTo(7.73f, 10.0f)
                lineToRelative(8.0f, 8.0f)
                horizontalLineTo(6.0f)
                curveToRelative(-2.21f, 0.0f, -4.0f, -1.79f, -4.0f, -4.0f)
                reflectiveCurveToRelative(1.79f, -4.0f, 4.0f, -4.0f)
                horizontalLineToRelative(1.73f)
                close()
        }
    }
}
