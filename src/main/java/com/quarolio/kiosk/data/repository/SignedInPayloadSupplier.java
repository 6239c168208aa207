/*
 * Returns SignedInPayload's answers serializer each time it is invoked.
 */
package com.quarolio.kiosk.data.repository;

import unnamed.u61;

public final class SignedInPayloadSupplier implements u61 {
   @Override
   public final Object invoke() {
      return SignedInPayload.answersSerializer();
   }
}
