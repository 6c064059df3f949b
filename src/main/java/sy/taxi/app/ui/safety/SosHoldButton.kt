/*
 * Draws a round hold-to-confirm button whose progress ring fills while it is pressed. A press
 * starts a linear animator from the current progress to 1, and a release or cancel resets the
 * progress to zero. When the animator reaches 1, or when performLongClick is called, finish
 * latches done, and onConfirmed runs at most once per instance. The label's StaticLayout is built
 * once and cached, and it is rebuilt only after label changes.
 */
package sy.taxi.app.ui.safety

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import sy.taxi.app.R
import sy.taxi.app.ui.theme.Ts

/**
 * The hold-to-confirm SOS button (the trigger gate).
 *
 * Holding fills a progress ring over [holdMs]. Releasing early cancels.
 * Reaching the end fires [onConfirmed] once (haptic) — the caller then
 * triggers the alarm, so a single accidental tap never fires an alarm.
 */
class SosHoldButton(context: Context) : View(context) {

    /**
     * Clearing the cached layout makes the next onDraw rebuild it with the new text.
     */
    var label: String = ""
        set(value) { field = value; textLayout = null; invalidate() }
    /**
     * Time for a full fill from zero; a hold that starts from partial progress only runs the
     * remaining fraction (see begin).
     */
    var holdMs: Long = 2000L
    /** Called when the hold state changes (hint label under the button). */
    var onHolding: ((Boolean) -> Unit)? = null
    var onConfirmed: (() -> Unit)? = null

    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Ts.color(context, R.attr.tsDanger)
    }
    private val halo = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // Keeps the danger colour's RGB and replaces its alpha with 0x33, giving a translucent
        // outer disc.
        color = Ts.color(context, R.attr.tsDanger) and 0x00FFFFFF or 0x33000000
    }
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Ts.color(context, R.attr.tsOnHeader)
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = Ts.dpf(context, 6f)
    }
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Ts.color(context, R.attr.tsOnHeader) and 0x00FFFFFF or 0x44000000
        style = Paint.Style.STROKE
        strokeWidth = Ts.dpf(context, 6f)
    }
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Ts.color(context, R.attr.tsOnHeader)
        textSize = Ts.dpf(context, 17f)
        typeface = Typeface.DEFAULT_BOLD
    }
    private val arc = RectF()
    /**
     * Fraction 0..1 of the ring that is drawn, set by the animator, reset and finish.
     */
    private var progress = 0f
    private var animator: ValueAnimator? = null
    /**
     * Set by finish and never cleared, so after confirmation onTouchEvent swallows all input.
     */
    private var done = false
    private var textLayout: StaticLayout? = null

    init {
        isClickable = true
        isFocusable = true
        isLongClickable = true
        contentDescription = context.getString(R.string.s414_sos_btn_desc)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Prefers 168dp square; resolveSize lets an exact or smaller at-most spec override it.
        val d = Ts.dp(context, 168)
        setMeasuredDimension(resolveSize(d, widthMeasureSpec), resolveSize(d, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val r = minOf(width, height) / 2f
        // The inner disc grows from 0.82r to 0.86r while holding or after confirmation.
        val holding = (animator?.isRunning == true) || done
        canvas.drawCircle(cx, cy, r, halo)
        canvas.drawCircle(cx, cy, r * (if (holding) 0.86f else 0.82f), fill)
        // track circle and progress arc
        val pad = ring.strokeWidth + r * 0.18f
        arc.set(cx - r + pad, cy - r + pad, cx + r - pad, cy + r - pad)
        canvas.drawOval(arc, track)
        if (progress > 0f) {
            // Starts at 12 o'clock and sweeps clockwise; progress 0.5 draws 180°.
            canvas.drawArc(arc, -90f, 360f * progress, false, ring)
        }
        // label
        val wrapW = (r * 1.2f).toInt().coerceAtLeast(1)
        var tl = textLayout
        if (tl == null) {
            tl = StaticLayout.Builder.obtain(label, 0, label.length, textPaint, wrapW)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .build()
            textLayout = tl
        }
        canvas.save()
        canvas.translate(cx - wrapW / 2f, cy - tl.height / 2f)
        tl.draw(canvas)
        canvas.restore()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returns true even when ignored so the gesture stays consumed here.
        if (done || !isEnabled) return true
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Stops a scrolling parent from intercepting the hold and sending ACTION_CANCEL,
                // which would reset it.
                parent?.requestDisallowInterceptTouchEvent(true)
                begin()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (!done) reset()
            }
        }
        return true
    }

    /** A long click confirms directly. */
    override fun performLongClick(): Boolean {
        // Confirms at once, without waiting for the ring to fill.
        if (!done) finish()
        return true
    }

    private fun begin() {
        animator?.cancel()
        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        onHolding?.invoke(true)
        // Duration scales with the remaining fraction: with holdMs 2000 and from 0.25, it runs
        // 1500ms; the coerce keeps it nonzero when from is 1.
        val from = progress
        animator = ValueAnimator.ofFloat(from, 1f).apply {
            duration = ((1f - from) * holdMs).toLong().coerceAtLeast(1)
            interpolator = LinearInterpolator()
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
                if (progress >= 1f && !done) finish()
            }
            start()
        }
    }

    private fun reset() {
        // Releasing early discards all progress, so the next press starts from zero.
        animator?.cancel(); animator = null
        progress = 0f
        onHolding?.invoke(false)
        invalidate()
    }

    private fun finish() {
        if (done) return
        done = true
        progress = 1f
        // Listeners are removed before cancelling, since finish can run inside the update
        // callback, and no later frame can overwrite progress.
        animator?.removeAllUpdateListeners()
        animator?.cancel()
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        invalidate()
        // Called last, after done is latched, so a callback that dismisses the host finds the
        // button already finished.
        onConfirmed?.invoke()
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}
