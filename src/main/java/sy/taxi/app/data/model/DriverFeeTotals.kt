/*
 * Holds totals of rides, kilometres, gross fare and commission, all defaulting to zero.
 */
package sy.taxi.app.data.model

data class DriverFeeTotals(val rides: Int = 0, val distanceKm: Double = 0.0, val grossFare: Double = 0.0, val commission: Double = 0.0)
