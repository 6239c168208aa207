/*
 * Binds KioskViewModel.signOut as a one-argument callback for the SignOut screen; the Object
 * overload casts its argument to String, forwards it to the receiver and returns up3.a.
 */
package com.quarolio.kiosk.ui.navigation;

import com.quarolio.kiosk.ui.state.KioskViewModel;

import unnamed.up3;
import unnamed.w61;
import unnamed.w71;

final class KioskNavKt$KioskNav$1$1$1$1$19$1 extends w71 implements w61 {
    public KioskNavKt$KioskNav$1$1$1$1$19$1(Object receiverModel) {
        super(1, receiverModel, KioskViewModel.class, "signOut", "signOut(Ljava/lang/String;)V", 0);
    }

    public final void invoke(String s) {
        ((KioskViewModel) receiver).signOut(s);
    }

    @Override
    public Object invoke(Object o) {
        invoke((String) o);
        return up3.a;
    }
}
