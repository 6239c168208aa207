package com.quarolio.kiosk.ui.signout

import com.quarolio.kiosk.data.models.LogoutLookupField

/**
 * A lookup field offered on the sign-out screen, with the label and input placeholder shown for it.
 */
internal data class LookupOption(
    val field: LogoutLookupField,
    val label: String,
    val placeholder: String,
)
