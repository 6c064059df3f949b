package sy.taxi.app.data

import com.google.gson.annotations.SerializedName

/** استجابة تسجيل الدفع. */
data class PayResponse(
    val success: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val ride: Ride? = null,
    val payment: PaymentInfo? = null,
    @SerializedName("driverShare")
    val driverShare: Double = 0.0,
    val commission: Double = 0.0,
    val balance: Double = 0.0
)
