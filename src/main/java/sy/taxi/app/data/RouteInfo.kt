/*
 * Holds one route's polyline, distance, duration and source; missing values default to empty or
 * zero.
 */
package sy.taxi.app.data

data class RouteInfo(
    val polyline: String = "",
    val distanceM: Int = 0,
    val durationS: Int = 0,
    val source: String = ""
)
