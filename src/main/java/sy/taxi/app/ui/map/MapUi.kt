/*
 * Builds map-screen views in code, with dp turning dp values into pixels for every size, padding
 * and margin the other helpers set. text and button return configured TextViews; row, wrap and
 * full give a horizontal LinearLayout and LayoutParams for its children. size formats a byte count
 * as a short readable string, clamping negative counts to zero first.
 */
package sy.taxi.app.ui.map

import android.content.Context
import android.graphics.Typeface
import android.text.format.Formatter
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import sy.taxi.app.R

/**
 * مساعدات بناء عناصر الخريطة برمجياً.
 */
object MapUi {

    /**
     * The product is truncated, not rounded, so at density 1.5 dp(ctx, 3) gives 4 (4.5 cut down)
     * and dp(ctx, 1) gives 1.
     */
    fun dp(ctx: Context, v: Int): Int =
        (v * ctx.resources.displayMetrics.density).toInt()

    /** نص صغير/عنوان. */
    fun text(ctx: Context, value: String, sizeSp: Float,
             bold: Boolean = false, color: Int = R.color.ink): TextView {
        return TextView(ctx).apply {
            text = value
            setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
            setTextColor(ContextCompat.getColor(ctx, color))
            // Passing the current typeface keeps its font family and only adds the bold style.
            if (bold) setTypeface(typeface, Typeface.BOLD)
            textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        }
    }

    /** زر نصي صغير (primary=ذهبي، danger=أحمر، غيرها=خلفية زر أيقونة). */
    fun button(ctx: Context, label: String, primary: Boolean = false,
               danger: Boolean = false, onClick: () -> Unit): TextView {
        return TextView(ctx).apply {
            text = label
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTypeface(typeface, Typeface.BOLD)
            gravity = android.view.Gravity.CENTER
            // primary is tested before danger, so when both flags are true the gold text color is
            // used.
            setTextColor(
                ContextCompat.getColor(
                    ctx,
                    when {
                        primary -> R.color.on_gold
                        danger -> R.color.danger
                        else -> R.color.ink
                    }
                )
            )
            // The same primary-before-danger order applies here, keeping background and text color
            // from the same style.
            setBackgroundResource(
                when {
                    primary -> R.drawable.btn_gold
                    danger -> R.drawable.bg_pill_red
                    else -> R.drawable.bg_icon_btn
                }
            )
            // هدف لمس بارتفاع أدنى 42dp
            val hp = dp(ctx, 14); val vp = dp(ctx, 8)
            setPadding(hp, vp, hp, vp)
            // TextView.minHeight and View.minimumHeight are separate limits, and setting both to
            // 42dp keeps that floor during measuring.
            minHeight = dp(ctx, 42)
            minimumHeight = dp(ctx, 42)
            isClickable = true
            isFocusable = true
            // Screen readers announce the visible label as the button's description.
            contentDescription = label
            // The listener ignores the View argument and only calls onClick.
            setOnClickListener { onClick() }
        }
    }

    /** صف أفقي. */
    fun row(ctx: Context): LinearLayout = LinearLayout(ctx).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = android.view.Gravity.CENTER_VERTICAL
    }

    /** عنصر بحجم محتواه. */
    fun wrap(ctx: Context, end: Int = 8): LinearLayout.LayoutParams =
        LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply { marginEnd = dp(ctx, end) }

    /** عنصر بعرض كامل. */
    fun full(ctx: Context, top: Int = 0, bottom: Int = 0): LinearLayout.LayoutParams =
        LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply { topMargin = dp(ctx, top); bottomMargin = dp(ctx, bottom) }

    /** حجم بايت مقروء. */
    fun size(ctx: Context, bytes: Long): String =
        Formatter.formatShortFileSize(ctx, bytes.coerceAtLeast(0L))
}
