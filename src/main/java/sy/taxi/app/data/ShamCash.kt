/*
 * Holds a number, name and minimum top-up and payout amounts, defaulting to empty strings and
 * zero.
 */
package sy.taxi.app.data

data class ShamCash(
    val number: String = "",
    val name: String = "",
    val minTopup: Double = 0.0,
    val minPayout: Double = 0.0
)
