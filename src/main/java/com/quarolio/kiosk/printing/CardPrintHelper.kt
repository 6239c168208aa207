/*
 * Drives a Zebra card printer over a plain TCP connection. A print call first checks that the
 * image decodes, then opens the socket and refuses to print if the printer reports a nonzero
 * error. It then submits a colour layer plus an overlay layer and polls the job until it finishes,
 * fails or times out. Two lighter calls follow the same open-then-query pattern to read status or
 * hardware identity without printing. Once the connection is open, each call ends in one cleanup
 * step, and every call blocks its thread.
 */
package com.quarolio.kiosk.printing

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log
import com.zebra.sdk.comm.TcpConnection
import com.zebra.sdk.common.card.enumerations.CardSide
import com.zebra.sdk.common.card.enumerations.GraphicType
import com.zebra.sdk.common.card.enumerations.OrientationType
import com.zebra.sdk.common.card.enumerations.PrintType
import com.zebra.sdk.common.card.containers.GraphicsInfo
import com.zebra.sdk.common.card.exceptions.ZebraCardException
import com.zebra.sdk.common.card.graphics.ZebraCardGraphics
import com.zebra.sdk.common.card.graphics.enumerations.RotationType
import com.zebra.sdk.common.card.printer.ZebraCardPrinter
import com.zebra.sdk.common.card.printer.ZebraCardPrinterFactory
import com.zebra.sdk.settings.SettingsException
import java.io.IOException
import java.util.Locale

/**
 * Zebra card printing over direct TCP.
 */
object CardPrintHelper {

    private const val TAG = "CardPrintHelper"
    /**
     * Pause between job status polls, applied after failed polls too.
     */
    private const val JOB_POLL_MS = 1500L
    /**
     * Overall polling deadline; at 1500 ms per pause this allows at most about 80 polls, fewer
     * when status calls are slow.
     */
    private const val JOB_TIMEOUT_MS = 120_000L
    /**
     * Used as the maximum read timeout, set before the connection is opened.
     */
    private const val OPEN_TIMEOUT_MS = 8_000

    /** Hardware identity read from the printer (null entries = not reported). */
    data class PrinterIdentity(
        val serialNumber: String?,
        val model: String?,
        val macAddress: String?,
    )

    /**
     * Print a bitmap on a Zebra card printer over raw TCP. Returns the job id.
     */
    @Throws(ZebraCardException::class, SettingsException::class, IOException::class)
    fun printCard(
        context: Context,
        host: String,
        port: Int,
        frontPng: ByteArray,
        copies: Int = 1,
        onProgress: (String) -> Unit = {},
    ): Int {
        // The decoded bitmap is discarded: this only checks the bytes, so undecodable data fails
        // with IllegalStateException before any network work.
        BitmapFactory.decodeByteArray(frontPng, 0, frontPng.size)
            ?: error("Front image could not be decoded")

        onProgress("Opening TCP $host:$port")
        val connection = TcpConnection(host, port)
        // A failure to set the timeout is swallowed, so the connection still opens with whatever
        // timeout it already has.
        try {
            connection.setMaxTimeoutForRead(OPEN_TIMEOUT_MS)
        } catch (e: Exception) {
        }
        // An open failure propagates straight to the caller.
        connection.open()

        // These are declared outside the try so the catch and finally blocks can see how far the
        // job got.
        var printer: ZebraCardPrinter? = null
        var graphics: ZebraCardGraphics? = null
        // Stays null until print returns, which is how the catch block decides whether a job
        // exists to cancel.
        var jobId: Int? = null

        return try {
            printer = ZebraCardPrinterFactory.getInstance(connection)
            val status = printer.getPrinterStatus()
            // A missing status or missing error info counts as 0, which is treated as ready.
            val errCode = status?.errorInfo?.value ?: 0
            onProgress("Pre-print status=${status?.status} error=$errCode")

            if (errCode != 0) {
                val desc = status?.errorInfo?.description ?: status?.status
                error("Printer not ready (error $errCode): $desc")
            }

            onProgress("Building card graphics")
            graphics = ZebraCardGraphics(printer)
            val layers = buildFrontLayers(context, graphics, frontPng)

            onProgress("Submitting print job ($copies copy)")
            jobId = printer.print(copies, layers)
            onProgress("Job #$jobId submitted — waiting")

            // Blocks for up to JOB_TIMEOUT_MS and throws on failure or timeout, which reaches the
            // catch block with jobId already set.
            waitForJob(printer, jobId)
            onProgress("Job #$jobId finished")

            jobId
        } catch (t: Throwable) {
            val pending = jobId
            val activePrinter = printer
            // Cancels only for an Exception, not an Error, raised after submission. For example, a
            // timeout on job 7 calls cancel(7), while a failure in getPrinterStatus leaves jobId
            // null and cancels nothing. Cancel errors are swallowed so the original throwable is
            // the one rethrown.
            if (t is Exception && pending != null && activePrinter != null) {
                try {
                    activePrinter.cancel(pending)
                } catch (e: Exception) {
                }
            }
            throw t
        } finally {
            // Runs after both success and the catch block's rethrow.
            cleanup(printer, graphics, connection)
        }
    }

