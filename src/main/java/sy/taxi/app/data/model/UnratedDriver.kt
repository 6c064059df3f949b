/*
 * Holds a driver's name, car and rating, with rating defaulting to 0.0.
 */
package sy.taxi.app.data.model

data class UnratedDriver(
    val name: String? = null,
    val car: String? = null,
    val rating: Double = 0.0
)
