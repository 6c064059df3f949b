/*
 * Response with a success flag, optional error fields and an optional user.
 */
package sy.taxi.app.data.model

data class Me413Response(
    val success: Boolean = false,
    val error: String? = null,
    val code: String? = null,
    val message: String? = null,
    val user: Me413User? = null
)
