/*
 * Lets the Reconnect screen's one-argument callback reach KioskViewModel.reconnect; the Object
 * overload casts its argument to String, calls reconnect on the receiver and returns up3.a.
 */
package com.quarolio.kiosk.ui.navigation;

import com.quarolio.kiosk.ui.state.KioskViewModel;

import unnamed.up3;
import unnamed.w61;
import unnamed.w71;

final class KioskNavKt$KioskNav$1$1$1$1$3$1 extends w71 implements w61 {
    public KioskNavKt$KioskNav$1$1$1$1$3$1(Object receiverModel) {
        super(1, receiverModel, KioskViewModel.class, "reconnect", "reconnect(Ljava/lang/String;)V", 0);
    }

    public final void invoke(String s) {
        ((KioskViewModel) receiver).reconnect(s);
    }

    @Override
    public Object invoke(Object o) {
        invoke((String) o);
        return up3.a;
    }
}
