package sy.taxi.app.data.model

/** رد رفع صورة الملف الشخصي. */
data class Photo413Response(
    val success: Boolean = false,
    val error: String? = null,
    val code: String? = null,
    val message: String? = null,
    val photoUrl: String? = null,
    val user: Me413User? = null
)
