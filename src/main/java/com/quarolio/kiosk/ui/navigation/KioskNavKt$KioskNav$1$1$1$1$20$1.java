/*
 * Binds KioskViewModel.signOutByScan as a one-argument SignOut callback; the Object overload casts
 * its argument to String, forwards it to the receiver, then returns up3.a.
 */
package com.quarolio.kiosk.ui.navigation;

import com.quarolio.kiosk.ui.state.KioskViewModel;

import unnamed.up3;
import unnamed.w61;
import unnamed.w71;

final class KioskNavKt$KioskNav$1$1$1$1$20$1 extends w71 implements w61 {
    public KioskNavKt$KioskNav$1$1$1$1$20$1(Object receiverModel) {
        super(1, receiverModel, KioskViewModel.class, "signOutByScan", "signOutByScan(Ljava/lang/String;)V", 0);
    }

    public final void invoke(String s) {
        ((KioskViewModel) receiver).signOutByScan(s);
    }

    @Override
    public Object invoke(Object o) {
        invoke((String) o);
        return up3.a;
    }
}
