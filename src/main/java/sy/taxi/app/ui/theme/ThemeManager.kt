/*
 * Keeps the app's color theme (gold or fresh) and light/dark mode in SharedPreferences, and
 * applies the matching style to each of the app's activities before it draws. Activities whose
 * applied style no longer matches are recreated. The lifecycle callbacks registered by init record
 * each activity's applied style and track the resumed one. set writes the prefs, updates
 * AppCompat's night mode, notifies listeners and pushes to the server on a coroutine. On the main
 * screens, the first resume after login pulls the account's preference, then adopts it, pushes a
 * pending local value, or schedules the setup wizard.
 */
package sy.taxi.app.ui.theme

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.LinkedHashSet
import java.util.WeakHashMap
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Session
import sy.taxi.app.data.api.Account413Api
import sy.taxi.app.ui.account.MeCache

/**
 * متحكّم الثيم:
 *  • يطبّق الشكل عند إنشاء كل نشاط (قبل لفته) + يعيد الإنشاء عند الاستئناف إن تغيّر الشكل.
 *  • الوضع auto يتبع إعداد النظام [Configuration.uiMode].
 *  • يضبط Night Mode الخاص بـ AppCompatDelegate.
 *  • يحفظ محلياً (SharedPreferences) + يدفع للسيرفر + يزامن عند فتح الصفحات الرئيسية.
 */
object ThemeManager {

    /**
     * Stored values: getTheme accepts only GOLD or FRESH and getMode only AUTO, LIGHT or DARK,
     * falling back to GOLD and AUTO otherwise.
     */
    const val GOLD = "gold"
    const val FRESH = "fresh"
    const val AUTO = "auto"
    const val LIGHT = "light"
    const val DARK = "dark"

    private const val PREFS = "taxi_ui413"
    private const val KEY_THEME = "theme"
    private const val KEY_MODE = "mode"
    private const val KEY_CHOSEN = "chosen"   // true فقط بعد أن يختار المستخدم صراحة
    private const val KEY_DIRTY = "dirty"     // قيمة محلية لم تصل للسيرفر بعد (تُدفع بأول فرصة)
    /**
     * Assigned only in init, so every getter, and set, must run after init.
     */
    private lateinit var prefs: SharedPreferences

    /** صفحات التطبيق الرئيسية — هنا فقط تُزامَن/تُفتح المعالج. ما عداها (قوائم/توجيه/خرائط) يُتبَع دون مطالبة. */
    private val MAIN_SCREENS = setOf(
        "sy.taxi.app.ui.RiderActivity",
        "sy.taxi.app.ui.DriverActivity"
    )

    private val main = Handler(Looper.getMainLooper())
    /**
     * Only activities present here are treated as themed by this object; weak keys keep the map
     * from holding activities alive.
     */
    private val applied = WeakHashMap<Activity, Int>()   // إذا تغيّر عمّا طبّقناه عند الرسم → recreate
    /**
     * set iterates a copy, so a listener may add or remove listeners while it is being called.
     */
    private val listeners = LinkedHashSet<() -> Unit>()
    /**
     * Launches here run on the main thread and are not tied to any activity; SupervisorJob keeps
     * one failed push from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * syncOnMain skips while this equals the current token; clearing it forces another pull.
     */
    private var syncedFor: String? = null
    private var syncing = false
    private var resumed: WeakReference<Activity>? = null  // الشاشة المكشوفة الآن — لتطبيق أي تغيّر فوراً

    // ────────── التهيئة ──────────
    fun init(app: Application) {
        prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Set before any activity exists, so the first screen starts in the saved mode.
        AppCompatDelegate.setDefaultNightMode(nightModeOf(getMode()))
        app.registerActivityLifecycleCallbacks(callbacks)
    }

    fun getTheme(): String {
        val v = prefs.getString(KEY_THEME, GOLD)
        // A stored unknown string yields GOLD; the !! cannot fail because v equals a non-null
        // constant there.
        return if (v == GOLD || v == FRESH) v!! else GOLD
    }

    fun getMode(): String {
        val v = prefs.getString(KEY_MODE, AUTO)
        return if (v == AUTO || v == LIGHT || v == DARK) v!! else AUTO
    }

    /** هل اختار المستخدم الشكل صراحة (تم السؤال/الحفظ)؟ — أم لا زلنا على الشكل الآلي؟ */
    fun getChosen(): Boolean = prefs.getBoolean(KEY_CHOSEN, false)

    fun addListener(l: () -> Unit) { listeners.add(l) }
    fun removeListener(l: () -> Unit) { listeners.remove(l) }

