package sy.taxi.app.data.model

/**
 * Defaults let a partial body parse: success falls back to false and the other fields stay null.
 */
data class SosResponse(
    /**
     * يعاد true عند نجاح الطلب.
     */
    val success: Boolean = false,

    /** رسالة خطأ عند فشل الطلب. */
    val error: String? = null,

    /**
     * رمز الخطأ المنظم.
     */
    val code: String? = null,

    /** أرقام الطوارئ. */
    val emergencyNumbers: EmergencyNumbers? = null,

    /** رابط التتبع العام. */
    val shareUrl: String? = null,

    /** معلومات جهة اتصال الطوارئ إن كانت محفوظة. */
    val emergencyContact: EmergencyContact? = null
)
