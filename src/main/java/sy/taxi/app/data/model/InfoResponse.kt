/*
 * Holds support contact details and an optional AppRelease; every field has a default, so missing
 * values stay empty or null.
 */
package sy.taxi.app.data.model

data class InfoResponse(
    val success: Boolean = false,
    val whatsappNumber: String = "",
    val whatsappLink: String = "",
    val supportPhone: String = "",
    val supportEmail: String = "",
    val supportHours: String = "",
    val app: AppRelease? = null
)
