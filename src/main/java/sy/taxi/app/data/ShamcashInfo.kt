package sy.taxi.app.data

/**
 * Top-up details provided by the server.
 */
data class ShamcashInfo(
    val enabled: Boolean = false,
    val mode: String? = null,
    val qr: String? = null,
    val qrImage: String? = null,
    val wallet: String? = null,
    val account: String? = null,
    val name: String? = null,
    val payLink: String? = null,
    val appPackage: String? = null,
    val amountText: String? = null,
    val note: String? = null
)
