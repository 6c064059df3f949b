/*
 * Response shape carrying success, error details, a readiness flag and VisibilityItem entries.
 */
package sy.taxi.app.data.model

/**
 * Items default to an empty list rather than null.
 */
data class DriverVisibilityResponse(
    val success: Boolean = false,
    val error: String? = null,
    val code: String? = null,
    val ready: Boolean = false,
    val items: List<VisibilityItem> = emptyList()
)
