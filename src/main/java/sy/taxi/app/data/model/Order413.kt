/*
 * Models one ride parsed from JSON, where several fields are alternate names or shapes for the
 * same value. The computed properties resolve these by taking the first usable source or
 * normalizing a loosely typed JsonElement, so callers can read a single value.
 */
package sy.taxi.app.data.model

import com.google.gson.JsonElement

data class Order413(
    val id: Int = 0,
    val status: String = "",
    val statusLabel: String? = null,
    val pickup: Point413? = null,
    val dest: Point413? = null,
    val destination: Point413? = null,
    val route: JsonElement? = null,
    val path: JsonElement? = null,
    val driver: Driver413? = null,
    val price: Double = 0.0,
    val fare: Double = 0.0,
    val effectivePrice: Double = 0.0,
    val currency: String? = null,
    val paymentMethod: String? = null,
    val voucherDiscount: Double = 0.0,
    val createdAt: JsonElement? = null,
    val startedAt: JsonElement? = null,
    val endedAt: JsonElement? = null,
    val finishedAt: JsonElement? = null,
    val distanceKm: Double = 0.0,
    val durationMin: Double = 0.0,
    val myRating: JsonElement? = null,
    val serviceLabel: String? = null
) {
    /** الوجهة: dest وإلا destination */
    val to: Point413? get() = dest ?: destination

    /** السعر: price ثم effectivePrice ثم fare */
    val amount: Double get() = when {
        // Positive values win in order, so with price 0.0, effectivePrice 12.5 and fare 10.0 the
        // result is 12.5; fare is returned even when it is zero.
        price > 0.0 -> price
        effectivePrice > 0.0 -> effectivePrice
        else -> fare
    }

    /** حقل الإكمال */
    val ended: JsonElement? get() = endedAt ?: finishedAt

    /** تقييم هذا الرّاكب إن كان موجوداً */
    val stars: Int get() = try {
        when {
            myRating == null || myRating.isJsonNull -> 0
            // Numbers are truncated toward zero, so 4.7 gives 4.
            myRating.isJsonPrimitive && myRating.asJsonPrimitive.isNumber -> myRating.asDouble.toInt()
            myRating.isJsonObject -> {
                val obj = myRating.asJsonObject
                // A missing or null stars entry gives 0.
                obj.get("stars")?.let { if (!it.isJsonNull) it.asInt else null } ?: 0
            }
            // Numeric text such as "3.5" gives 3, and unparsable text gives 0; any accessor
            // exception falls to the catch's 0.
            myRating.isJsonPrimitive -> myRating.asString.toDoubleOrNull()?.toInt() ?: 0
            else -> 0
        }
    } catch (e: Exception) { 0 }
}
