package sy.taxi.app.data.model

/** One ride on the statement. */
data class StatementRide(
    val id: Int = 0,
    val acceptedAt: Long = 0,
    val service: String? = null,
    val serviceLabel: String? = null,
    val from: String? = null,
    val to: String? = null,
    val distanceKm: Double = 0.0,
    val fare: Double = 0.0,
    val fee: Double = 0.0,
    val cancelled: Boolean = false
)
