/*
 * A point given by latitude, longitude and address text; every property has a default value.
 */
package sy.taxi.app.data

data class Place(
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val address: String = ""
)
