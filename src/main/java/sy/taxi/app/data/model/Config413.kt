/*
 * Bundles contact, social, legal and referral sections with a success flag that defaults to false.
 */
package sy.taxi.app.data.model

data class Config413(
    val success: Boolean = false,
    val contact: Contact413? = null,
    val social: Social413? = null,
    val legal: List<Legal413>? = null,
    val referral: Referral413Flag? = null,
    val whatsappNumber: String? = null
)
