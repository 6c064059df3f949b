/*
 * Payment details: amounts, currency, code, paid and ownership flags, wallet figures and an
 * optional ShamCash record.
 */
package sy.taxi.app.data

/**
 * Every property has a default, so an instance can be built with no arguments.
 */
data class PaymentInfo(
    val amount: Double = 0.0,
    val commission: Double = 0.0,
    val driverShare: Double = 0.0,
    val currency: String = "",
    val code: String = "",
    val isPaid: Boolean = false,
    val isMine: Boolean = false,
    val walletBalance: Double = 0.0,
    val canPayFromWallet: Boolean = false,
    val shamCash: ShamCash? = null
)
