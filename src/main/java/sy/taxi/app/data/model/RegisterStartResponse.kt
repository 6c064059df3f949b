/*
 * Result of starting registration, with an error and code or the phone, grant and channel;
 * otpRequired defaults to true.
 */
package sy.taxi.app.data.model

data class RegisterStartResponse(
    val success: Boolean = false,
    val error: String? = null, val code: String? = null,
    val message: String? = null,
    val otpRequired: Boolean = true,
    val phone: String? = null,
    val grant: RegisterGrant? = null, val channel: String? = null
)
