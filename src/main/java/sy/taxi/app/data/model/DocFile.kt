/*
 * Pairs an optional URL with an untyped Gson JsonElement at, both nullable.
 */
package sy.taxi.app.data.model

import com.google.gson.JsonElement

data class DocFile(
    val url: String? = null,
    val at: JsonElement? = null
)
