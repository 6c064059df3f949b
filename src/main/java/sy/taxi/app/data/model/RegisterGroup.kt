/*
 * Describes one registration group; role defaults to rider when not given.
 */
package sy.taxi.app.data.model

data class RegisterGroup(
    val id: Int = 0,
    val title: String = "",
    val hint: String = "",
    val role: String = "rider"
)
