/*
 * Carries one keyed pass or fail check with an optional label and note.
 */
package sy.taxi.app.data.model

data class VisibilityItem(
    val key: String = "",
    val ok: Boolean = false,
    val label: String? = null,
    val note: String? = null
)
