/*
 * Holds a distance and an optional reason, defaulting to 0.0 and null.
 */
package sy.taxi.app.data.model

data class BlockedRequest(
    val distance: Double = 0.0,
    val reason: String? = null
)
