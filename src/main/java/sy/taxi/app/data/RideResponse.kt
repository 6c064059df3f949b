/*
 * Carries one server reply about a ride; missing fields default to false, null or zero.
 */
package sy.taxi.app.data

data class RideResponse(
    val success: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val ride: Ride? = null,
    val serverTime: Long = 0
)
