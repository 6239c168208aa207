/*
 * Handles the outcome of a capture. On success, the image in ch is converted to a JPEG data URL,
 * using the value read from usingFrontCamera. Every state change is posted to mainHandler, so
 * delivery and error updates run on that handler's thread. A failed conversion and onError take
 * the same path: they set captureError, clear capturing and reset timeLeft to 5.
 */
package com.quarolio.kiosk.ui.signin

import android.os.Handler
import unnamed.ch1
import unnamed.e42
import unnamed.e52
import unnamed.ng1
import unnamed.rg1
import unnamed.w61

class SnapshotCallback(
    private val mainHandler: Handler,
    private val usingFrontCamera: e52,
    private val onCaptured: w61,
    private val capturing: e52,
    private val captureError: e52,
    private val timeLeft: e42,
) : ng1() {
    override fun onCaptureSuccess(ch: ch1) {
        try {
            val frontCamera = readUsingFrontCamera(usingFrontCamera)
            val dataUrl = ch.imageProxyToJpegDataUrl(frontCamera)
            // The data URL is built on the calling thread before posting, so the posted runnable
            // needs nothing from ch.
            mainHandler.post {
                onCaptured.invoke(dataUrl)
                setCapturing(capturing, false)
            }
        } catch (e: Exception) {
            mainHandler.post {
                // A null exception message falls back to "Capture failed".
                setCaptureError(captureError, e.message ?: "Capture failed")
                setCapturing(capturing, false)
                setTimeLeft(timeLeft, 5)
            }
        } finally {
            // ch is closed on every path, even when conversion throws, and this can happen before
            // the posted runnables run.
            ch.close()
        }
    }

    /**
     * Same reset as a failed conversion, but nothing is delivered to onCaptured.
     */
    override fun onError(rg: rg1) {
        mainHandler.post {
            setCaptureError(captureError, rg.message ?: "Capture failed")
            setCapturing(capturing, false)
            setTimeLeft(timeLeft, 5)
        }
    }
}
