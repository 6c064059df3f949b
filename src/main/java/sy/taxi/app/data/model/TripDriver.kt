/*
 * Holds one driver's identity, vehicle and rating figures for a trip.
 */
package sy.taxi.app.data.model

/**
 * Every parameter has a default, and only phone defaults to null.
 */
data class TripDriver(
    val id: Int = 0,
    val name: String? = "",
    val city: String? = "",
    val car: String? = "",
    val plate: String? = "",
    val seats: Int = 0,
    val vehicleTypeLabel: String? = "",
    val isFemale: Boolean = false,
    val rating: Double = 0.0,
    val ratingCount: Int = 0,
    val totalRides: Int = 0,
    val phone: String? = null
)
