package sy.taxi.app.data.model

/** حالة اكتمال الملف الشخصي مع الحقول الناقصة. */
data class ProfileGateInfo(
    val profileComplete: Boolean? = null,
    val missingFields: List<ProfileGateField>? = null
)
