package sy.taxi.app.data.model

/** الرابط/النص للمشاركة مع إحصاء الدعوات والمكافآت. */
data class Referral413Response(
    val success: Boolean = false,
    val error: String? = null,
    val code: String? = null,
    val message: String? = null,
    val shareText: String? = null,
    val shareUrl: String? = null,
    val invited: Int = 0,
    val rewarded: Int = 0,
    val enabled: Boolean = false,
    val inviterReward: Double = 0.0,
    val inviteeReward: Double = 0.0
)
