/*
 * Sends print data to a printer target and reads its status.
 */
package com.quarolio.kiosk.printing

interface PrinterPort {
    suspend fun print(target: PrinterTarget, data: ByteArray): PrintResult

    suspend fun status(target: PrinterTarget): PrinterStatus
}
