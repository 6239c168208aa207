/*
 * Adapts KioskViewModel.signOutLookup into a two-argument callback, which is why arity 2 goes to
 * the superclass and k71 is implemented; the untyped invoke casts the first argument to
 * LogoutLookupField and the second to String before delegating, then returns up3.a.
 */
package com.quarolio.kiosk.ui.navigation;

import com.quarolio.kiosk.data.models.LogoutLookupField;
import com.quarolio.kiosk.ui.state.KioskViewModel;

import unnamed.k71;
import unnamed.up3;
import unnamed.w71;

final class KioskNavKt$KioskNav$1$1$1$1$21$1 extends w71 implements k71 {
    public KioskNavKt$KioskNav$1$1$1$1$21$1(Object receiverModel) {
        super(2, receiverModel, KioskViewModel.class, "signOutLookup",
                "signOutLookup(Lcom/quarolio/kiosk/data/models/LogoutLookupField;Ljava/lang/String;)V", 0);
    }

    public final void invoke(LogoutLookupField field, String s) {
        ((KioskViewModel) receiver).signOutLookup(field, s);
    }

    @Override
    public Object invoke(Object fieldArg, Object valueArg) {
        invoke((LogoutLookupField) fieldArg, (String) valueArg);
        return up3.a;
    }
}
