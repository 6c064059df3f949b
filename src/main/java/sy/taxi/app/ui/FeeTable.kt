/*
 * Builds a striped text grid in a TableLayout from header strings and rows of Cell. fill clears
 * the table, paints its background in the line color and adds a bold white-on-night header row. It
 * then adds data rows that alternate between two surface colors. Each cell is a TextView with 1px
 * margins, so the table background shows through as grid lines. startAtBeginning scrolls a
 * horizontal scroller to its right edge in RTL once layout is done.
 */
package sy.taxi.app.ui

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.core.content.ContextCompat
import sy.taxi.app.R

/** جدول متعدّد الأعمدة. */
object FeeTable {

    /** خلية: LTR إجباري اختياري، bold، ولون للنص. */
    class Cell(
        val text: CharSequence,
        val ltr: Boolean = false,
        val bold: Boolean = false,
        val colorRes: Int = R.color.ink,
        /** 0 = سطر واحد لا يلتفّ؛ وإلا يلتفّ ضمن هذا العرض الأقصى. */
        val maxWidthDp: Int = 0,
        /** نص مشطوب. */
        val strike: Boolean = false,
        /** عند النقر: الخلية تصير رابطاً. */
        val onClick: (() -> Unit)? = null,
    )

    /**
     * يرسم الجدول. الحواف عبر خلفية الجدول (line) والخلايا بهوامش 1px، فنحصل على
     * شبكة بلا رسم حدود لكل خلية. الأعمدة تمتدّ لتملأ عرض الجدول.
     */
    fun fill(
        table: TableLayout,
        headers: List<String>,
        rows: List<List<Cell>>,
        textSp: Float = 12f,
    ) {
        val ctx = table.context
        /**
         * Clearing first means a repeated fill replaces the rows instead of appending to them.
         */
        table.removeAllViews()
        table.setBackgroundColor(color(ctx, R.color.line))
        /**
         * The 1px padding forms the outer border, matching the 1px cell margins inside.
         */
        table.setPadding(1, 1, 1, 1)
        table.setStretchAllColumns(true)

        table.addView(
            row(
                ctx, headers.map { Cell(it, bold = true, colorRes = R.color.white) },
                R.color.night, textSp,
            ),
        )
        /**
         * The index counts data rows only, so the first data row always uses surface and the
         * second uses surface_alt.
         */
        rows.forEachIndexed { i, cells ->
            table.addView(row(ctx, cells, if (i % 2 == 0) R.color.surface else R.color.surface_alt, textSp))
        }
    }

    // في اتجاه RTL يُمرَّر الجدول إلى بداية محتواه (اليمين) بعد التخطيط.
    fun startAtBeginning(scroll: HorizontalScrollView) {
        if (scroll.layoutDirection != View.LAYOUT_DIRECTION_RTL) return
        // post defers the scroll until after layout, when the child width is known.
        scroll.post {
            // An empty scroller is left as it is.
            val top = scroll.getChildAt(0) ?: return@post
            scroll.scrollTo(top.width, 0)
        }
    }

    private fun row(ctx: Context, cells: List<Cell>, bgRes: Int, textSp: Float): TableRow {
        val tr = TableRow(ctx)
        val bg = color(ctx, bgRes)
        // حشوة الخلية.
        val hPad = dp(ctx, 8)
        val vPad = dp(ctx, 6)
        for (c in cells) {
            val tv = TextView(ctx).apply {
                text = c.text
                textSize = textSp
                setTextColor(color(ctx, c.colorRes))
                setBackgroundColor(bg)
                setPadding(hPad, vPad, hPad, vPad)
                gravity = Gravity.CENTER_VERTICAL or Gravity.START
                // Alignment follows the view's layout direction, so cells start on the right in
                // RTL.
                textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                // Only the text direction is forced; alignment still follows the view start.
                if (c.ltr) textDirection = View.TEXT_DIRECTION_LTR
                if (c.bold) setTypeface(typeface, Typeface.BOLD)
                // For example, maxWidthDp 120 at density 2 wraps at 240 px, while 0 keeps a single
                // line.
                if (c.maxWidthDp > 0) {
                    maxWidth = dp(ctx, c.maxWidthDp)   // يلتفّ بلا سقوف أسطر
                } else {
                    maxLines = 1
                }
                // Flags are combined with or, so a struck clickable cell gets both the strike and
                // the underline.
                if (c.strike) paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                val onClick = c.onClick
                if (onClick != null) {
                    // رابط: تحته خط.
                    isClickable = true
                    isFocusable = true
                    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
                    setOnClickListener { onClick() }
                }
            }
            // Matching the row height makes each cell as tall as the row's tallest cell, so the
            // only gaps are the 1px margins.
            tr.addView(
                tv,
                TableRow.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                ).apply { setMargins(1, 1, 1, 1) },   // فجوة = خط الفصل
            )
        }
        return tr
    }

    private fun color(ctx: Context, res: Int) =
        ContextCompat.getColor(ctx, res)

    /**
     * The result is truncated, so 8 dp at density 1.75 gives 14 px and 6 dp at 1.5 gives 9 px.
     */
    private fun dp(ctx: Context, v: Int): Int =
        (v * ctx.resources.displayMetrics.density).toInt()
}
