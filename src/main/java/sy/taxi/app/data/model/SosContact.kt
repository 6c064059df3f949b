package sy.taxi.app.data.model

/**
 * One trusted contact of an SOS, with its contact links and delivery flags.
 */
data class SosContact(
    val name: String? = null,
    val phone: String? = null,
    val hasApp: Boolean = false,
    val whatsappSent: Boolean = false,
    val smsSent: Boolean = false,
    val whatsappUrl: String? = null,
    val smsUri: String? = null,
    val tel: String? = null,
    val slot: Int = 0,
    val pushSent: Boolean = false,
)
