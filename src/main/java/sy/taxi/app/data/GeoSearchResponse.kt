/*
 * Wraps geo search matches, and results defaults to an empty list rather than null.
 */
package sy.taxi.app.data

data class GeoSearchResponse(
    val success: Boolean = false,
    val error: String? = null,
    val results: List<GeoSearchResult> = emptyList()
)
