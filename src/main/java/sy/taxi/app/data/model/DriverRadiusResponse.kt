/*
 * Carries a service-radius reply: success and error fields, a numeric radius that defaults to zero
 * and an optional label.
 */
package sy.taxi.app.data.model

data class DriverRadiusResponse(
    val success: Boolean = false, val error: String? = null, val code: String? = null,
    val message: String? = null, val serviceRadius: Double = 0.0, val serviceRadiusLabel: String? = null,
)
