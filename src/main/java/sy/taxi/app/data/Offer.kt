/*
 * Holds one price offer for a ride, with every field defaulted so absent values become zero,
 * empty, false or null; isOpen requires status "offered" and expired false.
 */
package sy.taxi.app.data

/**
 * secondsLeft defaults to -1 and revision to 1 rather than zero, while etaMin and diff stay null
 * when absent, unlike etaMinutes.
 */
data class Offer(
    val id: Int = 0,
    val ride: Int = 0,
    val price: Double = 0.0,
    val message: String = "",
    val status: String = "",
    val statusLabel: String = "",
    val revision: Int = 1,
    val etaMinutes: Int = 0,
    val distanceKm: Double = 0.0,
    val driverLat: Double = 0.0,
    val driverLng: Double = 0.0,
    val expired: Boolean = false,
    val secondsLeft: Int = -1,
    val ttlSeconds: Int = 0,
    val updatedAt: Long = 0L,
    val createdAt: Long = 0L,
    val driver: DriverInfo? = null,
    val rank: Int = 0,
    val badges: List<String>? = null,
    val etaMin: Int? = null,
    val diff: Double? = null
) {
    /** العرض مفتوح وغير منتهٍ. */
    fun isOpen() = status == "offered" && !expired
}
