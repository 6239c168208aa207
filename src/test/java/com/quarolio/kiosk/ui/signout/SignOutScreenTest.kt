package com.quarolio.kiosk.ui.signout

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.quarolio.kiosk.data.models.ActiveVisit
import com.quarolio.kiosk.data.models.AppBranding
import com.quarolio.kiosk.data.models.AppConfig
import com.quarolio.kiosk.data.models.LogoutLookupField
import com.quarolio.kiosk.standin.CameraStandIn
import com.quarolio.kiosk.ui.ComposeDriver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w1280dp-h800dp-land")
class SignOutScreenTest {
    private val calls = mutableListOf<String>()
    // Set while a lookup runs, as the kiosk's model does: the first lookup ends at once, and any
    // later one is only counted.
    private var loading by mutableStateOf(false)

    private fun lookup(field: LogoutLookupField, value: String) {
        calls += "lookup:$field:$value"
        if (calls.size == 1) {
            loading = true
            Handler(Looper.getMainLooper()).post { loading = false }
        }
    }

    private fun open(app: AppBranding): ComposeDriver {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        shadowOf(activity.application).grantPermissions(android.Manifest.permission.CAMERA)
        activity.setContent {
            SignOutScreen(
                AppConfig(app),
                listOf(ActiveVisit("v1", "Ann Visitor", "Acme", signedInAt = ""), ActiveVisit("v2", "Bo Guest", signedInAt = "")),
                false, loading, null, {},
                { calls += "visit:$it" }, { calls += "badge:$it" }, ::lookup, {},
            )
        }
        return ComposeDriver(activity).also { it.settle() }
    }

    @Test
    fun signsOutByBadgeScan() {
        val ui = open(AppBranding("a", "Lobby", "#0B6E4F", theme = "light", logoutByBadgeScan = true))
        // A badge held up to the camera is decoded from the frame and reported once.
        CameraStandIn.holdUpBadge("AB12CD")
        ui.waitFor { calls.size == 1 }
        CameraStandIn.holdUpBadge(null)
        assertEquals(listOf("badge:AB12CD"), calls)
    }

    @Test
    fun signsOutByLookupWithTheTypedName() {
        val ui = open(AppBranding("a", "Lobby", "#0B6E4F", theme = "light", anonymousLogout = true, logoutByName = true))
        "Bo".forEach { ui.click(it.toString()) }
        ui.click("Sign out")
        assertEquals(listOf("lookup:NAME:Bo"), calls)
    }

    @Test
    fun sendsARefusedCodeOnceAndNotAgainWhenTheLookupEnds() {
        val ui = open(AppBranding("a", "Lobby", "#0B6E4F", theme = "light", logoutByCode = true))
        // The code is sent as its sixth character is typed (caps turns off after the first letter);
        // the lookup ends refused, and the code stays typed.
        "Abcdef".forEach { ui.click(it.toString()) }
        assertEquals(listOf("lookup:CODE:ABCDEF"), calls)
    }
}
