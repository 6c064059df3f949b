/*
 * Holds a driver's display fields; rating defaults to 0.0 and the rest to null.
 */
package sy.taxi.app.data.model

data class Driver413(
    val name: String? = null,
    val photoUrl: String? = null,
    val rating: Double = 0.0,
    val car: String? = null,
    val plate: String? = null
)
