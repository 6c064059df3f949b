package sy.taxi.app.data

/** حالة انتشار الطلب. */
data class Dispatch(
    val radius: Double = 0.0,
    val max: Double = 0.0,
    val drivers: Int = 0,
    val expandsInSeconds: Int = 0,
    val isMax: Boolean = false,
    /** طلب بين المدن. */
    val intercity: Boolean = false,
    /** فئة الطلب. */
    val service: String = "",
    val serviceLabel: String = "",
    val femaleOnly: Boolean = false,
    val femaleSecondsLeft: Int = 0,
    val needsGenderDecision: Boolean = false,
)
