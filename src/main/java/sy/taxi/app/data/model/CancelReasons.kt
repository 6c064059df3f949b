/*
 * Groups cancel reasons into rider and driver lists, either of which may be null.
 */
package sy.taxi.app.data.model

data class CancelReasons(
    val rider: List<CancelReason>? = null,
    val driver: List<CancelReason>? = null
)
