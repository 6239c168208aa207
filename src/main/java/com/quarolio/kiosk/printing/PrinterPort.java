/*
 * Declares sending raw bytes to a PrinterTarget and reading that target's status.
 */
package com.quarolio.kiosk.printing;

import unnamed.sb0;

public interface PrinterPort {
   Object print(PrinterTarget target, byte[] data, sb0<? super PrintResult> continuation);

   Object status(PrinterTarget target, sb0<? super PrinterStatus> continuation);
}
