/*
 * Holds a forgot reply, where reference and whatsapp default to empty strings rather than null.
 */
package sy.taxi.app.data

data class ForgotResponse(
    val success: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val reference: String = "",
    val whatsapp: String = ""
)
