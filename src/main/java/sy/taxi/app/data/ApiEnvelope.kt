package sy.taxi.app.data

/** Generic error envelope. */
data class ApiEnvelope(
    val success: Boolean = false,
    val error: String? = null,
    val code: String? = null,
    val message: String? = null,
)
