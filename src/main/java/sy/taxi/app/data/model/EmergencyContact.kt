/*
 * A name and phone pair, both nullable and defaulting to null.
 */
package sy.taxi.app.data.model

data class EmergencyContact(
    val name: String? = null,
    val phone: String? = null
)
