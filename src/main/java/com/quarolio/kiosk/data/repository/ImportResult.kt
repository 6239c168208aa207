/*
 * Plain pair of counts, imported and quarantined, without the serialization annotation.
 */
package com.quarolio.kiosk.data.repository

data class ImportResult(val imported: Int, val quarantined: Int)
