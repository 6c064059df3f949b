/*
 * Carries a success flag, an optional single trip, message and error.
 */
package sy.taxi.app.data.model

data class TripResponse(
    val success: Boolean = false,
    val trip: Trip? = null,
    val message: String? = null,
    val error: String? = null
)
