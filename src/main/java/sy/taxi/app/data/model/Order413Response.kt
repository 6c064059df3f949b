/*
 * Wraps a reply that carries one ride; ride is null when absent.
 */
package sy.taxi.app.data.model

data class Order413Response(
    val success: Boolean = false,
    val error: String? = null,
    val code: String? = null,
    val ride: Order413? = null
)
