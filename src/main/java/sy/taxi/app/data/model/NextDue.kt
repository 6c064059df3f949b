package sy.taxi.app.data.model

/**
 * ===============================================================
 *  NextDue – معلومات الاستحقاق القادم
 * ===============================================================
 *
 * الحقول:
 *  - id            : معرّف الاستحقاق
 *  - invoiceNo     : رقم الفاتورة
 *  - amount        : المبلغ
 *  - dueAt         : توقيت آخر موعد (timestamp)
 *  - secondsLeft   : الثواني المتبقية
 *  - dueLevel      : مستوى الاستعجال
 *
 */
data class NextDue(
    val id: Int = 0,

    val invoiceNo: String? = null,

    val amount: Double = 0.0,

    val dueAt: Long = 0,

    val secondsLeft: Long? = null,

    val dueLevel: String? = null
)
