/*
 * Holds one trip offer as an immutable value; text fields default to empty strings and numbers to
 * zero, so a partly filled record still builds, while nested points, driver and bookings stay null
 * when absent.
 */
package sy.taxi.app.data.model

/**
 * Generated equality and copy cover only constructor fields, so the computed cash and qr values
 * never affect equals.
 */
data class Trip(
    val id: Int = 0,
    val fromCity: String? = "",
    val toCity: String? = "",
    val from: TripPoint? = null,
    val to: TripPoint? = null,
    val meetingPoint: String? = "",
    val departTime: Long = 0L,
    val departTimeText: String? = "",
    val isPrivate: Boolean = false,
    val typeLabel: String? = "",
    val seatsTotal: Int = 0,
    val seatsLeft: Int = 0,
    val pricePerSeat: Double = 0.0,
    val pricePrivate: Double = 0.0,
    val currency: String? = "",
    val luggageAllowed: Boolean = true,
    val smokingAllowed: Boolean = false,
    val womenOnly: Boolean = false,
    val notes: String? = "",
    val status: String? = "",
    val isBookable: Boolean = false,
    val driver: TripDriver? = null,
    val acceptedPayments: String? = "",
    val acceptsCash: Boolean? = null,
    val acceptsQr: Boolean? = null,
    val acceptedPaymentsLabel: String? = "",
    val deposit: Double = 0.0,
    val cancelPolicy: String? = "",
    val bookings: List<TripBooking>? = null
) {
    // A missing payment flag counts as accepted.
    val cash: Boolean get() = acceptsCash ?: true
    /**
     * Only an explicit false disables QR: acceptsQr null yields true, false yields false.
     */
    val qr: Boolean get() = acceptsQr ?: true
}
