/*
 * Turns the app configuration's sign-out flags into booleans and reports whether sign-out by a
 * given lookup field is enabled; anonymous is stored but allows never reads it.
 */
package com.quarolio.kiosk.ui.state

import com.quarolio.kiosk.data.models.AppConfig
import com.quarolio.kiosk.data.models.LogoutLookupField

/**
 * Which sign-out methods are enabled by the app configuration.
 */
data class SignOutRules(
    val byCode: Boolean = false,
    val anonymous: Boolean = false,
    val byName: Boolean = false,
    val byEmail: Boolean = false,
    val byPhone: Boolean = false,
    val byCompany: Boolean = false,
) {
    /** True iff [field] is a lookup field enabled for sign-out. */
    fun allows(field: LogoutLookupField): Boolean = when (field) {
        // This when has no else branch, so a new LogoutLookupField value will not compile until it
        // is mapped here.
        LogoutLookupField.CODE -> byCode
        LogoutLookupField.NAME -> byName
        LogoutLookupField.EMAIL -> byEmail
        LogoutLookupField.PHONE -> byPhone
        LogoutLookupField.COMPANY -> byCompany
    }

    companion object {
        /**
         * A null config, app section or flag yields false through == true, so from(null) disables
         * every method.
         */
        fun from(config: AppConfig?): SignOutRules {
            val app = config?.app
            return SignOutRules(
                byCode = app?.logoutByCode == true,
                anonymous = app?.anonymousLogout == true,
                byName = app?.logoutByName == true,
                byEmail = app?.logoutByEmail == true,
                byPhone = app?.logoutByPhone == true,
                byCompany = app?.logoutByCompany == true,
            )
        }
    }
}
