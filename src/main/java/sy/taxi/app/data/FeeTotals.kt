package sy.taxi.app.data

/** Ride, distance, fare and commission totals for a slice of the fee stats. */
data class FeeTotals(
    val rides: Int = 0,
    val distanceKm: Double = 0.0,
    val grossFare: Double = 0.0,
    val commission: Double = 0.0,
)
