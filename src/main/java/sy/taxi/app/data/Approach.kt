package sy.taxi.app.data

/** Approach route (encoded polyline) + ETA. */
data class Approach(
    val target: String = "",
    val polyline: String = "",
    val distanceM: Int = 0,
    val durationS: Int = 0,
    val etaMinutes: Int = 0,
    val source: String = "",
)
