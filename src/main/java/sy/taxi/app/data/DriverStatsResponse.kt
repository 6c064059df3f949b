/*
 * Holds a driver stats reply whose fields default to false, null or empty.
 */
package sy.taxi.app.data

data class DriverStatsResponse(
    val success: Boolean = false,
    val driver: DriverInfo? = null,
    val stats: DriverStats? = null,
    val currency: String = ""
)
