/*
 * Click action that passes the staff member's id, not the whole StaffMember, to onValueChange,
 * then returns up3.a.
 */
package com.quarolio.kiosk.ui.signin

import com.quarolio.kiosk.data.models.StaffMember
import unnamed.u61
import unnamed.up3
import unnamed.w61

internal class SelectStaffAction(
    private val onValueChange: w61,
    private val member: StaffMember,
) : u61 {
    override fun invoke(): Any? {
        onValueChange.invoke(member.id)
        return up3.a
    }
}
