package sy.taxi.app.data.model

/** Totals of the statement. */
data class StatementSummary(
    val rides: Int = 0,
    val distanceKm: Double = 0.0,
    val grossFare: Double = 0.0,
    val commission: Double = 0.0,
    val commissionPercent: Double = 0.0
)
