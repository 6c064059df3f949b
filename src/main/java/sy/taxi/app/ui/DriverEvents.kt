package sy.taxi.app.ui

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/**
 * حوارات أحداث السائق مع صوت واهتزاز:
 *  - إضافة جديدة
 *  - خيار تم اختياره للسائق
 *  - إضافة مُسندة مباشرة إليك
 *  - تم إلغاء الإضافة المسندة إليك
 *  - أُخذت الإضافة منك/لم تعد متاحة
 *
 * عند تعذر ToneGenerator يُكتفى بالاهتزاز/الحوار ولا ينهار التطبيق.
 */
class DriverEvents(private val activity: AppCompatActivity) {

    private val main = Handler(Looper.getMainLooper())
    private var current: AlertDialog? = null

    /** عرض حوار واحد في الوقت (يُغلق السابق تلقائيًا) + صوت اختياري واهتزاز. */
    fun show(builder: AlertDialog.Builder, pattern: LongArray? = null, sound: Boolean = true): AlertDialog? {
        // Showing a dialog on a finishing or destroyed activity would throw, so nothing is shown
        // and null is returned.
        if (activity.isFinishing || activity.isDestroyed) return null
        // Closes any earlier dialog first, so only one event dialog shows at a time and current
        // always points to the newest one.
        dismiss()
        val dialog = try {
            builder.show()
        } catch (_: Exception) {
            // If the dialog cannot be shown, sound and vibration are skipped too.
            return null
        }
        current = dialog
        if (sound) ding()
        if (pattern != null) vibrate(activity, pattern)
        return dialog
    }

    fun dismiss() {
        try { if (current?.isShowing == true) current?.dismiss() } catch (_: Exception) {}
        current = null
    }

    /** نغمة قصيرة واحدة على قناة الإشعارات بمستوى صوت متوسط. */
    fun ding() {
        try {
            @Suppress("DEPRECATION")
            val tone = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 70)
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 180)
            // The generator is released after 400 ms, once the 180 ms beep has finished, so the
            // tone is not cut short and the instance is not kept.
            main.postDelayed({ try { tone.release() } catch (_: Exception) {} }, 400)
        } catch (_: Exception) { /* جهاز بلا صوت/وضع صامت — لا مشكلة */ }
    }

    @Suppress("DEPRECATION")
    private fun vibrate(context: Context, pattern: LongArray) {
        try {
            val vib = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)?.defaultVibrator
            } else {
                context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            } ?: return
            // Devices without a vibrator get only the dialog and the tone.
            if (!vib.hasVibrator()) return
            // Prepends a 0 ms lead so the array's first value is a vibration length, not an
            // initial pause; e.g. GONE becomes 0,200,80,200: buzz 200, pause 80, buzz 200.
            val pad = LongArray(pattern.size + 1).also { System.arraycopy(pattern, 0, it, 1, pattern.size) }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A repeat index of -1 plays the waveform once instead of looping.
                vib.vibrate(VibrationEffect.createWaveform(pad, -1))
            } else {
                vib.vibrate(pad, -1)
            }
        } catch (_: Exception) {}
    }

    companion object {
        /** أنماط الاهتزاز؛ يُضاف تأخير 0 في بدايتها عند التشغيل. */
        val NEW_REQUEST = longArrayOf(120, 60, 120, 60, 200)
        val CHOSEN = longArrayOf(150, 60, 150, 60, 400)
        val ASSIGNED = longArrayOf(120, 60, 120, 60, 300)
        val CANCELLED = longArrayOf(250, 100, 250, 100, 250)
        val GONE = longArrayOf(200, 80, 200)
    }
}
