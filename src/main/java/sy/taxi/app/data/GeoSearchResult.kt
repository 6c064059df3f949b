/*
 * Holds one search match with a name, an address and coordinates, each defaulting to empty or 0.0.
 */
package sy.taxi.app.data

data class GeoSearchResult(
    val name: String = "",
    val address: String = "",
    val lat: Double = 0.0,
    val lng: Double = 0.0
)
