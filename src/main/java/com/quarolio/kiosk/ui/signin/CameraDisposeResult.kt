/*
 * On dispose, first marks the camera as not ready through cameraReady, then calls k() on the value
 * reached from ut.s(context).
 */
package com.quarolio.kiosk.ui.signin

import android.content.Context
import unnamed.cm0
import unnamed.e52
import unnamed.gn2
import unnamed.ut

class CameraDisposeResult(
    private val cameraReady: e52,
    private val context: Context,
) : cm0 {
    override fun dispose() {
        setCameraReady(cameraReady, false)
        // runCatching swallows any exception here, including a failed cast to gn2, so the ready
        // flag is already false even when this step fails.
        runCatching { (ut.s(context).get() as gn2).a.k() }
    }
}
