package sy.taxi.app.data

/**
 * خيار خدمة مع أسعاره؛ في الإنترسيتي تُعرض أسعار المقعد الواحد إن وُجدت.
 */
data class ServiceOption(
    val key: String = "",
    val label: String = "",
    val hint: String = "",
    val icon: String = "",
    val factor: Double = 1.0,
    val cargo: Boolean = false,
    val intercity: Boolean = false,
    val seats: Int = 0,
    // المدينة/الإجمالي
    val fare: Double = 0.0,
    val minPrice: Double = 0.0,
    val maxPrice: Double = 0.0,
    // عادي إنترسيتي: أرقام المقعد الواحد (مقعدي)
    val seatFare: Double = 0.0,
    val seatMinPrice: Double = 0.0,
    val seatMaxPrice: Double = 0.0,
    val seatsBasis: Int = 4
) {
    /** السعر الظاهر الرئيسي حسب نوع العرض (فردي داخل / مقعد واحد إنترسيتي). */
    val shownFare: Double get() = if (intercity && seatFare > 0) seatFare else fare
    /**
     * Falls back to minPrice when the service is not intercity or seatMinPrice is zero or
     * negative, so an unset seat price never shows as zero.
     */
    val shownMin: Double get() = if (intercity && seatMinPrice > 0) seatMinPrice else minPrice
    /**
     * Same rule for the upper bound; each bound is chosen on its own, so min may be a seat price
     * while max is a total.
     */
    val shownMax: Double get() = if (intercity && seatMaxPrice > 0) seatMaxPrice else maxPrice
}
