package sy.taxi.app.data

/** مدينة/بلدة */
data class CityPlace(
    val key: String = "",
    val name: String = "",
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val gov: String = "",
    val type: String = "town",
)
