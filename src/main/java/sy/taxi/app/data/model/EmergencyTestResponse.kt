package sy.taxi.app.data.model

/** Response of the SOS test send. */
data class EmergencyTestResponse(
    val success: Boolean = false,
    val error: String? = null,
    val code: String? = null,
    val message: String? = null,
    val whatsappUrl: String? = null,
    val smsUri: String? = null,
    val contacts: List<SosContact>? = null,
    val remaining: Int? = null,     // tests left
)
