/*
 * Holds an Int n, an optional URL and an untyped Gson JsonElement at.
 */
package sy.taxi.app.data.model

import com.google.gson.JsonElement

data class CarDoc(
    val n: Int = 0,
    val url: String? = null,
    val at: JsonElement? = null
)
