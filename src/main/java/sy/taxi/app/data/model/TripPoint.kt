/*
 * Holds one latitude and longitude pair, each defaulting to 0.0.
 */
package sy.taxi.app.data.model

data class TripPoint(
    val lat: Double = 0.0,
    val lng: Double = 0.0
)
