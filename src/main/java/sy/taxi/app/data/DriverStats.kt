/*
 * Today's and overall driver figures, each field defaulting to zero.
 */
package sy.taxi.app.data

data class DriverStats(
    val todayRides: Int = 0,
    val todayEarnings: Double = 0.0,
    val totalRides: Int = 0,
    val balance: Double = 0.0,
    val rating: Double = 0.0
)
