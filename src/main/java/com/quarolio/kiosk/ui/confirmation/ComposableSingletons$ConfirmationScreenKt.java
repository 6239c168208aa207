/*
 * Provides the "Done" label content, built once in the static initializer under a fixed key and
 * returned by the instance getter. The body emits the text with size f83.c(18) and weight g51.k
 * only when composerImpl.O returns true. Otherwise it calls composerImpl.R.
 */
package com.quarolio.kiosk.ui.confirmation;

import unnamed.a70;
import unnamed.ax2;
import unnamed.f83;
import unnamed.g51;
import unnamed.l2;
import unnamed.l71;
import unnamed.n81;
import unnamed.up3;
import unnamed.x70;
import unnamed.zi3;

public final class ComposableSingletons$ConfirmationScreenKt {

    public static final ComposableSingletons$ConfirmationScreenKt INSTANCE = new ComposableSingletons$ConfirmationScreenKt();

    private static l71 doneLabelLambda;

    static {
        l2 body = new l2((byte) 3);
        doneLabelLambda = new a70(703648710, false, body);
    }

    public static up3 doneLabel(ax2 scope, x70 composer, int changed) {
        return doneLabelContent(scope, composer, changed);
    }

    private static final up3 doneLabelContent(ax2 scope, x70 composer, int changed) {
        scope.getClass();
        // changed = 0x10 masks to 16, so notSkipping is false, while 0x01 or 0x11 give true.
        boolean notSkipping = (changed & 0x11) != 16;
        int changedFlag = changed & 1;
        n81 composerImpl = (n81) composer;
        if (composerImpl.O(changedFlag, notSkipping)) {
            zi3.b("Done", null, 0L, f83.c(18), g51.k, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 1597446, 0, 262062);
        } else {
            composerImpl.R();
        }
        return up3.a;
    }

    public final l71 getLambda$703648710$app() {
        return doneLabelLambda;
    }
}
