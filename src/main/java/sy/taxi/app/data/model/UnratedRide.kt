/*
 * Holds a finished ride waiting for a rating: its identifier, finish time, fare, endpoints and
 * driver.
 */
package sy.taxi.app.data.model

data class UnratedRide(
    val id: Int = 0,
    val finishedAt: Long = 0L,
    val fare: Double = 0.0,
    val from: String? = null,
    val to: String? = null,
    val driver: UnratedDriver? = null
)
