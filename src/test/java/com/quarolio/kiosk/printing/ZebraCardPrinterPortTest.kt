package com.quarolio.kiosk.printing

import android.app.Application
import android.graphics.Bitmap
import androidx.test.core.app.ApplicationProvider
import com.quarolio.kiosk.standin.CardPrinterStandIn
import com.zebra.sdk.comm.TcpConnection
import com.zebra.sdk.common.card.printer.ZebraCardPrinterFactory
import java.io.ByteArrayOutputStream
import java.net.ConnectException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application::class)
class ZebraCardPrinterPortTest {
    /**
     * The Robolectric application context, passed to each port.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * A blank 1063×650 ARGB bitmap compressed to PNG at quality 100, so each print gets a real,
     * decodable image whose content doesn't matter.
     */
    private fun png(): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(1063, 650, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    @Test
    fun anUnreachablePrinterIsRediscoveredAndRetriedOnceAtAnotherHost() = CardPrinterStandIn().use { printer ->
        val asked = mutableListOf<List<String>>()
        // The stand-in listens on 127.0.0.1 only, so 127.0.0.2 refuses; discovery reports the printer's new host.
        val port = ZebraCardPrinterPort(app) { known -> asked.add(known); listOf("127.0.0.2", "127.0.0.1") }

        // The target names the refusing host, so the first attempt must fail and the discovery
        // lambda is consulted.
        val result = runBlocking { port.print(PrinterTarget("p-1", "127.0.0.2", printer.port), png()) }

        assertEquals(PrintResult.Ok, result)
        // Discovery was asked exactly once, and was given the failed address as "host:port".
        assertEquals(listOf(listOf("127.0.0.2:${printer.port}")), asked)
        assertTrue(printer.jobs.single().complete)
        // Nothing found elsewhere: the first failure stands, no further tries.
        val sameHost = ZebraCardPrinterPort(app) { listOf("127.0.0.2") }
        // Discovery offers only the host that already refused, so the result stays Retryable.
        assertTrue(runBlocking { sameHost.print(PrinterTarget("p-1", "127.0.0.2", printer.port), png()) } is PrintResult.Retryable)
        // Still one job: the second port never reached the printer.
        assertEquals(1, printer.jobs.size)
    }

    @Test
    fun onlyFailuresToReachThePrinterAreRetryable() {
        // classify goes by the exception: a refused connection and a "connect timed out" message
        // both mean the job never reached the printer.
        assertTrue(ZebraCardPrinterPort.classify(ConnectException("Connection refused")) is PrintResult.Retryable)
        assertTrue(ZebraCardPrinterPort.classify(IllegalStateException("connect timed out")) is PrintResult.Retryable)
        // The job reached the printer: printing again would give a second card.
        assertEquals(
            PrintResult.Fatal("Timed out waiting for job 3 (last: in_progress)"),
            ZebraCardPrinterPort.classify(IllegalStateException("Timed out waiting for job 3 (last: in_progress)")),
        )
        // An error the printer reports about its own state is Fatal, not retried.
        assertTrue(ZebraCardPrinterPort.classify(IllegalStateException("Printer not ready (error 4001): out of ribbon")) is PrintResult.Fatal)
    }

    @Test
    fun eachPrinterKeepsTalkingToItsOwnHost() = CardPrinterStandIn().use { a ->
        CardPrinterStandIn().use { b ->
            val connection = TcpConnection("127.0.0.1", a.port).apply { open() }
            val first = ZebraCardPrinterFactory.getInstance(connection)
            try {
                // Another printer is identified meanwhile, as a scan does while a badge prints.
                CardPrintHelper.readIdentity("127.0.0.1", b.port)
                // Snapshot both command counts before the status query, so the query's own traffic
                // can be told apart.
                val (toA, toB) = a.commands.size to b.commands.size
                // The query must add commands at a and none at b, which shows readIdentity's
                // connection did not take over this one.
                first.printerStatus
                assertTrue(a.commands.size > toA)
                assertEquals(toB, b.commands.size)
            } finally {
                // Runs in finally, so the printer object and then its connection are released even
                // when an assertion fails.
                first.destroy()
                connection.close()
            }
        }
    }
}
