package sy.taxi.app.data

// ═══════════════════════════════════════════════════════════════
// Driver Profile Completion Models

data class DriverProfileResponse(
    val success: Boolean = false,
    val error: String? = null,
    val code: String? = null,
    val message: String? = null,
    val driver: DriverInfo? = null,
    val allowedServices: List<CatalogOption> = emptyList(),
    val vehicles: List<CatalogOption> = emptyList(),
    val conditions: List<CatalogOption> = emptyList(),
    val missingFields: List<CatalogOption>? = null,
    val profileComplete: Boolean? = null
)
