/*
 * Pairs an app configuration with its staff list as one value; unlike the others, it is not marked
 * serializable.
 */
package com.quarolio.kiosk.config

import com.quarolio.kiosk.data.models.AppConfig
import com.quarolio.kiosk.data.models.StaffMember

data class UiConfig(
    val config: AppConfig,
    val staff: List<StaffMember>,
)
