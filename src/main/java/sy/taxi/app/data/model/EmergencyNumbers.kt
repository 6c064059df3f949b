package sy.taxi.app.data.model

/**
 * Emergency numbers for police, ambulance and fire.
 * or() merges these numbers over a fallback set field by field.
 */
data class EmergencyNumbers(
    val police: String? = null,
    val ambulance: String? = null,
    val fire: String? = null,
) {
    /** `or(fallback)` — each number is kept when set; a null or blank field falls back to [fallback]. */
    fun or(fallback: EmergencyNumbers) = EmergencyNumbers(
        police = police?.trim()?.takeIf { it.isNotBlank() } ?: fallback.police,
        ambulance = ambulance?.trim()?.takeIf { it.isNotBlank() } ?: fallback.ambulance,
        fire = fire?.trim()?.takeIf { it.isNotBlank() } ?: fallback.fire,
    )

    /**
     * SYRIA is the usual fallback passed to or(), so its fields should stay non-null; a blank or
     * missing server number then still yields a dialable default.
     */
    companion object {
        /** Default numbers for Syria. */
        val SYRIA = EmergencyNumbers(police = "112", ambulance = "110", fire = "113")
    }
}
