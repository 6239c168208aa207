/*
 * Maps a list index to a content type by passing the option string at that index to contentType.
 */
package com.quarolio.kiosk.ui.signin

import unnamed.w61

class OptionContentTypeLookup(
    private val contentType: w61,
    private val items: List<String>,
) : w61 {
    fun invoke(index: Int): Any? =
        contentType.invoke(items[index])

    /**
     * A non-Number p1 fails the cast, and an index outside items throws.
     */
    override fun invoke(p1: Any?): Any? =
        invoke((p1 as Number).toInt())
}
