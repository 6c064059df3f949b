/*
 * Holds one ride as the app receives it, with seat, price, driver, route and offer details, and
 * derives display values from those fields. The status, price and voice-note getters are computed
 * on every read, so they always follow the stored fields. Prices fall back in a chain: price uses
 * effectivePrice when it is above zero, else fare, and total uses totalPrice when it is above
 * zero, else price. For example, with effectivePrice 0, fare 12.5 and totalPrice 0, both price and
 * total give 12.5.
 */
package sy.taxi.app.data

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

import sy.taxi.app.data.model.VoiceNote

/**
 * Every parameter has a default, so zero, an empty string and null mark absent values, and the
 * price getters treat a zero or negative price as missing.
 */
data class Ride(
    val id: Int = 0,
    val status: String = "",
    val statusLabel: String = "",
    val payCode: String = "",
    val payUrl: String = "",
    val awaitingPayment: Boolean = false,
    val reviewFlag: String = "",
    val cancelFeeIfCancelledNow: Double = 0.0,
    val arrivalDistanceM: Int = 0,
    val pickup: Place? = null,
    val destination: Place? = null,
    val distanceKm: Double = 0.0,
    val fare: Double = 0.0,
    val currency: String = "",
    val paymentMethod: String = "",
    val isPaid: Boolean = false,
    val customerName: String = "",
    val customerPhone: String = "",
    val notes: String = "",
    val driver: DriverInfo? = null,
    val createdAt: Long = 0,
    val acceptedAt: Long = 0,
    val startedAt: Long = 0,
    val finishedAt: Long = 0,
    val customerPrice: Double = 0.0,
    val minPrice: Double = 0.0,
    val maxPrice: Double = 0.0,
    val agreedPrice: Double = 0.0,
    val effectivePrice: Double = 0.0,
    val preferredDriver: Int = 0,
    val preferredUntil: Long = 0,
    val reservedForDriver: Boolean = false,
    val route: RouteInfo? = null,
    // نوع الخدمة + عنوانها
    val service: String = "taxi",
    val serviceLabel: String = "",
    val cargoKg: Int = 0,
    val femaleDriverOnly: Boolean = false,
    val femaleOnlyActive: Boolean = false,
    val needsGenderDecision: Boolean = false,
    // --- نقل بين المدن (intercity) ---
    val isIntercity: Boolean = false,
    val departAt: Long = 0,
    val seatsNeeded: Int = 1,
    val wholeCar: Boolean = false,
    val seatsBasis: Int = 4,
    val totalPrice: Double = 0.0,
    /** ride = سعر للرحلة الكاملة · seat = سعر للمقعد الواحد. */
    val priceUnit: String = "ride",
    val distanceToPickupKm: Double = 0.0,
    val etaToPickupMinutes: Int = 0,
    val reservedForMe: Boolean = false,
    val myOffer: Offer? = null,
    val openOffers: Int = 0,
    // الملاحظة الصوتية كما وصلت — JsonElement ثم تُحوَّل إلى VoiceNote
    @SerializedName("voiceNote") val voiceNoteRaw: JsonElement? = null,
) {
    // Built anew from the raw JSON on each access, so repeated reads repeat the conversion.
    val voiceNote: VoiceNote? get() = VoiceNote.from(voiceNoteRaw)
    // The match is exact and case-sensitive, so any other status, including the empty default,
    // counts as inactive.
    val isActive: Boolean get() = status in listOf("pending", "accepted", "arrived", "ongoing")
    val isPending: Boolean get() = status == "pending"
    /** السعر المعروض: السعر الفعلي إن وُجد، وإلا الأجرة. */
    val price: Double get() = effectivePrice.takeIf { it > 0 } ?: fare
    /** الإجمالي إن وُجد، وإلا السعر المعروض. */
    val total: Double get() = totalPrice.takeIf { it > 0 } ?: price
    // Any other value, including the default "ride", means the price covers the whole ride.
    val perSeat: Boolean get() = priceUnit == "seat"     // السعر لكل مقعد
}
