/*
 * Value holder for a driver's readiness fields, each with a default so any can be left out.
 */
package sy.taxi.app.data.model

/**
 * Flags default to null and two counters to -1, keeping an unset value apart from false or zero.
 */
data class DriverReadiness(
    val activeRide: Int = 0,
    val activeStatus: String? = null,
    val pendingTotal: Int = -1,
    val approved: Boolean? = null,
    val locked: Boolean? = null,
    val available: Boolean? = null,
    val online: Boolean? = null,
    val hasLocation: Boolean? = null,
    val services: List<String>? = null,
    val serviceRadius: Double = 0.0,
    val serviceRadiusLabel: String? = null,
    val hasProfile: Boolean? = null,
    val lockedNote: String? = null,
    val lastPingAgoMin: Int = -1
)
