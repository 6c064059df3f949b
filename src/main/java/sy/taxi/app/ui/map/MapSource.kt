package sy.taxi.app.ui.map

import android.content.Context

/**
 * مصدر الخريطة المختار يدوياً (إجبار الشبكة أو الأوفلاين).
 *
 * الأوضاع:
 *  - AUTO   : تلقائي
 *  - ONLINE : إجبار الخريطة عبر الشبكة
 *  - OFFLINE: إجبار الحقيبة المحمّلة
 *
 * التغيير يُشعر الخرائط عبر MapStyles.notifyChanged.
 */
object MapSource {
    private const val PREFS = "taxi_map_source"
    private const val KEY = "mode"

    const val AUTO = "auto"
    const val ONLINE = "online"
    const val OFFLINE = "offline"

    fun get(context: Context): String {
        val v = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY, AUTO)
        // Any stored value other than ONLINE or OFFLINE, including a missing key, is read as AUTO.
        return if (v == ONLINE || v == OFFLINE) v!! else AUTO
    }

    /** يحفظ الخيار ويُشعر الخرائط بالتغيير. */
    fun set(context: Context, mode: String) {
        // Unknown modes are stored as AUTO, so get and set agree on the same three values.
        val m = when (mode) { ONLINE, OFFLINE -> mode; else -> AUTO }
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY, m).apply()
        // Listeners are notified right after the apply call, which updates the in-memory
        // preferences at once, so a get made from the callback already returns the new mode.
        MapStyles.notifyChanged()
    }

    /** أوفلاين مجبر. */
    fun isOffline(context: Context): Boolean = get(context) == OFFLINE
}
