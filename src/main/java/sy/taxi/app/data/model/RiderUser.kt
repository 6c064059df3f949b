/*
 * Holds one rider's identity, block status and counters, every field defaulting to zero, false or
 * null.
 */
package sy.taxi.app.data.model

/**
 * The constructor does not tie blockReason to blocked, so either can be set without the other.
 */
data class RiderUser(
    val id: Int = 0,
    val name: String? = null,
    val phone: String? = null,
    val role: String? = null,
    val city: String? = null,
    val blocked: Boolean = false,
    val blockReason: String? = null,
    val warnings: Int = 0,
    val cancels: Int = 0,
    val debt: Double = 0.0,
)
