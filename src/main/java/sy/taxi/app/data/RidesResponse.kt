/*
 * Wraps a server reply listing rides; missing fields default to false and an empty list.
 */
package sy.taxi.app.data

data class RidesResponse(
    val success: Boolean = false,
    val rides: List<Ride> = emptyList()
)
