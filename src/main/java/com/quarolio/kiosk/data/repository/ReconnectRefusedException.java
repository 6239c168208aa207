package com.quarolio.kiosk.data.repository;

/** The server refused a reconnect. */
public final class ReconnectRefusedException extends Exception {
   public static final int $stable = 8;

   /**
    * The message is passed to Exception unchanged, and no cause is kept.
    */
   public ReconnectRefusedException(String message) {
      super(message);
   }
}
