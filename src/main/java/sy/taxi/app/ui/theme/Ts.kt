package sy.taxi.app.ui.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.TypedValue
import androidx.core.content.ContextCompat

/** أدوات مساعدة صغيرة للألوان والأبعاد بحسب الثيم الحالي. */
object Ts {

    /** يقرأ لوناً من attr بالثيم؛ يدعم اللون المباشر ومرجع مورد اللون. */
    fun color(ctx: Context, attr: Int, fallback: Int = Color.GRAY): Int {
        val tv = TypedValue()
        // An attr that the context's theme does not define gives the fallback.
        if (!ctx.theme.resolveAttribute(attr, tv, true)) return fallback
        return when {
            // لون صلب ARGB/RGB من attr.
            tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT -> tv.data
            // A reference to a colour resource is looked up; if the lookup throws, the fallback is
            // returned.
            tv.resourceId != 0 -> try { ContextCompat.getColor(ctx, tv.resourceId) } catch (e: Exception) { fallback }
            else -> fallback
        }
    }

    fun list(ctx: Context, attr: Int): ColorStateList = ColorStateList.valueOf(color(ctx, attr))

    /**
     * The result is cut down to a whole number, not rounded; for example 7 at density 1.5 gives
     * 10.
     */
    fun dp(ctx: Context, v: Int): Int = (v * ctx.resources.displayMetrics.density).toInt()
    fun dpf(ctx: Context, v: Float): Float = v * ctx.resources.displayMetrics.density
}
