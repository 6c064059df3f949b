/*
 * Holds a fees reply with a success flag, an optional error and code, fees, rides and the applied
 * filter, each null or false when absent.
 */
package sy.taxi.app.data

import sy.taxi.app.data.model.RidesFilter

data class FeesResponse(
    val success: Boolean = false,
    val error: String? = null,
    val code: String? = null,
    val fees: Fees? = null,
    val rides: List<FeeRide>? = null,
    val ridesFilter: RidesFilter? = null
)
