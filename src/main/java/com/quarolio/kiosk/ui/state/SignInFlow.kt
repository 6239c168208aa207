/*
 * Signs a visitor in by fetching an optional print target, passing the converted visit and that
 * target to the repository, requesting a sync, requesting a print only when a target exists, and
 * returning the confirmation copy.
 */
package com.quarolio.kiosk.ui.state

import com.quarolio.kiosk.data.models.SignInData
import com.quarolio.kiosk.data.repository.LegacyQueueImporterKt
import com.quarolio.kiosk.data.repository.PrintTarget
import com.quarolio.kiosk.data.repository.VisitRepository

/** Signs the visitor in through the repository, requests a sync, and requests a print when a print
 *  target is available. */
class SignInFlow(
    private val visits: VisitRepository,
    private val requestSync: () -> Unit,
    private val printTarget: suspend () -> PrintTarget? = { null },
    private val requestPrint: () -> Unit = {},
) {
    suspend fun signIn(data: SignInData, online: Boolean, printerReady: Boolean): SignInConfirmation {
        // The target is read once, before sign-in, so the same value goes to the repository and
        // decides both the print request and the print line.
        val target = printTarget()
        val visit = visits.signIn(LegacyQueueImporterKt.toNewVisit(data), target)
        requestSync()
        if (target != null) requestPrint()

        // A staff id wins over a department id when both are set.
        val hostStatus = when {
            data.staffId != null -> HostChoice.STAFF
            data.departmentId != null -> HostChoice.DEPARTMENT
            else -> HostChoice.NONE
        }
        return SignInConfirmation(
            clientUuid = visit.clientUuid,
            signOutCode = visit.signOutCode,
            title = "You're signed in!",
            subtitle = ConfirmationCopy.INSTANCE.signInSubtitle(hostStatus, online),
            printLine = ConfirmationCopy.INSTANCE.printLine(target != null, printerReady, online),
        )
    }
}
