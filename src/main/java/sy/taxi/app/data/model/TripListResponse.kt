/*
 * Carries a success flag, optional trips, a count and an error.
 */
package sy.taxi.app.data.model

data class TripListResponse(
    val success: Boolean = false,
    val trips: List<Trip>? = null,
    val count: Int = 0,
    val error: String? = null
)
