/*
 * Login result: a success flag, an optional error and code, a token, and user or driver details.
 */
package sy.taxi.app.data

data class LoginResponse(
    val success: Boolean = false,
    val error: String? = null,
    val code: String? = null,
    val token: String? = null,
    val user: User? = null,
    val driver: DriverInfo? = null,
)
