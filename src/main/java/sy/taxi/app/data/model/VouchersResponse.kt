package sy.taxi.app.data.model

data class VouchersResponse(
    val success: Boolean = false,
    val error: String? = null,
    val vouchers: List<Voucher>? = null,
    val usable: List<Voucher>? = null,
    val items: List<Voucher>? = null
) {
    /**
     * Takes the first non-null of vouchers, usable or items, so an empty but present vouchers
     * hides the rest; keeps positive ids whose usable is null or true.
     */
    fun getUsableList(): List<Voucher> {
        val raw = vouchers ?: usable ?: items ?: emptyList()
        return raw.filter { (it.id > 0) && (it.usable != false) }
    }
}
