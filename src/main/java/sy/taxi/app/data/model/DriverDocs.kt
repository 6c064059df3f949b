/*
 * Groups a driver's document records with a completeness flag, status and reject reason, and keeps
 * the deadline as unparsed JSON.
 */
package sy.taxi.app.data.model

import com.google.gson.JsonElement

data class DriverDocs(
    val license: DocFile? = null,
    val id: DocFile? = null,
    val cars: List<CarDoc>? = null,
    val complete: Boolean = false,
    val status: String? = null,
    val rejectReason: String? = null,
    val deadline: JsonElement? = null,
)
