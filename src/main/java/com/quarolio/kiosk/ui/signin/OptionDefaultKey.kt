/*
 * Ignores its argument and returns null for every input.
 */
package com.quarolio.kiosk.ui.signin

import unnamed.w61

object OptionDefaultKey : w61 {
    override fun invoke(p1: Any?): Nothing? = null
}
