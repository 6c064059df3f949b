/*
 * Holds one geo reply, where absent coordinates default to 0.0 and the address defaults to an
 * empty string.
 */
package sy.taxi.app.data

data class GeoResponse(
    val success: Boolean = false,
    val error: String? = null,
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val address: String = ""
)
