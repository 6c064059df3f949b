/*
 * Wraps a reply that carries a ride list; rides defaults to empty.
 */
package sy.taxi.app.data.model

data class Orders413Response(
    val success: Boolean = false,
    val error: String? = null,
    val rides: List<Order413> = emptyList(),
    val hasMore: Boolean? = null
)
