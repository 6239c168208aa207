/*
 * Supplies the back-arrow icon for the staff PIN screen as one composable lambda, which is created
 * once in the static initializer and returned by the getter; backIcon forwards to the private body
 * that draws it.
 */
package com.quarolio.kiosk.ui.onsite;

import unnamed.ActiveComposer;
import unnamed.BackButtonBody;
import unnamed.ComposableLambdaImpl;
import unnamed.Composer;
import unnamed.IconViews;
import unnamed.NavigationIcons;
import unnamed.SuspendFunction;
import unnamed.Unit;

public final class ComposableSingletons$StaffPinScreenKt {
    public static final ComposableSingletons$StaffPinScreenKt INSTANCE = new ComposableSingletons$StaffPinScreenKt();
    private static SuspendFunction _lambda$_1540020500;

    static {
        BackButtonBody backBody = new BackButtonBody((byte) 13);
        _lambda$_1540020500 = new ComposableLambdaImpl(-1540020500, false, backBody);
    }

    public static Unit backIcon(Composer composer, int changed) {
        return lambda__1540020500$lambda$0(composer, changed);
    }

    private static final Unit lambda__1540020500$lambda$0(Composer composer, int changed) {
        // changedParams is false only when bit 1 is set and bit 0 is clear: changed = 2 gives 2 &
        // 3 = 2, so false; changed = 3 gives true.
        boolean changedParams = (changed & 3) != 2;
        int forceFlag = changed & 1;
        ActiveComposer active = (ActiveComposer) composer;
        if (active.shouldExecute(forceFlag, changedParams)) {
            // Unlike the on-site button icons, this icon carries the content description Back.
            IconViews.icon(NavigationIcons.back(), "Back", null, 0L, active, 48, 12);
        } else {
            active.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    public final SuspendFunction getLambda$_1540020500$app() {
        return _lambda$_1540020500;
    }
}
