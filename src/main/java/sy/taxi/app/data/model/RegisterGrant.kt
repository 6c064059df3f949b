package sy.taxi.app.data.model

/** رمز منح التسجيل مع وقت انتهائه. */
data class RegisterGrant(val token: String = "", val exp: Long = 0)
