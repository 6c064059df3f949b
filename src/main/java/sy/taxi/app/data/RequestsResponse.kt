package sy.taxi.app.data

/** الطلبات التي يمكن للسائق الردّ عليها (driver/requests). */
data class RequestsResponse(
    val success: Boolean = false,
    val error: String? = null,
    val requests: List<Ride> = emptyList()
)
