package sy.taxi.app.data

/**
 * لمعاينة سعر الرحلة والمسار قبل الطلب
 */
data class RouteResponse(
    val success: Boolean = false,
    val error: String? = null,
    val polyline: String = "",
    val distanceM: Int = 0,
    val durationS: Int = 0,
    val source: String = "",
    val fare: FareEstimate? = null,
    val services: List<ServiceOption> = emptyList()
)
