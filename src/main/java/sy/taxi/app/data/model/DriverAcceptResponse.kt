/*
 * Carries a ride-accept reply: a success flag, error details, a pending flag and an optional ride.
 */
package sy.taxi.app.data.model

import sy.taxi.app.data.Ride

data class DriverAcceptResponse(
    val success: Boolean = false, val error: String? = null, val code: String? = null,
    val message: String? = null, val pending: Boolean = false, val ride: Ride? = null,
)
