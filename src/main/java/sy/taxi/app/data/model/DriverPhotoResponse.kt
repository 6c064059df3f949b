/*
 * Carries a driver photo reply: success and error fields, a photo URL that defaults to empty,
 * driver info and a list of missing fields.
 */
package sy.taxi.app.data.model

import sy.taxi.app.data.CatalogOption
import sy.taxi.app.data.DriverInfo

data class DriverPhotoResponse(
    val success: Boolean = false, val error: String? = null, val code: String? = null,
    val message: String? = null, val photoUrl: String = "", val driver: DriverInfo? = null,
    val missingFields: List<CatalogOption>? = null,
)
