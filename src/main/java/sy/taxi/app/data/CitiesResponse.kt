/*
 * Carries a success flag, optional error text and a list of cities.
 */
package sy.taxi.app.data

/**
 * Every parameter has a default, so a caller may omit any of them.
 */
data class CitiesResponse(
    val success: Boolean = false,
    val error: String? = null,
    val cities: List<CityPlace> = emptyList(),
)
