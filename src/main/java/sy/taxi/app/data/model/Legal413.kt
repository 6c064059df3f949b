/*
 * Carries an optional id, title and url, each null unless given.
 */
package sy.taxi.app.data.model

data class Legal413(
    val id: String? = null,
    val title: String? = null,
    val url: String? = null
)
