/*
 * Builds a view for picking one of two palettes and one of three display modes, and keeps the
 * current choice in theme and mode. The outer layout is assembled once in init. Each click that
 * changes a value calls render, which clears and rebuilds both the palette cards and the mode
 * buttons, and then reports the new pair through onChange. Each card draws a miniature preview
 * inside a ContextThemeWrapper for its palette and for the light or dark variant derived from
 * mode. The preview colours therefore come from that palette's attributes, while the card frame
 * uses the activity's own.
 */
package sy.taxi.app.ui.theme

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import sy.taxi.app.R
import sy.taxi.app.ui.account.Kit

/**
 * محدّد المظهر: «لوحتان بصريتان» (ذهبي / منعش) مع مؤشّر اختيار واضح،
 * وأزرار الوضع (تلقائي/نهاري/ليلي)، وعينة مصغّرة تعكس اللوحة والوضع المختارين
 * (منها زر «طلب الآن» + أيقونة قد تُصبغ باللون الأساسي).
 * كل ألوان العينة تُجلَب من attrs لكل لوحة.
 */
class ThemePicker(
    private val activity: Activity,
    initialTheme: String,
    initialMode: String,
    private val onChange: (theme: String, mode: String) -> Unit
) {
    /**
     * Callers such as the dialog's save button can read this, but only clicks on the cards change
     * it.
     */
    var theme: String = initialTheme
        private set
    var mode: String = initialMode
        private set

    /**
     * Root view for callers to attach. Its children are, in order, a title, the cards row, a
     * second title and the modes row.
     */
    val view: LinearLayout = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    private val cards: LinearLayout = LinearLayout(activity).apply { orientation = LinearLayout.HORIZONTAL }
    private val modes: LinearLayout = LinearLayout(activity).apply { orientation = LinearLayout.HORIZONTAL }

    init {
        view.addView(Kit.text(activity, activity.getString(R.string.u413_style_title),
            13f, R.attr.tsMuted, true))
        view.addView(cards, Kit.lp(top = Kit.dp(activity, 8)))
        view.addView(Kit.text(activity, activity.getString(R.string.u413_mode_title),
            13f, R.attr.tsMuted, true), Kit.lp(top = Kit.dp(activity, 16)))
        view.addView(modes, Kit.lp(top = Kit.dp(activity, 8)))
        // render fills only the cards and modes rows and never touches the titles, so the rows
        // must already be attached when it runs.
        render()
    }

    /** الوضع الذي تُعرض به العينات (يتبع المعاينة الحالية للمستخدم). */
    private fun previewDark(): Boolean = ThemeManager.isDark(mode)

    private fun render() {
        cards.removeAllViews()
        // The two cards share the width equally. The first gets a 6dp end margin and the second a
        // 6dp start margin, leaving 12dp between them.
        listOf("gold", "fresh").forEachIndexed { i, t ->
            cards.addView(styleCard(t), LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f).apply {
                if (i == 0) marginEnd = Kit.dp(activity, 6) else marginStart = Kit.dp(activity, 6)
            })
        }
        modes.removeAllViews()
        // Three equal-width buttons. Only the second and third get an 8dp start margin, so the
        // outer edges stay flush.
        listOf("auto" to R.string.u413_mode_auto, "light" to R.string.u413_mode_light,
            "dark" to R.string.u413_mode_dark).forEachIndexed { i, pair ->
            val (m, rid) = pair
            val sel = (m == mode)
            // ✅ زر الوضع: المختار مُعبّأ بـ tsPrimary بنص واضح، وغير المختار بطبقة tsChip.
            val tv = Kit.text(activity, activity.getString(rid), 14f,
                if (sel) R.attr.tsOnPrimary else R.attr.tsText, true).apply {
                gravity = Gravity.CENTER
                textAlignment = TextView.TEXT_ALIGNMENT_CENTER
                minHeight = Kit.dp(activity, 46)
                // Pill shape: a 999dp radius is larger than any button's half-height, so the ends
                // draw fully round.
                background = if (sel)
                    Kit.shape(activity, R.attr.tsPrimary, Ts.dpf(activity, 999f))
                else
                    Kit.shape(activity, R.attr.tsChip, Ts.dpf(activity, 999f))
                isClickable = true
                isFocusable = true
                contentDescription = activity.getString(rid)
                setOnClickListener {
                    // Clicking the mode that is already selected does nothing. Otherwise both rows
                    // are rebuilt before onChange is called, which also recolours the card
                    // previews because they depend on previewDark().
                    if (mode != m) {
                        mode = m
                        render()
                        onChange(theme, mode)
                    }
                }
            }
            modes.addView(tv, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f).apply {
                if (i > 0) marginStart = Kit.dp(activity, 8)
            })
        }
        // ✅ وصف إضافي لمجموعة الأوضاع عند اختيار الوضع التلقائي.
        modes.contentDescription = if (mode == "auto") activity.getString(R.string.u413_mode_auto_hint) else null
    }

    private fun styleCard(t: String): View {
        val sel = (t == theme)
        // Wraps the activity in the style for this palette and the current light or dark preview.
        // Attributes resolved through ctx then give that palette's colours rather than the
        // activity's; for example, the "fresh" card uses styleOf("fresh", previewDark()).
        val ctx = ContextThemeWrapper(activity, ThemeManager.styleOf(t, previewDark()))
        return LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(Kit.dp(activity, 8), Kit.dp(activity, 8), Kit.dp(activity, 8), Kit.dp(activity, 10))
            // The frame is drawn with the activity's attributes, not the preview's. A selected
            // card gets a tsPrimary border of width 3; the others get a tsOutline border of width
            // 1.
            background = Kit.shape(activity, R.attr.tsSurface,
                Kit.radius(activity, R.attr.tsCardRadius, 20),
                if (sel) R.attr.tsPrimary else R.attr.tsOutline,
                if (sel) 3 else 1)
            isClickable = true
            isFocusable = true
            setOnClickListener {
                if (theme != t) {
                    theme = t
                    render()
                    onChange(theme, mode)
                }
            }
            // The preview box is fixed at 150dp tall, and its body takes whatever height the 18dp
            // header leaves.
            addView(preview(ctx), Kit.lp(h = Kit.dp(activity, 150)))
            val name = activity.getString(
                if (t == "gold") R.string.u413_style_gold else R.string.u413_style_fresh)
            val hint = activity.getString(
                if (t == "gold") R.string.u413_style_gold_hint else R.string.u413_style_fresh_hint)
            // Besides the thicker border, the selected card's name is prefixed with a check mark.
            addView(Kit.text(activity, (if (sel) "✓ " else "") + name, 16f,
                R.attr.tsText, true), Kit.lp(top = Kit.dp(activity, 8)))
            addView(Kit.muted(activity, hint, 12f), Kit.lp(top = Kit.dp(activity, 2)))
            // The spoken label joins the name and hint in the form "name. hint".
            contentDescription = "$name. $hint"
        }
    }

    /** 💎 عينة مصغّرة حيّة: تلون بالوضع المختار وتُنظّم العناصر بشكل واضح. */
    private fun preview(ctx: Context): View {
        // The inner corners use 55% of the palette's card radius; if Kit.radius yields 20, r is
        // 11.
        val r = Kit.radius(ctx, R.attr.tsCardRadius, 20) * 0.55f
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply {
                setColor(Kit.c(ctx, R.attr.tsBg)); cornerRadius = r }
            // Clips the children to the rounded background outline, so the header and body stay
            // inside the corners.
            clipToOutline = true

            // الترويسة بتدرّج الثيم (يتلوّن بالوضع المختار).
            addView(View(ctx).apply {
                // cornerRadii holds x/y pairs for top-left, top-right, bottom-right and
                // bottom-left, so only the header's top corners are rounded, to r.
                background = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(
                    Kit.c(ctx, R.attr.tsHeaderStart),
                    Kit.c(ctx, R.attr.tsHeaderMid),
                    Kit.c(ctx, R.attr.tsHeaderEnd))
                ).apply { cornerRadii = floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f) }
            }, Kit.lp(h = Kit.dp(ctx, 18)))

            val body = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(Kit.dp(ctx, 6), Kit.dp(ctx, 6), Kit.dp(ctx, 6), Kit.dp(ctx, 6))
            }
            // A zero height with weight 1 lets the body fill the space below the 18dp header.
            addView(body, Kit.lp(h = 0, weight = 1f))

            // حقل وجهة إيضاحي.
            body.addView(LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                // Mock destination field. Its corners use r * 0.8, which is 8.8 when r is 11.
                background = Kit.shape(ctx, R.attr.tsSurface, r * 0.8f, R.attr.tsOutline)
                setPadding(Kit.dp(ctx, 6), Kit.dp(ctx, 5), Kit.dp(ctx, 6), Kit.dp(ctx, 5))
                addView(View(ctx).apply { background = Kit.shape(ctx, R.attr.tsPrimary, 99f) },
                    LinearLayout.LayoutParams(Kit.dp(ctx, 7), Kit.dp(ctx, 7)))
                addView(mini(ctx, ctx.getString(R.string.u413_prev_where), R.attr.tsMuted, false),
                    LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f).apply { marginStart = Kit.dp(ctx, 5) })
            })

            // بطاقة خدمة إيضاحية: أيقونة بقرص + عنوان + تقدير.
            body.addView(LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                background = Kit.shape(ctx, R.attr.tsSurface, r * 0.8f, R.attr.tsPrimary)
                setPadding(Kit.dp(ctx, 5), Kit.dp(ctx, 5), Kit.dp(ctx, 6), Kit.dp(ctx, 5))
                addView(FrameLayout(ctx).apply {
                    background = Kit.shape(ctx, R.attr.tsChip, Ts.dpf(ctx, 6f))
                    val ic = ImageView(ctx).apply { setImageResource(R.drawable.ic_taxi) }
                    // ✅ تُصبغ الأيقونة بلون tsPrimary فقط إن فعّل الثيم tsIconTint.
                    val tv = TypedValue()
                    // The tint applies only when the attribute resolves, is not TYPE_NULL and has
                    // non-zero data. A boolean false (data 0) or a missing attribute leaves the
                    // drawable's own colours.
                    if (ctx.theme.resolveAttribute(R.attr.tsIconTint, tv, true) &&
                        tv.type != TypedValue.TYPE_NULL && tv.data != 0)
                        ic.imageTintList = ColorStateList.valueOf(
                            Kit.c(ctx, R.attr.tsPrimary))
                    addView(ic, FrameLayout.LayoutParams(Kit.dp(ctx, 16), Kit.dp(ctx, 16), Gravity.CENTER))
                }, LinearLayout.LayoutParams(Kit.dp(ctx, 24), Kit.dp(ctx, 24)))
                addView(LinearLayout(ctx).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(mini(ctx, ctx.getString(R.string.u413_prev_service), R.attr.tsText, true))
                    addView(mini(ctx, ctx.getString(R.string.u413_prev_eta), R.attr.tsMuted, false, 8f))
                }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f).apply { marginStart = Kit.dp(ctx, 5) })
            }, Kit.lp(top = Kit.dp(ctx, 5)))

            // زر طلب بالتدرّج.
            body.addView(TextView(ctx).apply {
                text = ctx.getString(R.string.u413_prev_btn)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                setTextColor(Kit.c(ctx, R.attr.tsOnPrimary))
                setTypeface(typeface, Typeface.BOLD)
                gravity = Gravity.CENTER
                maxLines = 1
                // The gradient runs diagonally from tsGradStart through tsPrimary to tsGradEnd.
                // Its corner radius is 60% of the button radius, so 14 becomes 8.4.
                background = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(
                    Kit.c(ctx, R.attr.tsGradStart),
                    Kit.c(ctx, R.attr.tsPrimary),
                    Kit.c(ctx, R.attr.tsGradEnd))
                ).apply {
                    cornerRadius = Kit.radius(ctx, R.attr.tsBtnRadius, 14) * 0.6f }
            }, Kit.lp(h = Kit.dp(ctx, 26), top = Kit.dp(ctx, 6)))
        }
    }

    /**
     * Shared helper for preview text: one line, cut with an ellipsis at the end, and 10sp unless
     * sp is given.
     */
    private fun mini(ctx: Context, t: String, attr: Int, bold: Boolean, sp: Float = 10f) =
        Kit.text(ctx, t, sp, attr, bold).apply {
            maxLines = 1; ellipsize = TextUtils.TruncateAt.END
        }
}
