/*
 * Generic reply model with a success flag and optional error, code, message and channel strings.
 */
package sy.taxi.app.data.model

data class AccountMessageResponse(
    val success: Boolean = false,
    val error: String? = null,
    val code: String? = null,
    val message: String? = null,
    val channel: String? = null
)
