/*
 * Result of a registration verify step: a grant, or an error with its code.
 */
package sy.taxi.app.data.model

data class RegisterVerifyResponse(
    val success: Boolean = false,
    val error: String? = null,
    val code: String? = null,
    val grant: RegisterGrant? = null
)
