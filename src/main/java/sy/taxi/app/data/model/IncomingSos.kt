package sy.taxi.app.data.model

import com.google.gson.JsonElement

/** SOS alert received from a contact. */
data class IncomingSos(
    val id: Int = 0,
    val name: String? = null,      // the person sending the SOS
    val phone: String? = null,
    val shareUrl: String? = null,  // their shared-location link
    val shareToken: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val at: JsonElement? = null,
    val active: Boolean = true,
)
