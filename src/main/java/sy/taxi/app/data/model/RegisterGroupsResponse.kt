/*
 * Carries registration groups and a success flag; groups defaults to an empty list.
 */
package sy.taxi.app.data.model

data class RegisterGroupsResponse(
    val success: Boolean = false,
    val groups: List<RegisterGroup> = emptyList()
)
