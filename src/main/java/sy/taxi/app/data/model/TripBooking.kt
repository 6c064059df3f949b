/*
 * Holds one seat booking on a trip, with its price, deposit, remaining amount and payment and
 * confirmation state. Because every field has a default, the class can be built with no arguments.
 */
package sy.taxi.app.data.model

/**
 * The text fields are nullable but default to empty strings. The time fields, createdAt and
 * reservedUntil, are Long values that default to zero.
 */
data class TripBooking(
    val id: Int = 0,
    val tripId: Int = 0,
    val trip: Trip? = null,
    val seats: Int = 0,
    val totalPrice: Double = 0.0,
    val currency: String? = "",
    val status: String? = "",
    val statusLabel: String? = "",
    val paymentMethod: String? = "",
    val isPaid: Boolean = false,
    val customerName: String? = "",
    val customerPhone: String? = "",
    val createdAt: Long = 0,
    val depositAmount: Double = 0.0,
    val depositPaid: Boolean = false,
    val remainingAmount: Double = 0.0,
    val remainingMethod: String? = "",
    val reservedUntil: Long = 0,
    val isConfirmed: Boolean = false
)
