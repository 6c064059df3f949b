/*
 * Carries a success flag, an optional error and an optional UnratedRide.
 */
package sy.taxi.app.data.model

data class UnratedResponse(
    val success: Boolean = false,
    val error: String? = null,
    val ride: UnratedRide? = null
)
