/*
 * Click action that passes its option string unchanged to onValueChange, then returns up3.a.
 */
package com.quarolio.kiosk.ui.signin

import unnamed.u61
import unnamed.up3
import unnamed.w61

internal class SelectOptionAction(
    private val onValueChange: w61,
    private val option: String,
) : u61 {
    override fun invoke(): Any? {
        onValueChange.invoke(option)
        return up3.a
    }
}
