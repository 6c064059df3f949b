package sy.taxi.app.data.model

/** رد بسيط يحمل النجاح أو الخطأ فقط. */
data class Plain413Response(
    val success: Boolean = false,
    val error: String? = null,
    val code: String? = null,
    val message: String? = null
)
