/*
 * Shows a camera preview for badge sign-out and turns camera frames into badge text. CameraX hands
 * each frame to an analyzer on a single background thread. decodeBadgeFrame pulls a QR or Code 128
 * string from the frame's luminance plane. The result then moves to the main thread, where it is
 * checked against the caller's busy flag and the last code seen before onScanned is called. The
 * camera is bound only after the provider future completes, and onDispose stops analysis and
 * unbinds what was bound.
 */
package com.quarolio.kiosk.ui.signout

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import java.util.concurrent.Executors

/** A badge read again within this time counts as the same scan and is not reported twice. */
private const val RESCAN_AFTER_MS = 3_000L

/**
 * Live camera view that reads the barcode printed on a visitor's badge (QR or Code 128) and
 * reports its text once through [onScanned]. Frames are ignored while the caller is busy, so a
 * badge held in front of the camera does not trigger a second sign-out.
 */
@Composable
fun BadgeCameraScanSection(
    isLoadingVisits: Boolean,
    isLoading: Boolean,
    error: String?,
    onScanned: (String) -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Seeded from the current grant, so a kiosk that already has the permission shows the preview
    // on the first frame. The launcher callback updates it, which recomposes into the preview
    // branch.
    var hasPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
        )
    }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        hasPermission = granted
    }
    // The analyzer runs on its own thread and reads the latest values through these.
    val busy by rememberUpdatedState(isLoading)
    val report by rememberUpdatedState(onScanned)

    LaunchedEffect(Unit) {
        // Asked once on first composition; later only from the button.
        if (!hasPermission) launcher.launch(Manifest.permission.CAMERA)
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "Hold the barcode on your badge up to the camera",
            modifier = Modifier.padding(bottom = 12.dp),
            color = Color.Gray,
            fontSize = 16.sp,
        )
        if (!hasPermission) {
            Text("Camera permission is required to scan badges.", color = MaterialTheme.colorScheme.error)
            Spacer(Modifier.height(8.dp))
            // Launches the system request again. After a permanent denial the system may return
            // false without showing a dialog.
            OutlinedButton(onClick = { launcher.launch(Manifest.permission.CAMERA) }) {
                Text("Grant camera permission")
            }
        } else {
            // Remembered so the same view survives recomposition. The effect below hands this
            // view's surface provider to the Preview use case, so a new view on each recomposition
            // would show no image.
            val previewView = remember { PreviewView(context) }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(220.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(Color.Black),
                contentAlignment = Alignment.Center,
            ) {
                AndroidView(factory = { previewView }, modifier = Modifier.fillMaxSize())
                // Drawn over the preview while a sign-out is in progress, which is the same time
                // that decoded frames are ignored.
                if (isLoading) CircularProgressIndicator(color = Color.White)
            }
            // Keyed only on lifecycleOwner, so it is set up once per owner and is not restarted
            // when isLoading or onScanned change. That is why those values are read through the
            // updated-state holders.
            DisposableEffect(lifecycleOwner) {
                val mainExecutor = ContextCompat.getMainExecutor(context)
                val analysisExecutor = Executors.newSingleThreadExecutor()
                // lastCode and lastAt are read and written only in tasks run on the main executor.
                // disposed is set in onDispose and read in the provider listener, which also runs
                // on the main executor.
                var lastCode: String? = null
                var lastAt = 0L
                var disposed = false
                val preview = Preview.Builder().build()
                // KEEP_ONLY_LATEST drops frames that arrive while one is still being decoded, so
                // slow decoding costs frames rather than building a queue.
                val analysis = ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build()
                analysis.setAnalyzer(analysisExecutor) { image ->
                    val code = try {
                        decodeBadgeFrame(image)
                    } finally {
                        // Closed in finally so the frame goes back to CameraX even if decoding
                        // throws. No further frame is delivered until this one is closed.
                        image.close()
                    }
                    if (code != null) mainExecutor.execute {
                        val now = System.currentTimeMillis()
                        // Example: badge X read at t=0 is reported. X read again at t=1000 is
                        // dropped because 1000 < 3000. X read at t=3500 is reported again. A
                        // different badge Y is reported at once. Frames decoded while busy are
                        // dropped without updating lastCode, so the same badge can be reported
                        // once the busy spell ends.
                        if (!busy && (code != lastCode || now - lastAt >= RESCAN_AFTER_MS)) {
                            lastCode = code
                            lastAt = now
                            report(code)
                        }
                    }
                }
                val providerFuture = ProcessCameraProvider.getInstance(context)
                providerFuture.addListener({
                    // If the section was disposed before the provider was ready, onDispose could
                    // not unbind anything, so nothing is bound here either.
                    if (disposed) return@addListener
                    try {
                        val provider = providerFuture.get()
                        preview.setSurfaceProvider(previewView.surfaceProvider)
                        // Prefer the front camera, which faces the visitor; fall back to the back one.
                        try {
                            provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_FRONT_CAMERA, preview, analysis)
                        } catch (e: Exception) {
                            // Reached when binding the front camera throws, for example on a
                            // device without one. The same two use cases are then tried on the
                            // back camera.
                            provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
                        }
                    } catch (e: Exception) {
                        // No usable camera; the code and lookup sections still work.
                    }
                }, mainExecutor)
                onDispose {
                    disposed = true
                    // Stops new frames from reaching the decoder before its thread is shut down.
                    analysis.clearAnalyzer()
                    analysisExecutor.shutdown()
                    // Calling get() on an unfinished future would block the main thread. When the
                    // future is not done yet, the listener later sees disposed and binds nothing.
                    if (providerFuture.isDone) {
                        try {
                            // Unbinds only this section's two use cases and leaves anything else
                            // bound to the same provider.
                            providerFuture.get().unbind(preview, analysis)
                        } catch (e: Exception) {
                            // Camera provider unavailable; nothing to release.
                        }
                    }
                }
            }
        }
        // isNullOrBlank hides a blank error string as well as a null one.
        if (!error.isNullOrBlank()) {
            Text(error, modifier = Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.error)
        }
    }
}

