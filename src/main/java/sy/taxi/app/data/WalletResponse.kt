/*
 * Carries a wallet reply: balance, debt, held amount, hold hours, currency, pending request count
 * and optional ShamCash details.
 */
package sy.taxi.app.data

data class WalletResponse(
    val success: Boolean = false,
    val balance: Double = 0.0,
    val debt: Double = 0.0,
    val heldBalance: Double = 0.0,
    val holdHours: Int = 0,
    val currency: String = "",
    val pendingRequests: Int = 0,
    val shamCash: ShamCash? = null
)
