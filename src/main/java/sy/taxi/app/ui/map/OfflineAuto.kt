package sy.taxi.app.ui.map

import android.content.Context
import android.content.SharedPreferences
import sy.taxi.app.R
import sy.taxi.app.data.Session
import sy.taxi.app.data.model.MapPackInfo
import sy.taxi.app.util.Loc
import sy.taxi.app.util.Net

/**
 * تحميل تلقائي للخريطة الأوفلاين: يحمّل حقيبة منطقة المستخدم على اتصال غير محدود تلقائياً
 * ثم يحدّثها عند توفر تحديث.
 *
 * الافتراضي حسب الدور (Session.isDriver): مفعّل للسائق، معطّل لغيره، ما لم يختر المستخدم.
 */
object OfflineAuto {
    private const val PREFS = "taxi_maps_auto"
    private const val KEY_ON = "wifiRegion"
    private const val KEY_REGION = "lastRegion"

    /** الحد الأدنى بين الفحوص غير المُجبَرة (ms). */
    private const val EVERY_MS = 60_000L

    /**
     * Volatile makes the rate-limit timestamp visible across threads. Two callers can still both
     * pass the check at the same moment.
     */
    @Volatile private var lastCheck = 0L

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** هل التحميل التلقائي مفعّل. */
    fun isEnabled(context: Context): Boolean {
        val p = prefs(context)
        // افتراضياً: مفعّل للسائق فقط
        return if (p.contains(KEY_ON)) p.getBoolean(KEY_ON, false) else Session.isDriver
    }

    fun setEnabled(context: Context, on: Boolean) {
        prefs(context).edit().putBoolean(KEY_ON, on).apply()
        // Turning the feature on forces an immediate check, so the rate limit does not delay the
        // first download.
        if (on) check(context, force = true)
    }

    /** الحقيبة الأنسب لموقع المستخدم الأخير، أو آخر منطقة محفوظة، أو null بلا حقائب. */
    fun suggested(context: Context): MapPackInfo? {
        val packs = MapStyles.config(context)?.packs ?: emptyList()
        if (packs.isEmpty()) return null
        val p = prefs(context)
        val byLoc = MapRegions.suggest(packs, Loc.lastKnown(context))
        if (byLoc != null) {
            // The region is written only when it changes, to avoid an extra preferences write on
            // every call.
            if (p.getString(KEY_REGION, "") != byLoc.id) {
                p.edit().putString(KEY_REGION, byLoc.id).apply()  // يتبع المستخدم لمنطقته الحالية
            }
            return byLoc
        }
        // With no usable location, the last region seen is used. If that id is no longer among the
        // packs, the result is null.
        val last = p.getString(KEY_REGION, "") ?: ""
        return packs.firstOrNull { it.id == last }
    }

    /**
     * إن كان مفعّلاً وعلى اتصال غير محدود، يبدأ تحميل/تحديث حقيبة المنطقة الأنسب.
     * آمن الاستدعاء المتكرر (الفحوص غير المُجبَرة محدودة بـ EVERY_MS).
     */
    fun check(context: Context, force: Boolean = false) {
        val app = context.applicationContext
        val now = System.currentTimeMillis()
        // Non-forced calls within EVERY_MS (60s) of the previous call are skipped. lastCheck is
        // updated even when the call exits early.
        if (!force && now - lastCheck < EVERY_MS) return
        lastCheck = now
        try {
            if (!isEnabled(app) || !MapStyles.glSupported(app)) return
            if (!Net.isUnmetered(app)) return          // لا نهدر بيانات الخلوي أبداً
            // If the full map is already ready or a download is running, nothing new is started, so
            // at most one pack is handled at a time.
            if (OfflineMap.isReady(app) || OfflineMap.isRunning()) return  // واحدة فعّالة تكفي
            val pack = suggested(app) ?: return
            if (OfflineMap.running(pack.id)) return
            // جاهزة ولا تحتاج تحديث => لا شيء
            if (OfflineMap.isReady(app, pack.id) && !OfflineMap.updateAvailable(app, pack.id)) return
            // لا تُعِد تشغيل ما فشل بسبب مساحة التخزين إلا عند الفحص المُجبَر
            val err = OfflineMap.stateOf(pack.id).error
            // A download that failed for lack of storage is retried only on a forced check, such
            // as enabling the feature.
            if (err == R.string.m411_off_no_space && !force) return
            OfflineMap.start(app, pack.id)
        } catch (_: Exception) {
            // لا نُعطّل التطبيق بسبب الفحص التلقائي
        }
    }
}
