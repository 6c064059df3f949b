/*
 * Describes one voucher with a default on every field; validTo stays an untyped JsonElement, so
 * callers must read its shape themselves.
 */
package sy.taxi.app.data.model

import com.google.gson.JsonElement

data class Voucher413(
    val id: Int = 0,
    val code: String? = null,
    val title: String? = null,
    val kind: String = "amount",
    val value: Double = 0.0,
    val maxDiscount: Double = 0.0,
    val minFare: Double = 0.0,
    val validTo: JsonElement? = null,
    val usesLeft: Int? = null,
    val label: String? = null
)
