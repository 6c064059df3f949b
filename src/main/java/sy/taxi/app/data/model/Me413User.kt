package sy.taxi.app.data.model

/**
 * ===============================================================
 *  Me413User – بيانات الحساب المحمي (Protected User)
 * ===============================================================
 * يضمن إرجاع first/last حتى لو لم تُرسَل firstName/lastName،
 * وذلك بالاشتقاق من name.
 */
data class Me413User(

    val id: Int = 0,
    val name: String = "",

    val firstName: String? = null,
    val lastName: String? = null,

    val phone: String = "",
    val role: String = "rider",
    val email: String? = null,

    // بيانات الطوارئ
    val emergencyName: String? = null,
    val emergencyPhone: String? = null,
    val emergency2Name: String? = null,
    val emergency2Phone: String? = null,

    val photoUrl: String? = null,

    // إعدادات واجهة المستخدم
    val uiTheme: String? = null,
    val uiMode: String? = null,
    val referralCode: String? = null
) {

    /**
     * الاسم الأول (fallback ذكي)
     */
    val first: String
        get() = (firstName?.takeIf { it.isNotBlank() })
            ?: name.trim().substringBefore(" ")

    /**
     * الاسم الأخير (fallback ذكي)
     */
    val last: String
        get() {
            // The name is trimmed first so that leading or trailing spaces don't create an empty
            // split. For example, "  Ali Hassan Omar " becomes "Ali Hassan Omar", and last is then
            // "Hassan Omar", with everything after the first space. A single-word name yields "".
            val full = name.trim()
            // A blank lastName counts as missing, so an empty value sent for it still falls back
            // to the part derived from name.
            return lastName?.takeIf { it.isNotBlank() }
                ?: if (full.contains(" ")) full.substringAfter(" ").trim() else ""
        }

    /**
     * الاسم الكامل الرسمي
     */
    val fullName: String
        get() = listOf(first, last)
            .filter { it.isNotBlank() }
            .joinToString(" ")
            .ifBlank { name }
}
