package sy.taxi.app.data.model

/** بيانات إصدار التطبيق. */
data class AppRelease(
    val version: String = "",
    val size: String = "",
    val date: String = "",
    val url: String = ""
)
