/*
 * Click action that passes the department's id, not the Department itself, to onValueChange, then
 * returns up3.a.
 */
package com.quarolio.kiosk.ui.signin

import com.quarolio.kiosk.data.models.Department
import unnamed.u61
import unnamed.up3
import unnamed.w61

internal class SelectDepartmentAction(
    private val onValueChange: w61,
    private val dept: Department,
) : u61 {
    override fun invoke(): Any? {
        onValueChange.invoke(dept.id)
        return up3.a
    }
}
