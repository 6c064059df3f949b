/*
 * The rider's main screen. On each resume it attaches a push listener, refreshes the account's
 * block or warning banner, and starts a check for finished rides that have not been rated yet.
 * Pushes for the signed-in user go to the in-app notice center and play a beep. The rating dialog
 * sends the chosen stars and comment. Sending, choosing later or cancelling all add the ride id to
 * a set in the companion object. On pause the listener is detached and voice playback stops. On
 * destroy the beeper and any open dialogs are released.
 */
package sy.taxi.app.ui

import android.media.ToneGenerator
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Ride
import sy.taxi.app.data.Session
import sy.taxi.app.data.model.RiderUser
import sy.taxi.app.data.model.UnratedDriver
import sy.taxi.app.data.model.UnratedRide
import sy.taxi.app.databinding.ActivityRiderBinding
import sy.taxi.app.ui.safety.SafetyHooks
import sy.taxi.app.util.Notify
import sy.taxi.app.util.Ui

class RiderActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRiderBinding

    /* الإشعارات داخل التطبيق. ===== */
    private lateinit var notices: NoticeCenter

    /* تنبيه صوتي لكل إشعار جديد. ===== */
    private var tone: ToneGenerator? = null
    /**
     * Notify calls this with a push kind and a user id. Pushes for any id other than
     * Session.userId are ignored, so they post no notice and make no beep. The lambda is stored
     * once so that onPause can compare it by identity.
     */
    private val pushListener: (String, Int) -> Unit = { kind, userId ->
        if (userId == Session.userId) {
            notices.onPush(kind, userId)
            Notify.beep(tone)
        }
    }

    /* نافذة التقييم مفتوحة الآن (لمنع فتح ثانٍ فوقها). ===== */
    private var ratingDialog: AlertDialog? = null

    private var sos414Button: View? = null
    private var sosDialog: AlertDialog? = null

    /**
     * يجلب الرحلات التي لم يتم تقييمها ويعرض نافذة التقييم،
     * ما لم تكن نافذة التقييم مفتوحة بالفعل.
     */
    private fun checkUnrated(fallback: Ride? = null) {
        // Returns early while a rating dialog is on screen, so repeated resumes do not stack a
        // second dialog over it. A dismissed dialog reports false, so the check runs again.
        if (ratingDialog?.isShowing == true) return
        // The fetch runs in lifecycleScope, so it is cancelled when the activity is destroyed. The
        // fallback ride is passed through unchanged.
        lifecycleScope.launch { checkUnratedRides(fallback) }
    }

    /** يبني رحلة «بلا تقييم بعد» من بيانات رحلة محلية. */
    private fun unratedFrom(ride: Ride): UnratedRide = UnratedRide(
        id = ride.id,
        finishedAt = ride.finishedAt,
        price = ride.price,
        pickupAddress = ride.pickup?.address,
        destAddress = ride.destination?.address,
        driver = ride.driver?.let { d ->
            UnratedDriver(
                name = d.name,
                car = listOf(d.car, d.plate).filter { it.isNotBlank() }.joinToString(" • "),
                rating = d.rating
            )
        }
    )

    /** الكلمة المقابلة لعدد النجوم في نافذة التقييم. ===== */
    private fun starWord(stars: Int): String = getString(
        when (stars) {
            // Any count outside 2..5, including 0, falls through to the one-star word.
            5 -> R.string.rd_rate_5
            4 -> R.string.rd_rate_4
            3 -> R.string.rd_rate_3
            2 -> R.string.rd_rate_2
            else -> R.string.rd_rate_1
        }
    )

    /**
     * يعرض نافذة سؤال التقييم.
     * تبدأ بـ 5 نجوم افتراضياً، وعند تغيير عدد النجوم تُحدَّث الكلمة فوراً.
     * «إرسال التقييم» يرسل عدد النجوم والتعليق،
     * «لاحقاً» أو إلغاء النافذة يضيفان المعرّف لقائمة «تم التخطي» فلا يُعاد العرض في نفس الجلسة.
     */
    private fun showRating(u: UnratedRide) {
        val dv = LayoutInflater.from(this).inflate(R.layout.dialog_r48_rate, null)
        val qView = dv.findViewById<TextView>(R.id.rateQuestion)
        val carView = dv.findViewById<TextView>(R.id.rateCar)
        val bar = dv.findViewById<RatingBar>(R.id.rateStars)
        val wordView = dv.findViewById<TextView>(R.id.rateWord)
        val input = dv.findViewById<EditText>(R.id.rateComment)
        /* ===== سؤال تقييم باسم السائق (إن وُجد). ===== */
        val driverName = u.driver?.name.takeIf { !it.isNullOrBlank() }
            ?: getString(R.string.rd_driver)
        // A missing or blank driver name falls back to the generic driver string. For example, a
        // name of "  " shows the rd_driver text.
        qView.text = getString(R.string.r48_rate_how_was, driverName)
        /* ===== عرض بيانات السيارة (إن وُجدت). ===== */
        val car = u.driver?.car?.trim().orEmpty()
        carView.text = car
        // The car line is hidden when empty, so a driver with neither car nor plate leaves no
        // blank row.
        if (car.isBlank()) {
            carView.visibility = View.GONE
        } else {
            carView.visibility = View.VISIBLE
        }
        /* ===== تحديث كلمة النجوم عند كل تغيير. ===== */
        bar.rating = 5f
        wordView.text = starWord(5)
        // Dragging below one star snaps the bar back to 1. That assignment fires this listener
        // again with r = 1, which then sets the word, so no zero-star state is ever shown. A value
        // of 3.5 is truncated to 3 by toInt.
        bar.setOnRatingBarChangeListener { ratingBar, r, _ ->
            if (r < 1f) ratingBar.rating = 1f
            else wordView.text = starWord(r.toInt())
        }
        // The dialog is kept in ratingDialog so that checkUnrated can see it is showing and
        // onDestroy can dismiss it.
        ratingDialog = AlertDialog.Builder(this)
            .setTitle(R.string.r48_rate_title)
            .setView(dv)
            .setPositiveButton(R.string.r48_send_rating) { _, _ ->
                val stars = bar.rating.toInt().coerceIn(1, 5)
                // The stars were clamped to 1..5 just before this call. The comment is trimmed and
                // may be empty.
                sendRating(u.id, stars, input.text.toString().trim())
            }
            .setNegativeButton(R.string.rd_later) { _, _ -> ratingSkipped.add(u.id) }
            .setOnCancelListener { ratingSkipped.add(u.id) }
            .show()
    }

    private fun sendRating(rideId: Int, stars: Int, comment: String) {
        // The ride is marked before the request is made, so it counts as handled even if sending
        // fails.
        ratingSkipped.add(rideId)
        lifecycleScope.launch {
            @Suppress("TooGenericExceptionCaught", "SwallowedException")
            try {
                // The stars and comment are sent as a map body to the rate call for this ride id.
                val resp = getRideApi().rate(rideId, mapOf("stars" to stars, "comment" to comment))
                val body = resp.body()
                // Success needs three things: an HTTP success, a parsed body, and the body's own
                // success flag. A blank server message falls back to the local thanks text.
                if (resp.isSuccessful && body != null && body.success) {
                    Ui.toast(this@RiderActivity, body.message
                        ?.takeIf { it.isNotBlank() }
                        ?: getString(R.string.r48_rate_thanks))
                } else {
                    // On failure the body's error text is used first. Otherwise ApiClient derives
                    // a message from the response, with the generic error as the default.
                    Ui.toast(this@RiderActivity, body?.error
                        ?: ApiClient.reportedError(resp, getString(R.string.error_generic)))
                }
            } catch (_: Exception) {
                // Any exception thrown during the call, not only a network one, is reported as the
                // network error.
                Ui.toast(this@RiderActivity, getString(R.string.error_network))
            }
        }
    }

    /**
     * يجلب حالة الحساب (تحذير/حظر). يحدّث البيانات المحفوظة (الاسم/الجوال)
     * ويعرض شريط الحالة. عند الحظر: نُظهر سببه إن وُجد.
     */
    private fun loadMe() {
        lifecycleScope.launch {
            @Suppress("TooGenericExceptionCaught")
            try {
                val resp = getRideApi().me()
                val body = resp.body()
                val u = body?.user
                // Session fields are overwritten only with non-empty trimmed values, so a blank
                // name or phone from the server keeps the stored one.
                if (body != null && body.success && u != null) {
                    u.name?.trim()?.takeIf { it.isNotEmpty() }?.let { Session.name = it }
                    u.phone?.trim()?.takeIf { it.isNotEmpty() }?.let { Session.phone = it }
                    renderAccount(u)
                }
            } catch (_: Exception) {
                // خطأ صامت: الشريط لا يظهر إن فشل الجلب.
            }
        }
    }

    private fun renderAccount(u: RiderUser) {
        val banner = binding.blockBanner
        val reason = u.blockReason?.trim().orEmpty()
        // Blocked takes priority over warnings. A blocked user with 3 warnings sees only the
        // blocked banner.
        when {
            u.blocked -> {
                banner.text = if (reason.isBlank()) getString(R.string.r48_blocked_plain)
                    else getString(R.string.r48_blocked, reason)
                banner.setBackgroundResource(R.drawable.r413_bg_danger)
                banner.setTextColor(attrColor(sy.taxi.app.R.attr.tsDanger))
                banner.visibility = View.VISIBLE
            }
            // For example, warnings = 2 formats r48_warnings with 2. A count of zero or below
            // hides the banner.
            u.warnings > 0 -> {
                banner.text = getString(R.string.r48_warnings, u.warnings)
                banner.setBackgroundResource(R.drawable.r413_bg_tag_accent)
                banner.setTextColor(attrColor(sy.taxi.app.R.attr.tsAccent))
                banner.visibility = View.VISIBLE
            }
            else -> banner.visibility = View.GONE
        }
    }

    /* إظهار مؤشر التحميل أو إخفاؤه. */
    fun setLoading(loading: Boolean) {
        binding.progress.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /**
     * The set lives in the companion object. It outlasts recreation of this activity, is shared by
     * all instances until the process ends, and only ever grows.
     */
    companion object {
        /* الرحلات التي تم التقييم أو التخطي عنها في هذه الجلسة. ===== */
        private val ratingSkipped = HashSet<Int>()
    }

    /* ===== دورة الحياة ===== */

    override fun onResume() {
        super.onResume()
        // Registering on resume and clearing on pause limits notices and beeps to the time this
        // screen is in front.
        Notify.listener = pushListener
        notices.onResume()
        loadMe()       // يُحدّث الاسم/الهاتف + حالة الحظر
        checkUnrated() // إظهار نافذة التقييم لو وُجدت رحلة منتهية غير مقيّمة
        /* ===== إظهار زر SOS فقط لمن سجّل دخوله. ===== */
        sos414Button?.visibility = if (Session.isLoggedIn()) View.VISIBLE else View.GONE
        SafetyHooks.onMainResume(this)
    }

    override fun onPause() {
        super.onPause()
        /* ===== مغادرة الشاشة توقف الصوت الجاري على الفور. ===== */
        sy.taxi.app.ui.voice.VoicePlayback.stop()
        // Clears the global listener only if it is still this instance's, so a listener another
        // screen has registered since is left in place.
        if (Notify.listener === pushListener) Notify.listener = null
    }

    override fun onDestroy() {
        @Suppress("TooGenericExceptionCaught")
        try {
            // Release errors are swallowed so that the dialog cleanup and super.onDestroy still
            // run.
            tone?.release()
        } catch (_: Exception) {
            // releasing the beeper is best-effort
        }
        tone = null
        // Open dialogs are dismissed so that no window stays attached to the destroyed activity.
        ratingDialog?.dismiss()
        sosDialog?.dismiss()
        super.onDestroy()
    }
}
