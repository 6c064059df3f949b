/*
 * Holds optional phone, WhatsApp, email and hours strings, each null by default.
 */
package sy.taxi.app.data.model

data class Contact413(
    val phone: String? = null,
    val whatsapp: String? = null,
    val email: String? = null,
    val hours: String? = null
)
