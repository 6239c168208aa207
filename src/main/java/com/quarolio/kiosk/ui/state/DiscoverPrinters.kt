/*
 * Hands the known printer list to printQueue.discoverAndSync and returns its discovery result
 * unchanged.
 */
package com.quarolio.kiosk.ui.state

import com.quarolio.kiosk.printing.PrinterDiscovery

internal suspend fun KioskViewModel.discoverPrinters(known: List<String>): PrinterDiscovery.DiscoveryResult =
    printQueue.discoverAndSync(known)
