/*
 * Holds a success flag, optional error text and an optional RiderUser, each with a default.
 */
package sy.taxi.app.data.model

data class RiderMeResponse(
    val success: Boolean = false,
    val error: String? = null,
    val user: RiderUser? = null,
)
