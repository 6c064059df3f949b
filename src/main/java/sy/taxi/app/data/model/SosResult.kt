package sy.taxi.app.data.model

/**
 * نتيجة إرسال تنبيه الطوارئ.
 */
data class SosResult(
    val success: Boolean = false,
    /** رسالة سبب الرفض عند success=false. */
    val error: String? = null,
    val code: String? = null,
    val alertId: Int = 0,
    val shareUrl: String? = null,
    val message: String? = null,
    val contacts: List<SosContact>? = null,
    val emergencyNumbers: EmergencyNumbers? = null,
    val emergencyContact: EmergencyContact? = null
)
