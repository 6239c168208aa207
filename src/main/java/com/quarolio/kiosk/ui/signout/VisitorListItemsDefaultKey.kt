package com.quarolio.kiosk.ui.signout

// Default content type of the visitor list items: none.
object VisitorListItemsDefaultKey : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
