package sy.taxi.app.data

/**
 * استجابة endpoint التتبع اللحظي.
 *
 * يحمل في طلب واحد: موقع السائق، حالة التقدّم نحو الراكب،
 * العروض، والأحداث الجديدة.
 */
data class LiveResponse(
    val success: Boolean = false,
    val error: String? = null,
    val code: String? = null,

    val ride: Ride? = null,
    val role: String = "",

    val driverLocation: DriverLocation? = null,
    val approach: Approach? = null,

    val offers: List<Offer> = emptyList(),
    val events: List<RideEvent> = emptyList(),

    // أكبر id للأحداث في هذه الإجابة.
    val lastEventId: Int = 0,

    val nearby: List<DriverInfo> = emptyList(),
    val dispatch: Dispatch? = null,
    val autoAccept: Boolean = false,

    val chat: ChatSummary? = null,

    val serverTime: Long = 0
)