    // ────────── الجوهر ──────────
    fun systemDark(): Boolean {
        // Reads the device-wide configuration, not an activity's, so it reflects the system
        // setting regardless of AppCompat's override.
        return (Resources.getSystem().configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

    fun isDark(m: String = getMode()): Boolean = when (m) {
        DARK -> true; LIGHT -> false; else -> systemDark()
    }

    /**
     * For example, ("fresh", true) gives Theme_Taxi_Fresh_Dark; any theme other than FRESH is
     * treated as gold.
     */
    fun styleOf(t: String, dark: Boolean): Int = when {
        t == FRESH && dark -> R.style.Theme_Taxi_Fresh_Dark
        t == FRESH -> R.style.Theme_Taxi_Fresh_Light
        dark -> R.style.Theme_Taxi_Gold_Dark
        else -> R.style.Theme_Taxi_Gold_Light
    }

    fun currentStyle(): Int = styleOf(getTheme(), isDark())

    private fun nightModeOf(m: String): Int = when (m) {
        DARK -> AppCompatDelegate.MODE_NIGHT_YES
        LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
        else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
    }

    /**
     * يحفظ محلياً + يضبط الوضع الليلي + يُذيع + يدفع للسيرفر — ثم تطبيق فوري
     * على الشاشة المعروضة الآن (لا حاجة لإعادة فتح التطبيق). [dirty]=false يحفظ دون دفع للسيرفر
     * ويُبقي علامة dirty السابقة كما هي.
     */
    fun set(context: Context, newTheme: String, newMode: String, dirty: Boolean = true) {
        val t = if (newTheme == FRESH) FRESH else GOLD
        val m = when (newMode) { DARK, LIGHT -> newMode; else -> AUTO }
        // Captured before writing, so the later check can tell whether only the theme changed.
        val wasDark = isDark(); val oldStyle = currentStyle()
        prefs.edit()
            .putString(KEY_THEME, t)
            .putString(KEY_MODE, m)
            .putBoolean(KEY_CHOSEN, true)
            .putBoolean(KEY_DIRTY, if (dirty) true else prefs.getBoolean(KEY_DIRTY, false))
            .apply()
        val want = nightModeOf(m)
        // Called only on a real change, since a new default night mode is applied by AppCompat to
        // running activities.
        if (AppCompatDelegate.getDefaultNightMode() != want) {
            AppCompatDelegate.setDefaultNightMode(want)
        }
        // إعادة إنشاء يدوية فقط إن بقي الوضع الداكن كما هو وتغيّر الشكل؛ تغيّر الوضع الليلي يتكفّل به AppCompatDelegate.
        if (wasDark == isDark() && oldStyle != currentStyle()) {
            // Going from gold-light to fresh-light keeps wasDark false, so the resumed activity is
            // recreated if its applied style differs. Activities missing from applied are left
            // alone.
            main.post { resumed?.get()?.takeIf { !it.isFinishing && !it.isDestroyed && applied[it] != null && applied[it] != currentStyle() }?.recreate() }
        }
        // Listeners run synchronously; an exception from one is swallowed so the rest still run.
        listeners.toList().forEach { try { it() } catch (_: Exception) {} }
        if (dirty) pushSoon(context)
    }

    /** يُسجّل اختيار المستخدم وفق شكل النظام دون تغيير القيم (يُخرجه من دائرة "السؤال"). */
    fun markChosen(context: Context) {
        // Theme and mode are left untouched, so push sends the current values, possibly AUTO.
        prefs.edit().putBoolean(KEY_CHOSEN, true).putBoolean(KEY_DIRTY, true).apply()
        pushSoon(context)
    }

    /** عند تسجيل الخروج: ينسى حالة المزامنة لإعادة السحب لو تغيّر الحساب. */
    fun onLoggedOut() { syncedFor = null }

    private fun pushSoon(context: Context) {
        // Without a session the dirty flag stays set, and the next pull on a main screen pushes
        // it.
        if (!Session.isLoggedIn()) return   // لا يدفع بلا جلسة
        scope.launch {
            push()
        }
    }

    // ────────── مزامنة السيرفر ──────────
    private suspend fun push() {
        if (!Session.isLoggedIn()) return
        try {
            val resp = ApiClient.service(Account413Api::class.java)
                .updateMe(mapOf("ui_theme" to getTheme(), "ui_mode" to getMode()))
            // Dirty is cleared only when both the HTTP status and the body's success flag are
            // true; anything else leaves it for a later retry.
            if (resp.isSuccessful && resp.body()?.success == true) {
                prefs.edit().putBoolean(KEY_DIRTY, false).apply()
                resp.body()?.user?.let { MeCache.update(it) }
            }
        } catch (_: Exception) { /* تبقى علامة dirty فيُعاد الدفع لاحقاً */ }
    }

    /**
     * يسحب تفضيلات الحساب عند أول شاشة بعد الدخول، ويُرسل @me عبر [lifecycleScope]
     * المرتبط بالنشاط فيُلغى تلقائياً إن مات النشاط أثناء التحميل.
     */
    private fun syncOnMain(activity: AppCompatActivity) {
        // Skips when this token was already pulled or a pull is still running.
        if (syncedFor == Session.token || syncing) return
        if (!Session.isLoggedIn()) return
        syncing = true
        activity.lifecycleScope.launch {
            try {
                val resp = ApiClient.service(Account413Api::class.java).me()
                val user = resp.body()?.user
                if (resp.isSuccessful && user != null) {
                    // Marked synced only after a successful response, so a failure retries on the
                    // next main-screen resume.
                    syncedFor = Session.token
                    MeCache.update(user)
                    // Trimmed and lowercased, so " Gold " matches GOLD.
                    val t = user.uiTheme?.trim()?.lowercase()
                    val m = user.uiMode?.trim()?.lowercase()
                    if (prefs.getBoolean(KEY_DIRTY, false)) {
                        push()                                    // السيرفر ينتظر قيمتنا المحلية
                    } else if (t == GOLD || t == FRESH) {
                        // An invalid or missing server mode keeps the local mode.
                        val ml = if (m == AUTO || m == DARK || m == LIGHT) m else getMode()
                        // Also runs when the values already match but chosen is false, so adopting
                        // them marks the choice and the wizard is skipped.
                        if (t != getTheme() || ml != getMode() || !getChosen()) {
                            set(activity, t, ml, dirty = false)   // اتبع السيرفر دون إعادة دفع
                        }
                    } else if (getChosen()) {
                        // When the server theme is null, nothing is pushed.
                        if (t != null) push()              // السيرفر يحمل قيمة غير صالحة → دفع اختيارنا
                    } else {
                        showChooserLater(activity)         // مستخدم جديد بلا تفضيل → المعالج
                    }
                    // معالج الخريطة (الخطوة 2) إن لم تُضبط الخريطة بعد
                    if ((getChosen() || t == GOLD || t == FRESH) && !SetupWizard.mapDone(activity)) showChooserLater(activity, 2)
                }
            } catch (_: Exception) {
            } finally {
                // Runs on failure and on cancellation too, so a destroyed activity does not block
                // later pulls.
                syncing = false
            }
        }
    }

    /**
     * يطلق معالج الإعداد بعد تأخير ويُعيد التحقق عند تنفيذه.
     */
    private fun showChooserLater(activity: AppCompatActivity, step: Int = 1) {
        // Each check is repeated inside the runnable because state may change during the 1200 ms
        // delay.
        main.postDelayed({
            if (step <= 1 && getChosen()) return@postDelayed          // الشكل مختار بالفعل
            if (activity.isFinishing || activity.isDestroyed) return@postDelayed
            if (step >= 2 && SetupWizard.mapDone(activity)) return@postDelayed   // الخريطة مضبوطة بالفعل
            // يُظهر المعالج فقط للشاشة المكشوفة الآن ونافذتها لها تركيز — وإلا يُعاد المحاولة لاحقاً
            if (resumed?.get() === activity && activity.hasWindowFocus()) {
                SetupWizard.show(activity, step)
            } else {
                // The next main-screen resume then pulls again and reschedules the wizard.
                syncedFor = null   // سحب تاليّ يُعيد المحاولة حين تعود الشاشة
            }
        }, 1200)
    }

    // ────────── تطبيق فوري لكل نشاط ──────────
    private fun ours(a: Activity) = a.javaClass.name.startsWith("sy.taxi.app.")

    /**
     * Activities outside the app's package are never themed and never enter applied, so resume
     * handling ignores them.
     */
    private fun applyTo(a: Activity) {
        if (!ours(a)) return
        val style = currentStyle()
        // Runs from the pre-create or create callback, before the activity inflates its views.
        a.setTheme(style)
        applied[a] = style
    }

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        // قبل onCreate → الحوار/الرسم الأول يظهران بالشكل المختار من أول إطار.
        override fun onActivityPreCreated(a: Activity, s: Bundle?) { applyTo(a) }
        // ما دون API 29 لا يُستدعى PreCreated → التطبيق هنا.
        override fun onActivityCreated(a: Activity, s: Bundle?) { if (Build.VERSION.SDK_INT < 29) applyTo(a) }

        // * إن تغيّر الشكل عن المطبَّق → إعادة إنشاء
        // * مزامنة تفضيلات الحساب + فتح معالج أول تسجيل + معالج الخريطة على الصفحات الرئيسية.
        override fun onActivityResumed(a: Activity) {
            // Recorded for every activity, including ones this object does not theme, so set and
            // showChooserLater see the actual foreground screen.
            resumed = WeakReference(a)
            val applied0 = applied[a] ?: return   // ليست لفة ثيم لنا: لا مزامنة ولا معالج
            // A screen themed gold-light that resumes after the user switched to fresh is
            // recreated, and the create callbacks then apply currentStyle.
            if (applied0 != currentStyle() && !a.isFinishing) {
                // تأجيل الإنشاء لما بعد الاستئناف مع فحص حالة النشاط قبله.
                main.post { if (!a.isFinishing && !a.isDestroyed) a.recreate() }
                return
            }
            // Only the two listed class names sync, and they must be AppCompatActivity to supply
            // lifecycleScope.
            if (a.javaClass.name !in MAIN_SCREENS || a !is AppCompatActivity) return
            syncOnMain(a)
        }
        // The identity check means a pause never clears a different activity recorded later.
        override fun onActivityPaused(a: Activity) { if (resumed?.get() === a) resumed = null }
        override fun onActivityDestroyed(a: Activity) { applied.remove(a) }
        override fun onActivityStarted(a: Activity) {}
        override fun onActivityStopped(a: Activity) {}
        override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
    }
}
