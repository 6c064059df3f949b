package sy.taxi.app.data

/** استجابة عرض السعر. */
data class OfferResponse(
    val success: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val offer: Offer? = null,
    val updated: Boolean = false,
    val ride: Ride? = null,
    val until: Long = 0L
)
