/*
 * Describes a map pack by id, optional bbox and center lists, url, bytes and updated.
 */
package sy.taxi.app.data.model

data class MapPackInfo(
    val id: String = "",
    val bbox: List<Double>? = null,
    val center: List<Double>? = null,
    val url: String? = null,
    val bytes: Long = 0L,
    val updated: Long = 0L
)
