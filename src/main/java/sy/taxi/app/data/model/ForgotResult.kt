package sy.taxi.app.data.model

/** Response of the forgot-password request. */
data class ForgotResult(
    val success: Boolean = false,
    val error: String? = null,
    val code: String? = null,
    val message: String? = null,
    val reference: String = "",
    val whatsapp: String = "",
)
