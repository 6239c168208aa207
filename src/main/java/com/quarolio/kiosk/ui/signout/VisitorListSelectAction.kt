package com.quarolio.kiosk.ui.signout

import com.quarolio.kiosk.data.models.ActiveVisit

import unnamed.e52

// Click handler of a visitor card: marks its visit as the selected one.
internal class VisitorListSelectAction(
    private val visit: ActiveVisit,
    private val selectedDelegate: e52<ActiveVisit?>,
) : () -> Unit {
    /**
     * Selects the visit captured at creation, not whatever now sits at that index.
     */
    override fun invoke() {
        selectVisit(selectedDelegate, visit)
    }
}
