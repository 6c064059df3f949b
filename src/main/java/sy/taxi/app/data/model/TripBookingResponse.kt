/*
 * Carries one booking along with a success flag and an optional message or error.
 */
package sy.taxi.app.data.model

data class TripBookingResponse(
    val success: Boolean = false,
    val booking: TripBooking? = null,
    val message: String? = null,
    val error: String? = null
)
