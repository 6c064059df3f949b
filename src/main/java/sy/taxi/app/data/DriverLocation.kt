/*
 * Driver position and freshness data; every field defaults to zero or false.
 */
package sy.taxi.app.data

data class DriverLocation(
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val lastPing: Long = 0,
    val ageSeconds: Long = 0,
    val isOnline: Boolean = false
)
