package sy.taxi.app.ui.safety

import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Session
import sy.taxi.app.data.api.Account413Api
import sy.taxi.app.ui.account.MeCache
import sy.taxi.app.ui.theme.SetupWizard

/**
 * اقتراح إضافة جهة الطوارئ:
 *  - يظهر بعد إكمال إعداد الخريطة ما لم تكن هناك جهة طوارئ بعد.
 *  - يُسأل مرة واحدة لكل حساب (المفتاح يضم عنوان الخادم والهاتف).
 *
 * حالة الجهات تُقرأ من [MeCache]، وإن لم تُحمَّل بعد فمن الخادم عبر /me.
 */
object EmergencyPrompt {

    private const val PREFS = "taxi_em414"

    private val main = Handler(Looper.getMainLooper())
    private var showing = false
    private var checking = false

    private fun key(): String = "asked|${Session.baseUrl}|${Session.phone}"

    private fun asked(ctx: Context): Boolean =
        ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(key(), false)

    fun markDone(ctx: Context) {
        ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putBoolean(key(), true).apply()
    }

    fun maybeShow(activity: AppCompatActivity) {
        if (showing || checking) return
        if (asked(activity)) return
        if (!SetupWizard.mapDone(activity)) return

        if (MeCache.loaded) {
            // When the cache is already loaded, an existing contact ends the prompt for good;
            // otherwise the dialog is scheduled.
            if (MeCache.hasEmergency) markDone(activity) else later(activity)
            return
        }
        // الكاش غير محمَّل — نجلب /me من الخادم
        checking = true
        activity.lifecycleScope.launch {
            try {
                val resp = ApiClient.service(Account413Api::class.java).me()
                val user = resp.body()?.user
                // A failed or empty /me leaves nothing marked, so the prompt is tried again on the
                // next call.
                if (resp.isSuccessful && user != null) {
                    MeCache.update(user)
                    if (MeCache.hasEmergency) markDone(activity) else later(activity)
                }
            } catch (_: Exception) {
                // فشل صامت — يُعاد المحاولة في مرة لاحقة
            } finally {
                checking = false
            }
        }
    }

    private fun later(activity: AppCompatActivity) {
        // After 2.5 s the activity may have finished, paused or lost focus (for example to another
        // dialog). Each of these cancels this attempt without marking it done.
        main.postDelayed({
            if (showing || activity.isFinishing || activity.isDestroyed) return@postDelayed
            if (asked(activity) || !activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@postDelayed
            if (!activity.hasWindowFocus()) return@postDelayed
            // showing blocks a second dialog from a parallel call until this one is dismissed.
            showing = true
            val dlg = AlertDialog.Builder(activity)
                .setTitle(R.string.s414_prompt_title)
                .setMessage(R.string.s414_prompt_msg)
                .setNegativeButton(R.string.f49_later, null)
                .setPositiveButton(R.string.s414_prompt_add) { _, _ ->
                    activity.startActivity(EmergencyContactsActivity.intent(activity))
                }
                .setOnDismissListener { showing = false }
                .show()
            // An activity destroyed with the prompt open never runs the dismiss listener.
            activity.lifecycle.addObserver(LifecycleEventObserver { _, e ->
                if (e == Lifecycle.Event.ON_DESTROY && dlg.isShowing) showing = false
            })
            // The prompt is marked as asked as soon as it is shown, so any dismissal, not only
            // "Later" or "Add", stops it from appearing again for this account.
            markDone(activity) // «لاحقاً» أو الإضافة — لا إلحاح متكرر
        }, 2500L)
    }
}
