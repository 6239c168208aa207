/*
 * Shows or hides the offline banner with enter and exit transitions, passing the banner content
 * from ComposableSingletons$SyncBannerKt to xl1.b. It folds visible and modifier into a dirty
 * change mask, and uses f22.g when bit 2 of defaultFlags is set. It then either emits or skips. A
 * lambda stored on the recompose scope calls the function again with the same arguments.
 */
package com.quarolio.kiosk.ui.components;

import java.util.Map;

import unnamed.cm3;
import unnamed.f22;
import unnamed.fn3;
import unnamed.ft0;
import unnamed.fw2;
import unnamed.gn3;
import unnamed.gt0;
import unnamed.gw0;
import unnamed.i22;
import unnamed.i93;
import unnamed.lr2;
import unnamed.lt0;
import unnamed.n81;
import unnamed.rv3;
import unnamed.tk1;
import unnamed.up3;
import unnamed.uv0;
import unnamed.v63;
import unnamed.x70;
import unnamed.xc;
import unnamed.xl1;

public final class SyncBannerKt {

    public static final void SyncBanner(boolean visible, i22 modifier, x70 composer, int changed, int defaultFlags) {
        int dirty = changed;
        n81 composerImpl = (n81) composer;
        composerImpl.Y(954698023);
        // Only when bits 0x6 of changed are clear is visible checked: h(visible) true adds 4,
        // false adds 2.
        if ((changed & 6) == 0) {
            dirty = (composerImpl.h(visible) ? 4 : 2) | changed;
        }
        int modifierDefault = defaultFlags & 2;
        i22 resolvedModifier;
        if (modifierDefault != 0) {
            dirty |= 0x30;
            resolvedModifier = modifier;
        } else if ((changed & 0x30) == 0) {
            resolvedModifier = modifier;
            dirty |= composerImpl.g(modifier) ? 32 : 16;
        } else {
            resolvedModifier = modifier;
        }
        // With dirty = 0x12 the mask gives 18, so composerImpl.O gets false. Any other pattern in
        // bits 0x13 passes true.
        if (composerImpl.O(dirty & 1, (dirty & 0x13) != 18)) {
            if (modifierDefault != 0) {
                resolvedModifier = f22.g;
            }
            boolean hidden = !visible;
            fn3 easing = gt0.a;
            Map emptyColors = rv3.a;
            // Enter and exit are built the same way: a v63 pairs an ft0 with a J spec and is
            // joined through .a with a gw0 spec. Enter uses xc.n and byte 0, and exit uses xc.o
            // and byte 1.
            i93 enterSpec = fw2.J(0.0F, 400.0F, new tk1(4294967297L), 1);
            xc enterAlignment = xc.n;
            ft0 enterFloat = new ft0(enterAlignment, (byte) 0);
            lt0 enter = new lt0(new cm3(null, new v63(enterFloat, enterSpec), null, null, 125));
            i93 exitSpec = fw2.J(0.0F, 400.0F, null, 5);
            lt0 enterWithExit = enter.a(new lt0(new cm3(new gw0(0.0F, exitSpec), null, null, null, 126)));
            i93 fadeSpec = fw2.J(0.0F, 400.0F, new tk1(4294967297L), 1);
            xc exitAlignment = xc.o;
            ft0 exitFloat = new ft0(exitAlignment, (byte) 1);
            uv0 exit = new uv0(new cm3(null, new v63(exitFloat, fadeSpec), null, null, 125));
            i93 exitFadeSpec = fw2.J(0.0F, 400.0F, null, 5);
            // 0x30d80 | (dirty & 0x70) forwards only the modifier's change bits to xl1.b.
            xl1.b(hidden, resolvedModifier, enterWithExit, exit.a(new uv0(new cm3(new gw0(0.0F, exitFadeSpec), null, null, null, 126))), null,
                    ComposableSingletons$SyncBannerKt.INSTANCE.getLambda$_563651249$app(), composerImpl, 0x30d80 | dirty & 0x70);
        } else {
            composerImpl.R();
        }
        lr2 recomposeScope = composerImpl.s();
        if (recomposeScope != null) {
            i22 modifierCopy = resolvedModifier;
            // The lambda passes gn3.Q(changed | 1) and the resolved modifier, which may already be
            // f22.g.
            recomposeScope.d = (composerArg, changedBits) -> {
                SyncBanner(visible, modifierCopy, (x70) composerArg, gn3.Q(changed | 1), defaultFlags);
                return up3.a;
            };
        }
    }
}
