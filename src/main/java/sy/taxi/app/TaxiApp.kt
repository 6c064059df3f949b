package sy.taxi.app

import android.app.Application
import android.content.Context
import org.osmdroid.config.Configuration
import sy.taxi.app.data.Session
import sy.taxi.app.ui.account.MeCache
import sy.taxi.app.ui.map.MapStyles
import sy.taxi.app.ui.safety.SosIncoming
import sy.taxi.app.ui.theme.ThemeManager
import sy.taxi.app.util.Lang
import sy.taxi.app.util.Notify
import sy.taxi.app.util.Push
import sy.taxi.app.util.Report

class TaxiApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Session and Lang are set up before anything that can reach ApiClient, whose interceptor
        // reads Lang.current() and Session.token and whose Retrofit is built from Session.baseUrl.
        Session.init(this); Lang.init(this); MeCache.init(this); ThemeManager.init(this)   // الثيم قبل أي واجهة
        Configuration.getInstance().userAgentValue = packageName          // التزام بسياسة OSM: هوية التطبيق كـ User-Agent
        // osmdroid settings are restored from a private preferences file named "osmdroid", kept
        // apart from the app's other preferences.
        Configuration.getInstance().load(this, getSharedPreferences("osmdroid", MODE_PRIVATE))
        installCrashReporter()
        Notify.init(this)              // تهيئة الإشعارات
        SosIncoming.ensureChannel(this)   // قناة الاستغاثة
        Push.initFromCache(this)       // إعدادات push من الكاش أولاً
        Push.refresh(this)             // ثم تحديث من الخادم
        MapStyles.refresh(this)        // تحديث أنماط الخرائط
    }

    private fun installCrashReporter() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // The handler set up before this one is kept and called afterwards, so the platform's
        // usual crash handling still runs once the report is made.
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            try {
                Report.crash(error)
                // Any failure while reporting or sleeping is swallowed, so the previous handler is
                // always reached.
                Thread.sleep(400) // مهلة قصيرة لترسل المهمّة غير المتزامنة قبل القتل
            } catch (_: Throwable) {
            }
            previous?.uncaughtException(thread, error)
        }
    }
}
