package sy.taxi.app.ui.safety

import android.content.Context
import sy.taxi.app.R

/** Relative "just now / N s ago / N min ago" text for a past timestamp. */
fun ago(ctx: Context, atMs: Long): String {
    // Clamped at zero so a timestamp slightly in the future (clock skew) reads as "just now"
    // rather than a negative count.
    val s = ((System.currentTimeMillis() - atMs) / 1000).coerceAtLeast(0)
    return when {
        s < 10 -> ctx.getString(R.string.s414_just_now)
        s < 60 -> ctx.getString(R.string.s414_sec_ago, s.toInt())
        else -> ctx.getString(R.string.s414_min_ago, (s / 60).toInt())
    }
}
