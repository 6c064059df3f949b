/*
 * Carries a list of bookings and a success flag. The list defaults to null rather than to an empty
 * list.
 */
package sy.taxi.app.data.model

data class TripBookingsResponse(
    val success: Boolean = false,
    val bookings: List<TripBooking>? = null,
    val error: String? = null
)
