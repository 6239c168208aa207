/*
 * Holds a captured value and forwards each single-argument invoke to one of three logging helpers,
 * with the captured value first and the argument second.
 */
package com.quarolio.kiosk.printing;

import com.quarolio.kiosk.data.models.PrintJobRow;

import unnamed.w61;

/** One function object for three message callbacks, chosen by [variant]. */
public final class PrintStepInvoker implements w61 {
   public final byte variant;
   public final Object captured;

   public PrintStepInvoker(Object captured, byte variant) {
      this.variant = variant;
      this.captured = captured;
   }

   @Override
   public final Object invoke(Object argument) {
      PrintJobRow job;
      String text;
      // Variants 0 and 1 expect a captured PrintJobRow and a String argument; any other variant
      // expects both to be Strings, and a mismatch fails with ClassCastException.
      switch(this.variant) {
      case 0:
         job = (PrintJobRow)this.captured;
         text = (String)argument;
         return PrintQueueController$processOnce$2.logJobMessage(job, text);
      case 1:
         job = (PrintJobRow)this.captured;
         text = (String)argument;
         return PrintQueueController$processOnce$printResult$1.logJobMessage(job, text);
      default:
         text = (String)this.captured;
         String message = (String)argument;
         return ZebraCardPrinterPort$attempt$2.logMessage(text, message);
      }
   }
}
