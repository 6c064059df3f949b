/*
 * Holds one account's fields, each with a default; isDriver is true only when role equals "driver"
 * exactly.
 */
package sy.taxi.app.data

data class User(
    val id: Int = 0,
    val name: String = "",
    val phone: String = "",
    val role: String = "rider", // rider | driver
    val city: String = "",
    val balance: Double = 0.0,
    val mapStyle: String? = null
) {
    val isDriver get() = role == "driver"
}
