/*
 * Wraps a voucher reply: success and error fields, three voucher lists that default to empty, plus
 * an optional single voucher and currency.
 */
package sy.taxi.app.data.model

data class Vouchers413Response(
    val success: Boolean = false,
    val error: String? = null,
    val code: String? = null,
    val message: String? = null,
    val vouchers: List<Voucher413> = emptyList(),
    val used: List<Voucher413> = emptyList(),
    val expired: List<Voucher413> = emptyList(),
    val voucher: Voucher413? = null,
    val currency: String? = null
)
