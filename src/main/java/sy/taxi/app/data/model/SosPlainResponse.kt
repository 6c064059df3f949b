/*
 * Status-only SOS reply; missing fields default to false or null.
 */
package sy.taxi.app.data.model

data class SosPlainResponse(
    val success: Boolean = false,
    val error: String? = null,
    val code: String? = null,
    val message: String? = null,
    val active: Boolean? = null
)