    /**
     * Test path — opens TCP, pulls a real printer status, closes. No graphics, no
     * print job, no card consumed. Returns the raw status string for the UI.
     */
    fun printTest(host: String, port: Int): String {
        val connection = TcpConnection(host, port)
        try {
            connection.setMaxTimeoutForRead(OPEN_TIMEOUT_MS)
        } catch (e: Exception) {
        }
        connection.open()

        var printer: ZebraCardPrinter? = null
        return try {
            printer = ZebraCardPrinterFactory.getInstance(connection)
            val status = printer.getPrinterStatus()
            val errCode = status?.errorInfo?.value ?: 0
            val errDesc = status?.errorInfo?.description
            val alarmDesc = status?.alarmInfo?.description
            val statusStr = status?.status ?: "unknown"

            // A nonzero error is thrown rather than returned, so only a ready printer yields the
            // status string; null parts appear as unknown or none.
            if (errCode != 0) {
                error("Printer not ready (error $errCode): ${errDesc ?: statusStr}")
            }
            "status=$statusStr error=$errCode alarm=${alarmDesc ?: "none"}"
        } finally {
            cleanup(printer, null, connection)
        }
    }

    /**
     * Identify the printer — reads serial number, model and MAC address straight off
     * the hardware. Returns null entries for anything the printer didn't report.
     */
    fun readIdentity(host: String, port: Int): PrinterIdentity {
        val connection = TcpConnection(host, port)
        try {
            connection.setMaxTimeoutForRead(OPEN_TIMEOUT_MS)
        } catch (e: Exception) {
        }
        connection.open()

        var printer: ZebraCardPrinter? = null
        return try {
            printer = ZebraCardPrinterFactory.getInstance(connection)
            val info = printer.getPrinterInformation()
            // Each field is trimmed and blanks become null, so " ABC " gives "ABC" and "  " gives
            // null.
            PrinterIdentity(
                serialNumber = info?.serialNumber?.trim()?.takeIf { it.isNotEmpty() },
                model = info?.model?.trim()?.takeIf { it.isNotEmpty() },
                macAddress = info?.macAddress?.trim()?.takeIf { it.isNotEmpty() },
            )
        } finally {
            cleanup(printer, null, connection)
        }
    }

    /** Front side as a full-colour image layer plus an overlay layer. */
    @Throws(IOException::class)
    private fun buildFrontLayers(
        context: Context,
        graphics: ZebraCardGraphics,
        frontPng: ByteArray,
    ): List<GraphicsInfo> {
        // Graphics must be initialized before drawing; drawImage then createImage turn the PNG
        // into the data for the colour layer.
        graphics.initialize(context, 0, 0, OrientationType.Landscape, PrintType.Color, -1)
        graphics.drawImage(frontPng, 0, 0, 0, 0, RotationType.RotateNoneFlipNone)
        val image = graphics.createImage()
        return listOf(
            GraphicsInfo().apply {
                side = CardSide.Front
                printType = PrintType.Color
                graphicType = GraphicType.BMP
                graphicData = image
                xOffset = 0
                yOffset = 0
            },
            GraphicsInfo().apply {
                // The overlay layer sets only side, print type and graphic type and carries no
                // image data.
                side = CardSide.Front
                printType = PrintType.Overlay
                graphicType = overlayGraphicType()
            },
        )
    }

