package com.quarolio.kiosk.ui.signout

import com.quarolio.kiosk.data.models.ActiveVisit

// Maps a list index to the content type of the visit at that index.
class VisitorListItemsContentType(
    private val contentType: (item: ActiveVisit) -> Any?,
    private val items: List<ActiveVisit>
) : (Int) -> Any? {
    /**
     * Index must lie within items; a null result means no content type.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
