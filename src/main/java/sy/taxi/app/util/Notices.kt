package sy.taxi.app.util

import android.content.Context

import sy.taxi.app.data.Session

/**
 * مؤقّت "الإعلانات المقروءة" + "ما سبق إرساله كإشعار" — يُحفظ محلياً لكل حساب.
 * ليتمكّن التطبيق من عرض ما صدر منذ آخر فتح فقط، وعدم تكرار الإشعار لما وصل بالفعل.
 */
object Notices {
    private const val PREFS = "taxi_notices"

    /**
     * Uses the application context so holding these preferences never keeps an activity alive.
     */
    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** مفتاح الحساب الحالي (الهاتف) لعزل المؤقّتات بين الحسابات على الجهاز الواحد. */
    private fun user(): String = Session.phone.ifBlank { "me" }

    /** أكبر معرّف إعلان تم عرضه/الاطلاع عليه (-1 = لم يُفتح بعد). */
    fun lastSeen(context: Context): Int = prefs(context).getInt("seen_" + user(), -1)

    fun setLastSeen(context: Context, id: Int) {
        prefs(context).edit().putInt("seen_" + user(), id).apply()
    }

    /** أكبر معرّف تم إرساله كإشعار (0 = لا شيء بعد). */
    fun pushedUpTo(context: Context): Int = prefs(context).getInt("pushed_" + user(), 0)

    /**
     * يُسجّل معرّف تم دفعه كإشعار ويُعيد true فقط إذا كان جديداً (لمنع التكرار).
     * مُتزامن بالقفل لمنع تسجيل المعرّف نفسه مرتين.
     */
    @Synchronized
    fun markPushed(context: Context, id: Int): Boolean {
        // Ids only move forward: an id equal to or below the stored maximum counts as already
        // pushed, so a late, out-of-order id is dropped too.
        if (id <= pushedUpTo(context)) return false
        // The check and this write run under the object lock, so two concurrent calls with the
        // same id return true only once.
        prefs(context).edit().putInt("pushed_" + user(), id).apply()
        return true
    }
}
