/*
 * Runs CardPrintHelper.printTest against the given host and port and returns its status string.
 */
package com.quarolio.kiosk.ui.state

import com.quarolio.kiosk.printing.CardPrintHelper

internal suspend fun printTestStatus(host: String, port: Int): String =
    CardPrintHelper.printTest(host, port)
