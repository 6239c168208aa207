/*
 * Draws one visitor card per list index, reading the visit from items and the current selection
 * from selectedDelegate. The card is highlighted when its visit id matches the selection, and
 * tapping it writes that visit back into the same delegate through VisitorListSelectAction. The
 * card shows the visitor's name, then the company and the host only when they are present. All
 * drawing calls run only when the composer's O check passes.
 */
package com.quarolio.kiosk.ui.signout

import androidx.compose.foundation.layout.b
import androidx.compose.ui.node.LayoutNode

import com.quarolio.kiosk.data.models.ActiveVisit

import unnamed.c23
import unnamed.cq2
import unnamed.e50
import unnamed.e52
import unnamed.f22
import unnamed.f83
import unnamed.g51
import unnamed.hs1
import unnamed.is3
import unnamed.iz1
import unnamed.n81
import unnamed.qf
import unnamed.r40
import unnamed.sw2
import unnamed.tz
import unnamed.v40
import unnamed.w70
import unnamed.x40
import unnamed.x70
import unnamed.xg0
import unnamed.y52
import unnamed.y6
import unnamed.zi3

// Item content of the visitor list: a bordered, clickable card with the visitor's name, company and host.
class VisitorListItemContent(
    private val items: List<ActiveVisit>,
    private val selectedDelegate: e52<ActiveVisit?>
) : (hs1, Int, x70, Int) -> Unit {
    override fun invoke(scope: hs1, index: Int, composer: x70, changed: Int) {
        // When bits 6 of changed are clear, the scope bits come from composer.g(scope): 4 if it
        // returns true, otherwise 2.
        var dirty = if ((changed and 6) == 0) {
            changed or (if ((composer as n81).g(scope)) 4 else 2)
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            // The index bits are filled the same way, 32 or 16, only when bits 0x30 of changed are
            // clear.
            dirty = dirty or (if ((composer as n81).e(index)) 32 else 16)
        }
        // For example, scope bit 2, index bit 16 and bit 128 set, with bit 1 clear, mask to 146,
        // so parametersChanged is false.
        val parametersChanged = (dirty and 0x93) != 146
        val composerImpl = composer as n81
        if (composerImpl.O(dirty and 1, parametersChanged)) {
            val visit = items[index]
            composerImpl.W(-1429429630)
            // A null selection never matches, so no card is highlighted until a visit is chosen.
            val selected = selectedVisit(selectedDelegate)?.id == visit.id
            val clipped = is3.k(b.b(f22.g, 1.0f), sw2.a(16.0f))
            // The selected card gets a 2-unit border instead of 1, clipped with the same 16-unit
            // corner radius.
            val borderWidth = if (selected) 2.0f else 1.0f
            val borderColor: Long
            if (selected) {
                composerImpl.W(-1429083516)
                // The selected border colour is read from the composition local x40.a, while
                // unselected cards use a fixed colour.
                borderColor = (composerImpl.k(x40.a) as v40).a
                composerImpl.q(false)
            } else {
                composerImpl.W(-1428973900)
                composerImpl.q(false)
                borderColor = y6.c(4293060848L)
            }
            val itemModifier = iz1.k(tz.N(clipped, borderWidth, borderColor, sw2.a(16.0f)), r40.d, y6.e)
            // The click handler is cached in a composer slot and rebuilt only when the visit
            // changed or the slot still holds w70.a.
            val visitChanged = composerImpl.i(visit)
            var onClick = composerImpl.L()
            if (visitChanged || onClick == w70.a) {
                onClick = VisitorListSelectAction(visit, selectedDelegate)
                composerImpl.g0(onClick)
            }
            @Suppress("UNCHECKED_CAST")
            val paddedModifier = xg0.B(
                androidx.compose.foundation.b.b(itemModifier, false, null, onClick as () -> Unit, 15),
                18.0f
            )
            val measurePolicy = e50.a(qf.b, cq2.s, composerImpl, 0)
            val compositeKeyHash = composerImpl.T.hashCode()
            val localMap = composerImpl.m()
            val materializedModifier = y52.K(composerImpl, paddedModifier)
            composerImpl.a0()
            if (composerImpl.S) {
                composerImpl.l(LayoutNode.X)
            } else {
                composerImpl.j0()
            }
            c23.f(composerImpl, cq2.B, measurePolicy)
            c23.f(composerImpl, cq2.A, localMap)
            c23.f(composerImpl, cq2.C, compositeKeyHash)
            c23.e(composerImpl)
            c23.f(composerImpl, cq2.z, materializedModifier)
            zi3.b(
                visit.visitorName, null, 0L, f83.c(18), g51.k, null, 0L, null, 0L, 0, false, 0, 0, null,
                composerImpl, 1597440, 0, 262062
            )
            val visitorCompany = visit.visitorCompany
            // The company line is skipped when it is null or blank; both branches still pair W
            // with q(false).
            if (!visitorCompany.isNullOrBlank()) {
                composerImpl.W(-1766818353)
                zi3.b(
                    visit.visitorCompany!!, null, r40.c, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                    composerImpl, 384, 0, 262138
                )
                composerImpl.q(false)
            } else {
                composerImpl.W(-1766718409)
                composerImpl.q(false)
            }
            val staff = visit.staff
            // The host line appears only when a staff record exists, as "Visiting" followed by the
            // staff name.
            if (staff == null) {
                composerImpl.W(-1766676839)
                composerImpl.q(false)
            } else {
                composerImpl.W(-1766676838)
                zi3.b(
                    "Visiting ${staff.name}", null, r40.c, f83.c(13), null, null, 0L, null, 0L, 0, false, 0, 0, null,
                    composerImpl, 24960, 0, 262122
                )
                composerImpl.q(false)
            }
            composerImpl.q(true)
            composerImpl.q(false)
        } else {
            // When O returns false, none of the card is emitted here; only R is called.
            composerImpl.R()
        }
    }
}
