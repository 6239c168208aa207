package com.quarolio.kiosk.printing

import android.app.Application
import com.quarolio.kiosk.PortalFixture
import com.quarolio.kiosk.standin.CardPrinterStandIn
import com.zebra.sdk.common.card.enumerations.PrinterType
import com.zebra.sdk.common.card.printer.discovery.internal.DiscoveredCardPrinterNetworkFactory
import com.zebra.sdk.printer.discovery.DiscoveryPacketDecodeException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.snmp4j.CommandResponder
import org.snmp4j.CommandResponderEvent
import org.snmp4j.PDU
import org.snmp4j.Snmp
import org.snmp4j.mp.StatusInformation
import org.snmp4j.smi.Address
import org.snmp4j.smi.OctetString
import org.snmp4j.smi.UdpAddress
import org.snmp4j.transport.DefaultUdpTransportMapping

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application::class)
class PrintQueueControllerTest {
    /** The paired kiosk's controller; the Wi-Fi lease stand-in is on loopback, so a subnet sweep only probes 127.0.0.x. */
    private fun controller(f: PortalFixture): PrintQueueController {
        // The controller needs a paired repository, so pairing happens first.
        f.pair()
        return PrintQueueController(f.app, f.repository)
    }

    private fun stoppedPort() = CardPrinterStandIn().apply { close() }.port

    @Test
    fun portalJobIsStartedPrintedAndCompletedAndAnUnreachableOneFailedWithItsReason() = PortalFixture().use { f ->
        CardPrinterStandIn().use { printer ->
            val controller = controller(f)
            val ok = f.portal.addPrintJob("127.0.0.1:${printer.port}", "Ada")
            val unreachable = f.portal.addPrintJob("127.0.0.1:${stoppedPort()}", "Bob")

            // One pass handles both queued jobs.
            val result = runBlocking { controller.processOnce() }

            // One job succeeded and one failed.
            assertEquals(1 to 1, result.processed to result.failed)
            assertTrue(printer.jobs.single().complete)
            val changes = f.portal.jobChanges()
            // Each job is marked PRINTING before the attempt; the good one is then COMPLETED.
            assertEquals(listOf("$ok PRINTING", "$ok COMPLETED", "$unreachable PRINTING"), changes.take(3))
            // The failed job's reason carries the connection error, which contains "refused".
            assertTrue(changes[3], changes[3].startsWith("$unreachable FAILED: ") && changes[3].contains("refused", ignoreCase = true))
            // The unreachable printer was looked for again, and what was found was reported.
            assertEquals(1, f.portal.printerSyncs().size)
        }
    }

    @Test
    fun portalTestRequestReportsOkAndFailure() = PortalFixture().use { f ->
        CardPrinterStandIn().use { printer ->
            val controller = controller(f)
            f.portal.requestPrinterTest("127.0.0.1:${printer.port}")
            val passed = runBlocking { controller.processOnce() }
            // A reachable printer passes both the TCP check and the SDK check.
            assertTrue(passed.testRequested && passed.testOk == true && passed.testSdkOk == true)
            // The last log line sums up both checks.
            assertTrue(passed.testLogs.last(), passed.testLogs.last() == "SUMMARY tcp=OK sdk=OK")

            f.portal.requestPrinterTest("127.0.0.1:${stoppedPort()}")
            val failed = runBlocking { controller.processOnce() }
            // With the port closed, both the overall result and the TCP check are false.
            assertEquals(false to false, failed.testOk to failed.testTcpOk)

            // Each test request sends one report to the portal, in order, with its overall `ok`
            // flag.
            val reports = f.portal.printerTests()
            assertEquals(2, reports.size)
            assertTrue(reports[0], reports[0].contains("\"ok\":true"))
            assertTrue(reports[1], reports[1].contains("\"ok\":false"))
        }
    }

    @Test
    fun discoveryFindsThePrinterOnAKnownLoopbackAddressAndReportsIt() = PortalFixture().use { f ->
        CardPrinterStandIn().use { printer ->
            val controller = controller(f)
            val result = runBlocking { controller.discoverAndSync(listOf("127.0.0.1:${printer.port}")) }

            assertEquals(listOf("127.0.0.1:${printer.port}"), result.printers.map { it.address })
            assertTrue(result.logs.contains("Port ${printer.port} open at 127.0.0.1"))
            // The loopback Wi-Fi lease is logged, together with the /24 derived from it that was
            // swept.
            assertTrue(result.logs.contains("Wi\u2011Fi DHCP 127.0.0.1 — scanning 127.0.0.0/24"))
            // The printers found are synced to the portal once, with their addresses.
            val report = f.portal.printerSyncs().single()
            assertTrue(report, report.contains("\"address\":\"127.0.0.1:${printer.port}\""))
        }
    }

    @Test
    fun aZxpPrinterWhoseStatusReplyStaysShortIsADiscoveryErrorNotAnEndlessPoll() {
        // A printer on loopback that answers every status GET with two bytes.
        val printer = Snmp(DefaultUdpTransportMapping(UdpAddress("127.0.0.1/161")))
        printer.addCommandResponder(object : CommandResponder {
            override fun <A : Address> processPdu(event: CommandResponderEvent<A>) {
                // The reply reuses the request PDU, marks it RESPONSE and sets its first value to
                // a fixed short octet string.
                val reply = event.pdu.apply { type = PDU.RESPONSE; get(0).variable = OctetString("0x01:02") }
                event.messageDispatcher.returnResponsePdu(event.messageProcessingModel, event.securityModel, event.securityName,
                    event.securityLevel, reply, event.maxSizeResponsePDU, event.stateReference, StatusInformation())
            }
        })
        // Starts listening, so the discovery's GETs reach the responder.
        printer.listen()
        try {
            // Discovery runs on its own thread, so a poll that never ends can be cut off by the
            // bounded `get`.
            val discovery = Executors.newSingleThreadExecutor().submit<Any> {
                DiscoveredCardPrinterNetworkFactory.getDiscoveredNetworkPrinters(PrinterType.ZXP, "127.0.0.1/161", "0x01")
            }
            // `get` wraps the discovery's exception in `ExecutionException`. A `TimeoutException`
            // would fail `assertThrows` instead, so this also checks that discovery returned
            // within 10 s.
            val error = assertThrows(ExecutionException::class.java) { discovery.get(10, TimeUnit.SECONDS) }
            assertTrue(error.cause is DiscoveryPacketDecodeException)
        } finally {
            // Closes the SNMP session so that port 161 is freed whether the test passes or fails.
            printer.close()
        }
    }
}