/**
 * Decodes a barcode from the luminance plane of one camera frame, or null when the frame holds
 * none.
 */
internal fun decodeBadgeFrame(image: ImageProxy): String? {
    // Plane 0 of the YUV frame holds its luminance, which is all ZXing needs to find a barcode.
    val plane = image.planes[0]
    val buffer = plane.buffer
    // Rows are rowStride apart; the last row may be shorter than the stride.
    val rowStride = plane.rowStride
    // The array holds height full strides. For example, rowStride 704 and height 480 give 337,920
    // bytes. When the last row is short, the buffer holds fewer bytes, so minOf keeps get from
    // underflowing and the tail of the array stays zero.
    val bytes = ByteArray(rowStride * image.height)
    // Reads from the first byte even if the buffer's position had been moved.
    buffer.rewind()
    buffer.get(bytes, 0, minOf(buffer.remaining(), bytes.size))
    // The data width is rowStride while the crop is width by height at 0,0, so the padding at the
    // end of each row is skipped.
    val source = PlanarYUVLuminanceSource(bytes, rowStride, image.height, 0, 0, image.width, image.height, false)
    // A new reader is made per frame. The hints limit decoding to the two badge formats, and
    // TRY_HARDER spends more time per frame to read more reliably.
    val reader = MultiFormatReader()
    reader.setHints(
        mapOf(
            DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128),
            DecodeHintType.TRY_HARDER to true,
        )
    )
    // MultiFormatReader signals a frame without a readable barcode by throwing NotFoundException.
    // It is turned into null here so the analyzer simply skips that frame.
    return try {
        reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text
    } catch (e: NotFoundException) {
        null
    }
}
