package sy.taxi.app.data

/** Payment gateway details: its number, status and expiry time. */
data class FeeGateway(
    val no: String? = null,
    val status: String? = null,
    val expiresAt: Long = 0
)
