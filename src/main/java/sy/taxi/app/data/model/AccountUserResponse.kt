package sy.taxi.app.data.model

import sy.taxi.app.data.User

/**
 * نموذج الرد عند تسجيل الحساب أو التحقق منه — يحمل المستخدم وإشارة الحاجة إلى OTP.
 */
data class AccountUserResponse(
    val success: Boolean = false,
    val error: String? = null,
    val code: String? = null,
    val message: String? = null,
    val otpRequired: Boolean = true,
    val user: User? = null,
    val channel: String? = null
)
