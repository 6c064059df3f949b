/*
 * Describes one cancel reason by key and label; excused defaults to false.
 */
package sy.taxi.app.data.model

data class CancelReason(
    val key: String? = null,
    val label: String? = null,
    val excused: Boolean = false
)
