package sy.taxi.app.data

import com.google.gson.JsonElement

data class FavoritesResponse(
    val success: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val favorites: List<Favorite> = emptyList(),
    val favorite: Favorite? = null,
    /** Deleted favorites, as ids or objects carrying an "id" or "uid". */
    val deleted: List<JsonElement>? = null,
    val serverTime: Long = 0L
) {
    /**
     * Deleted ids normalized to Int. Entries that cannot be read as an
     * integer are skipped; a missing list yields an empty one.
     */
    val deletedIds: List<Int>
        get() = (deleted ?: emptyList()).mapNotNull { element ->
            try {
                when {
                    // Numbers and numeric strings both pass, so 7 and " 7 " become 7, while 7.5 is
                    // dropped.
                    element.isJsonPrimitive ->
                        element.asString.trim().toIntOrNull()
                    // "id" wins over "uid"; a non-numeric "id" falls back to "uid" because
                    // toIntOrNull yields null.
                    element.isJsonObject ->
                        element.asJsonObject.get("id")?.asString?.trim()?.toIntOrNull()
                            ?: element.asJsonObject.get("uid")?.asString?.trim()?.toIntOrNull()
                    else -> null
                }
            } catch (_: Exception) {
                // Nested arrays or objects under "id" throw on asString and are skipped rather
                // than failing the list.
                null
            }
        }
}
