package sy.taxi.app.data.model

/** List of incoming SOS alerts. */
data class IncomingSosResponse(
    val success: Boolean = false,
    val alerts: List<IncomingSos>? = null,
)
