/*
 * Carries a success flag plus optional message and error texts.
 */
package sy.taxi.app.data.model

data class TripMessageResponse(
    val success: Boolean = false,
    val message: String? = null,
    val error: String? = null
)
