package sy.taxi.app.data

/** A ride-history entry for the fees stats (driver fares vs. fee basis). */
data class FeeRide(
    val id: Int = 0,
    val acceptedAt: Long = 0L,
    val status: String? = null,
    val service: String? = null,
    val from: String? = null,
    val to: String? = null,
    val fare: Double = 0.0,
    val fee: Double = 0.0,
    val billed: Boolean = false,
    val cancelled: Boolean = false,
)