    /** Uses the SDK's NA graphic type when it exists, BMP otherwise. */
    private fun overlayGraphicType(): GraphicType =
        try {
            // valueOf throws IllegalArgumentException when the constant is absent, and that falls
            // back to BMP.
            GraphicType.valueOf("NA")
        } catch (e: Exception) {
            GraphicType.BMP
        }

    /**
     * Polls job status until the deadline. It returns on success and throws IllegalStateException
     * on a failed state, a positive error code or a timeout. A failed status call is logged,
     * followed by a sleep, and retried, and its time still counts against the deadline.
     */
    private fun waitForJob(printer: ZebraCardPrinter, jobId: Int) {
        val deadline = System.currentTimeMillis() + JOB_TIMEOUT_MS
        var lastStatus = ""
        while (System.currentTimeMillis() < deadline) {
            val jobStatus = try {
                printer.getJobStatus(jobId)
            } catch (e: Exception) {
                Log.w(TAG, "getJobStatus failed: ${e.message}")
                Thread.sleep(JOB_POLL_MS)
                continue
            }

            // States are matched as lowercase strings, so a null status becomes "" and keeps the
            // loop polling.
            val state = jobStatus?.printStatus?.toString() ?: ""
            val description = (try {
                jobStatus?.errorInfo?.description
            } catch (e: Exception) {
                null
            }) ?: ""
            val errorCode = try {
                jobStatus?.errorInfo?.value ?: 0
            } catch (e: Exception) {
                0
            }

            // Logs only state changes, not every poll.
            if (state != lastStatus) {
                Log.i(TAG, "job #$jobId status=$state err=$description")
                lastStatus = state
            }

            val lower = state.lowercase(Locale.ROOT)
            when {
                // Success is checked first. "error" fails the job only when "in_progress" is
                // absent, so a state containing both keeps polling.
                lower.contains("done_ok") || lower == "done" -> return
                lower.contains("cancelled") || lower.contains("done_error") ||
                        (lower.contains("error") && !lower.contains("in_progress")) ->
                    error(
                        "Print job $jobId failed ($state)" +
                                if (description.isNotBlank()) ": $description" else ""
                    )
            }

            // Even when the state looks fine, a positive error code fails the job; zero or
            // negative codes are ignored.
            if (errorCode > 0) {
                error("Print job $jobId error $errorCode: ${description.ifBlank { state }}")
            }

            Thread.sleep(JOB_POLL_MS)
        }

        // Reached only when the deadline passes without a success or failure state.
        error("Timed out waiting for job $jobId (last: ${lastStatus.ifBlank { "no status" }})")
    }

    /** Background close so a stuck Zebra SDK close() can never hang the caller. */
    private fun cleanup(
        printer: ZebraCardPrinter?,
        graphics: ZebraCardGraphics?,
        connection: TcpConnection,
    ) {
        // Closes graphics, then printer, then connection, each in its own try so one failure does
        // not skip the rest.
        val t = Thread({
            try {
                graphics?.close()
            } catch (e: Exception) {
            }
            try {
                printer?.destroy()
            } catch (e: Exception) {
            }
            try {
                connection.close()
            } catch (e: Exception) {
            }
        }, "zebra-cleanup")
        // A daemon thread, so a close stuck on this thread does not keep the JVM alive.
        t.isDaemon = true
        t.start()
        try {
            // Waits at most 3 seconds and then returns even if closing is still running; an
            // interrupt is swallowed.
            t.join(3_000)
        } catch (e: InterruptedException) {
        }
    }

}
