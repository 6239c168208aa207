/*
 * Gives the Pairing screen a one-argument callback that passes its string to KioskViewModel.pair;
 * the untyped overload casts to String, delegates, and answers with up3.a.
 */
package com.quarolio.kiosk.ui.navigation;

import com.quarolio.kiosk.ui.state.KioskViewModel;

import unnamed.up3;
import unnamed.w61;
import unnamed.w71;

final class KioskNavKt$KioskNav$1$1$1$1$2$1 extends w71 implements w61 {
    public KioskNavKt$KioskNav$1$1$1$1$2$1(Object receiverModel) {
        super(1, receiverModel, KioskViewModel.class, "pair", "pair(Ljava/lang/String;)V", 0);
    }

    public final void invoke(String s) {
        ((KioskViewModel) receiver).pair(s);
    }

    @Override
    public Object invoke(Object o) {
        invoke((String) o);
        return up3.a;
    }
}
