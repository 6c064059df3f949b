/*
 * Nearby drivers with their count and radiusKm; the defaults give an empty, unsuccessful result.
 */
package sy.taxi.app.data

data class NearbyResponse(
    val success: Boolean = false,
    val drivers: List<DriverInfo> = emptyList(),
    val count: Int = 0,
    val radiusKm: Double = 0.0,
)
