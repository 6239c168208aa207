package com.quarolio.kiosk.ui.signout

import com.quarolio.kiosk.data.models.ActiveVisit

// Maps a list index to the key of the visit at that index.
class VisitorListItemsKeyIndex(
    private val key: (item: ActiveVisit) -> Any,
    private val items: List<ActiveVisit>
) : (Int) -> Any {
    /**
     * Index must lie within items, otherwise IndexOutOfBoundsException is thrown.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
