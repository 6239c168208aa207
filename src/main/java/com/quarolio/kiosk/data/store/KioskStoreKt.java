/*
 * Creates one store delegate when the class loads. getKioskDataStore returns that delegate's
 * value, passing along the caller's context and the single property descriptor held in
 * $$delegatedProperties.
 */
package com.quarolio.kiosk.data.store;

import android.content.Context;

import unnamed.al2;
import unnamed.fi0;
import unnamed.fq2;
import unnamed.fw2;
import unnamed.if0;
import unnamed.iz1;
import unnamed.lo2;
import unnamed.n73;
import unnamed.nq;
import unnamed.o72;
import unnamed.op1;
import unnamed.qb0;
import unnamed.sc3;
import unnamed.sl0;
import unnamed.zh0;

/**
 * Holds the kiosk's DataStore behind a single static delegate, so there is one
 * instance per process.
 */
public final class KioskStoreKt {
   static final op1[] $$delegatedProperties;
   private static final fq2 kioskDataStore$delegate;

   static {
      nq noReceiver = nq.NO_RECEIVER;
      // The only entry, read as index 0 below, describes the getKioskDataStore accessor together
      // with its JVM signature.
      $$delegatedProperties = new op1[]{new lo2(noReceiver, KioskStoreKt.class, "kioskDataStore", "getKioskDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 1)};
      o72 producer = new o72((byte) 29);
      fi0 dispatcher = sl0.a;
      zh0 baseContext = zh0.i;
      sc3 job = n73.a();
      qb0 scope = fw2.c(iz1.K(baseContext, job));
      kioskDataStore$delegate = new al2(producer, scope);
   }

   /**
    * Every call consults the same delegate object built in the static initializer.
    */
   static final if0 getKioskDataStore(Context context) {
      return (if0)kioskDataStore$delegate.a(context, $$delegatedProperties[0]);
   }
}
