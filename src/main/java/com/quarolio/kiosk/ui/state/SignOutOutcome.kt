package com.quarolio.kiosk.ui.state

import com.quarolio.kiosk.data.repository.OnSiteVisitor

/** The view-layer outcome of a sign-out attempt. */
sealed interface SignOutOutcome {
    /** Success — the signed-out `Visitor` is carried along. */
    data class SignedOut(val visitor: OnSiteVisitor) : SignOutOutcome

    /** Sign-out was refused; [message] is shown to the user. */
    data class Refused(val message: String) : SignOutOutcome
}
