/*
 * Builds two fixed label contents, "Test" and "Close", once in the static initializer, and the
 * instance getters hand them out. Each body checks the change mask before it emits its text. The
 * public static methods only delegate to the private bodies, which differ only in the string.
 */
package com.quarolio.kiosk.ui.components;

import unnamed.a70;
import unnamed.ax2;
import unnamed.l2;
import unnamed.l71;
import unnamed.n81;
import unnamed.up3;
import unnamed.x70;
import unnamed.zi3;

public final class ComposableSingletons$PrinterDebugConsoleKt {

    public static final ComposableSingletons$PrinterDebugConsoleKt INSTANCE = new ComposableSingletons$PrinterDebugConsoleKt();

    private static l71 testLabelLambda;

    private static l71 closeLabelLambda;

    static {
        // Each a70 gets a fixed integer key and its own l2 body, and the getter names repeat these
        // keys.
        l2 closeBody = new l2((byte) 9);
        closeLabelLambda = new a70(540928431, false, closeBody);
        l2 testBody = new l2((byte) 10);
        testLabelLambda = new a70(2085946051, false, testBody);
    }

    public static up3 testLabel(ax2 scope, x70 composer, int changed) {
        return testLabelContent(scope, composer, changed);
    }

    public static up3 closeLabel(ax2 scope, x70 composer, int changed) {
        return closeLabelContent(scope, composer, changed);
    }

    private static final up3 testLabelContent(ax2 scope, x70 composer, int changed) {
        scope.getClass();
        // Bits 0x11 are masked: changed = 0x10 gives 16 and notSkipping false, while 0x00, 0x01 or
        // 0x11 give true.
        boolean notSkipping = (changed & 0x11) != 16;
        int changedFlag = changed & 1;
        n81 composerImpl = (n81) composer;
        if (composerImpl.O(changedFlag, notSkipping)) {
            zi3.b("Test", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
        } else {
            // When composerImpl.O returns false, no text is emitted and composerImpl.R is called
            // instead.
            composerImpl.R();
        }
        return up3.a;
    }

    private static final up3 closeLabelContent(ax2 scope, x70 composer, int changed) {
        scope.getClass();
        boolean notSkipping = (changed & 0x11) != 16;
        int changedFlag = changed & 1;
        n81 composerImpl = (n81) composer;
        if (composerImpl.O(changedFlag, notSkipping)) {
            zi3.b("Close", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
        } else {
            composerImpl.R();
        }
        return up3.a;
    }

    public final l71 getLambda$2085946051$app() {
        return testLabelLambda;
    }

    public final l71 getLambda$540928431$app() {
        return closeLabelLambda;
    }
}
