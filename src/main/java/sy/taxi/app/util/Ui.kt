/*
 * Turns ride data (amounts, distances, minutes and status codes) into display text through Lang
 * string lookups, and gives toast and vibration feedback. All members are stateless functions on
 * one object, and numbers are formatted with Locale.US so digits do not follow the device locale.
 */
package sy.taxi.app.util

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.widget.Toast
import java.text.NumberFormat
import java.util.Locale
import sy.taxi.app.R

/** Small UI helpers: toasts, vibration and formatting of money, distance, time and ride status. */
object Ui {

    /**
     * The getter builds a fresh integer NumberFormat on every read, so fractions are rounded away,
     * e.g. 1499.6 prints as "1,500".
     */
    private val formatter: NumberFormat
        get() = NumberFormat.getIntegerInstance(Locale.US)

    /** Formats an amount with a currency suffix, e.g. "1,500 ل.س"; falls back to the default currency. */
    fun money(amount: Double, currency: String = ""): String {
        val c = when {
            currency.isBlank() -> Lang.str(R.string.currency_default)
            // Outside RTL layouts, the Arabic currency string is swapped for the default-currency
            // resource.
            currency == "ل.س" && !Lang.isRtl() -> Lang.str(R.string.currency_default)
            else -> currency
        }
        // trim removes the trailing space if the chosen currency text is empty.
        return "${formatter.format(amount)} $c".trim()
    }

    fun toast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    fun buzz(context: Context, ms: Long = 180L) {
        try {
            // API 31 and up reaches the vibrator through VibratorManager, while older versions use
            // the deprecated service; a null from either cast skips vibration.
            val v: Vibrator? = if (Build.VERSION.SDK_INT >= 31) {
                val vm = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                vm?.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            }
            if (v != null && v.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= 26) {
                    v.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    @Suppress("DEPRECATION") v.vibrate(ms)
                }
            }
        } catch (e: Exception) {
            // Vibration is best-effort; failures are ignored.
        }
    }

    /** Distance text: meters under 1 km, one decimal under 10 km, integer above. */
    fun km(value: Double): String = when {
        value <= 0.0 -> "—"
        // Distances below 1 km are shown in metres, e.g. 0.4567 becomes 457.
        value < 1.0 -> Lang.str(R.string.unit_m, Math.round(value * 1000).toInt())
        // One decimal place, e.g. 3.46 becomes "3.5".
        value < 10.0 -> Lang.str(R.string.unit_km, String.format(Locale.US, "%.1f", value))
        else -> Lang.str(R.string.unit_km, Math.round(value).toString())
    }

    /** ETA minutes text with the matching plural form. */
    fun minutes(min: Int): String = when {
        // Zero or negative counts use min_less with no number, 1 and 2 have their own strings, 3
        // to 10 use min_few, and 11 and up use min_many.
        min <= 0 -> Lang.str(R.string.min_less)
        min == 1 -> Lang.str(R.string.min_one)
        min == 2 -> Lang.str(R.string.min_two)
        min in 3..10 -> Lang.str(R.string.min_few, min)
        else -> Lang.str(R.string.min_many, min)
    }

    /**
     * Unknown status codes are returned unchanged.
     */
    fun rideStatus(status: String): String = when (status) {
        "pending"   -> Lang.str(R.string.st_pending)
        "accepted"  -> Lang.str(R.string.st_accepted)
        "arrived"   -> Lang.str(R.string.st_arrived)
        "ongoing"   -> Lang.str(R.string.st_ongoing)
        "completed" -> Lang.str(R.string.st_completed)
        "cancelled" -> Lang.str(R.string.st_cancelled)
        "expired"   -> Lang.str(R.string.st_expired)
        else        -> status
    }
}
