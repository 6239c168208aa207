/*
 * Wraps a KioskViewModel as the SignIn screen's submit callback: the Object overload casts its
 * argument to SignInData, so any other type fails with ClassCastException, then calls signIn on
 * the receiver and returns up3.a.
 */
package com.quarolio.kiosk.ui.navigation;

import com.quarolio.kiosk.data.models.SignInData;
import com.quarolio.kiosk.ui.state.KioskViewModel;

import unnamed.up3;
import unnamed.w61;
import unnamed.w71;

final class KioskNavKt$KioskNav$1$1$1$1$15$1 extends w71 implements w61 {
    public KioskNavKt$KioskNav$1$1$1$1$15$1(Object receiverModel) {
        super(1, receiverModel, KioskViewModel.class, "signIn", "signIn(Lcom/quarolio/kiosk/data/models/SignInData;)V", 0);
    }

    public final void invoke(SignInData data) {
        ((KioskViewModel) receiver).signIn(data);
    }

    @Override
    public Object invoke(Object o) {
        invoke((SignInData) o);
        return up3.a;
    }
}
