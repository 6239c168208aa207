/*
 * Lets a one-argument string callback reach KioskViewModel.unlockStaff: the typed invoke forwards
 * to the model held in receiver, and the Object overload casts to String, delegates, and returns
 * up3.a.
 */
package com.quarolio.kiosk.ui.navigation;

import com.quarolio.kiosk.ui.state.KioskViewModel;

import unnamed.up3;
import unnamed.w61;
import unnamed.w71;

final class KioskNavKt$KioskNav$1$1$1$1$10$1 extends w71 implements w61 {
    public KioskNavKt$KioskNav$1$1$1$1$10$1(Object receiverModel) {
        super(1, receiverModel, KioskViewModel.class, "unlockStaff", "unlockStaff(Ljava/lang/String;)V", 0);
    }

    public final void invoke(String s) {
        ((KioskViewModel) receiver).unlockStaff(s);
    }

    @Override
    public Object invoke(Object o) {
        invoke((String) o);
        return up3.a;
    }
}
