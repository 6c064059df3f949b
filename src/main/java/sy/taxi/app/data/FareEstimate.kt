/*
 * Holds one fare estimate reply with distance, pricing inputs, fare range, commission split, seat
 * fare and service options.
 */
package sy.taxi.app.data

/**
 * With no values given, it reads as an unsuccessful taxi estimate on four seats with zero amounts.
 */
data class FareEstimate(
    val success: Boolean = false,
    val distanceKm: Double = 0.0,
    val baseFare: Double = 0.0,
    val perKm: Double = 0.0,
    val minimumFare: Double = 0.0,
    val fare: Double = 0.0,
    val minPrice: Double = 0.0,
    val maxPrice: Double = 0.0,
    val commission: Double = 0.0,
    val driverShare: Double = 0.0,
    val currency: String = "",
    val service: String = "taxi",
    val serviceLabel: String = "",
    val seatFare: Double = 0.0,
    val seatsBasis: Int = 4,
    val services: List<ServiceOption> = emptyList()
)
