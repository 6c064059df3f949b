package sy.taxi.app.data.model

/** إعدادات الحساب العامة. */
data class AccountConfig(
    val success: Boolean = false,
    val customerPaymentEnabled: Boolean = false,
    val otpEnabled: Boolean = true,
    val whatsappNumber: String = ""
)
