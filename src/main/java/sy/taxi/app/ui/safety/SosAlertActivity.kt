package sy.taxi.app.ui.safety

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.api.Safety414Api
import sy.taxi.app.data.model.IncomingSos
import sy.taxi.app.ui.AccountUi
import sy.taxi.app.ui.account.Fmt413
import sy.taxi.app.ui.account.Kit
import sy.taxi.app.ui.account.Page413Activity

/**
 * S414 — SOS وارد: شخص أضافك جهة طوارئ ضغط زر الطوارئ. يظهر فوق شاشة القفل (من إشعار
 * [SosIncoming] أو من الاستطلاع)، ويعرض من يحتاج المساعدة مع الاتصال والموقع على الخريطة
 * والرابط الحي، ويُحدَّث من `share/{token}` حتى ينتهي التنبيه.
 */
class SosAlertActivity : Page413Activity() {

    // يُفتح من إشعار فوق شاشة القفل، فلا يُشترط تسجيل الدخول.
    override val needsLogin = false
    override val titleRes = R.string.r413_sos_title
    override val iconRes = R.drawable.r413_ic_shield

    private var alert = IncomingSos()
    private var active = true
    private var updatedAt = 0L
    private var poller: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // فوق شاشة القفل ويوقظ الشاشة، كالمكالمة.
        if (Build.VERSION.SDK_INT >= 27) { setShowWhenLocked(true); setTurnScreenOn(true) }
        else @Suppress("DEPRECATION") window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        super.onCreate(savedInstanceState)
    }

    override fun onReady(savedInstanceState: Bundle?) = show(intent)

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        show(intent)
    }

    private fun show(i: Intent?) {
        alert = try { Gson().fromJson(i?.getStringExtra(EXTRA_ALERT), IncomingSos::class.java) } catch (_: Exception) { null }
            ?: IncomingSos()
        active = alert.active
        updatedAt = Fmt413.millis(alert.at)
        // الإشعار أدّى غرضه بمجرد فتح الشاشة.
        SosIncoming.cancel(this, alert.id)
        render()
    }

    override fun onResume() {
        super.onResume()
        poller?.cancel()
        poller = lifecycleScope.launch {
            while (true) {
                refresh()
                if (!active) break
                delay(REFRESH_MS)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        poller?.cancel(); poller = null
    }

    private suspend fun refresh() {
        val token = alert.shareToken?.takeIf { it.isNotBlank() }
            ?: alert.shareUrl?.trimEnd('/')?.substringAfterLast('/')?.takeIf { it.isNotBlank() } ?: return
        try {
            val r = ApiClient.service(Safety414Api::class.java).share(token)
            val o = r.body() ?: return
            if (!r.isSuccessful) return
            fun str(k: String) = o.get(k)?.takeUnless { it.isJsonNull }?.asString
            fun dbl(k: String) = o.get(k)?.takeUnless { it.isJsonNull }?.asDouble
            alert = alert.copy(
                name = str("name")?.takeIf { it.isNotBlank() } ?: alert.name,
                phone = str("phone")?.takeIf { it.isNotBlank() } ?: alert.phone,
                lat = dbl("lat") ?: alert.lat, lng = dbl("lng") ?: alert.lng,
            )
            Fmt413.millis(o.get("at")).takeIf { it > 0 }?.let { updatedAt = it }
            o.get("active")?.takeUnless { it.isJsonNull }?.asBoolean?.let { active = it }
            if (!isFinishing && !isDestroyed) render()
        } catch (_: Exception) { /* تبقى آخر بيانات معروفة */ }
    }

    private fun render() {
        clear()
        val who = alert.name?.trim()?.takeIf { it.isNotBlank() } ?: getString(R.string.s414_in_someone)
        subtitle(getString(R.string.s414_in_title, who))

        add(Kit.card(this).apply {
            background = Kit.shape(context, R.attr.tsDangerBg, Kit.radius(context, R.attr.tsCardRadius, 20), R.attr.tsDanger)
            addView(Kit.text(context, getString(R.string.s414_in_title, who), 20f, R.attr.tsDanger, bold = true))
            alert.phone?.takeIf { it.isNotBlank() }?.let { addView(Kit.muted(context, AccountUi.ltr(it), 15f)) }
            addView(Kit.text(context, getString(if (active) R.string.s414_in_body else R.string.s414_in_ended), 15f),
                Kit.lp(top = Kit.dp(context, 8)))
        }, 8)

        val lat = alert.lat; val lng = alert.lng
        add(Kit.muted(this, when {
            lat == null || lng == null -> getString(R.string.s414_in_no_pos)
            updatedAt > 0 -> getString(R.string.s414_in_updated, ago(this, updatedAt))
            else -> "%.5f, %.5f".format(java.util.Locale.US, lat, lng)
        }, 13f))

        alert.phone?.takeIf { it.isNotBlank() }?.let { p ->
            add(Kit.danger(this, getString(R.string.s414_in_call)) { SosIntents.dial(this, p) })
        }
        if (lat != null && lng != null) add(Kit.primary(this, getString(R.string.s414_in_maps)) {
            SosIntents.maps(this, lat, lng, who)
        })
        alert.shareUrl?.takeIf { it.isNotBlank() }?.let { u ->
            add(Kit.ghost(this, getString(R.string.s414_in_live)) { SosIntents.browse(this, u) })
        }
    }

    companion object {
        private const val EXTRA_ALERT = "alert"
        private const val REFRESH_MS = 15_000L

        fun intent(ctx: Context, alert: IncomingSos): Intent =
            Intent(ctx, SosAlertActivity::class.java)
                .putExtra(EXTRA_ALERT, Gson().toJson(alert))
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }
}
