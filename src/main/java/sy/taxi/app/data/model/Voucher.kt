/*
 * Models a discount voucher and works out its discount for a fare, checking the minimum fare
 * first, then applying the cap, then the fare itself as a ceiling.
 */
package sy.taxi.app.data.model

import com.google.gson.JsonElement
import kotlin.math.min

data class Voucher(
    val id: Int = 0,
    val code: String? = null,
    val title: String? = null,
    val kind: String? = null,        // "percent" or a fixed amount
    val value: Double = 0.0,
    val maxDiscount: Double = 0.0,
    val minFare: Double = 0.0,
    val validTo: JsonElement? = null,
    val usable: Boolean? = null
) {
    val isPercent: Boolean get() = (kind ?: "").equals("percent", true)
    fun discountFor(fare: Double): Double {
        if (fare <= 0.0 || value <= 0.0) return 0.0
        if (minFare > 0.0 && fare < minFare) return 0.0
        // A percent voucher takes a share, so fare 40 with value 25 gives 10; any other kind uses
        // value as a flat amount.
        var d = if (isPercent) fare * value / 100.0 else value
        if (maxDiscount > 0.0) d = min(d, maxDiscount)
        // Keeps the discount from exceeding the fare itself.
        return min(d, fare)
    }
}
