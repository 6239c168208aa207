/*
 * Draws one department row of a list. It reads the Department at the given index and marks it
 * selected when its id equals value. It renders the row through SelectableRow with a click action
 * that passes the id to onValueChange. A new action is built only when composer.g or composer.i
 * returns true, or composer.L yields w70.a; otherwise the value from composer.L is passed on.
 */
package com.quarolio.kiosk.ui.signin

import com.quarolio.kiosk.data.models.Department
import unnamed.hs1
import unnamed.m71
import unnamed.n81
import unnamed.u61
import unnamed.up3
import unnamed.w61
import unnamed.w70
import unnamed.x70

class DepartmentItemContent(
    private val items: List<Department>,
    private val value: String,
    private val onValueChange: w61,
) : m71 {
    fun invoke(
        hs: hs1,
        index: Int,
        x: x70?,
        y: Int,
    ) {
        val composer = x as n81
        // Compose change flags for the item scope and the index
        var bits = y
        // Example: y = 0, composer.g(hs) true and composer.e(index) false give bits = 4 or 16 =
        // 20; 20 and 147 = 16, which is not 146.
        if (y and 6 == 0) {
            bits = bits or if (composer.g(hs)) 4 else 2
        }
        if (y and 48 == 0) {
            bits = bits or if (composer.e(index)) 32 else 16
        }
        if (!composer.O(bits and 1, bits and 147 != 146)) {
            composer.R()
            return
        }
        val department = items[index]
        composer.W(-546107511)

        val selected = value == department.id
        val rowHandler = composer.g(onValueChange) or composer.i(department)
        var row = composer.L()
        if (rowHandler || row === w70.a) {
            row = SelectDepartmentAction(onValueChange, department)
            composer.g0(row)
        }
        // Department rows pass null as the fourth argument, where staff rows pass a job title or
        // email.
        SelectableRow(department.name, selected, row as u61, null, composer, 0, 8)
        composer.q(false)
    }

    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        invoke(p1 as hs1, (p2 as Number).toInt(), p3 as x70?, (p4 as Number).toInt())
        return up3.a
    }
}
