/*
 * Shows one voice note as a play/pause button, an optional label, a progress bar scaled to 0–1000
 * and a time readout, while the playing state itself is held by VoicePlayback under a string key.
 * bind or bindNote stores the key, source and seconds and draws once; a tap passes the key and
 * source to VoicePlayback.toggle. The listener, registered only between attach and detach, redraws
 * whenever VoicePlayback calls it. Because rendering reads stateOf, positionMs and durationMs for
 * the bound key, two views bound to the same key show the same playback.
 */
package sy.taxi.app.ui.voice

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import sy.taxi.app.R
import sy.taxi.app.data.model.VoiceNote
import java.util.Locale

/**
 * Playback control for a stored voice note: play/pause, a live position bar and
 * the elapsed time.
 *
 * Playback state lives in [VoicePlayback]; this view only renders it and listens
 * for changes while it is attached to a window.
 */
class VoiceNoteView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * A null key means unbound: toggle does nothing and render draws the idle look.
     */
    private var key: String? = null
    private var source: String? = null
    private var seconds = 0

    /**
     * Held in a field so removeListener on detach receives the same object that addListener got on
     * attach.
     */
    private val listener = { render() }

    private val button = ImageButton(context)
    private val labelView = TextView(context)
    /**
     * Its max is set to 1000 below, so progress is in thousandths of the duration.
     */
    private val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private val timeView = TextView(context)

    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundResource(R.drawable.bg_field)
        val p = dp(6)
        setPadding(p, p, dp(12), p)
        minimumHeight = dp(56)

        button.apply {
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(ContextCompat.getColor(context, R.color.amber))
                setStroke(dp(2), Color.parseColor("#F6DF9A"))
            }
            setImageResource(R.drawable.ic_play)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            contentDescription = context.getString(R.string.v411_play)
            setOnClickListener { toggle() }
        }
        addView(button, LayoutParams(dp(46), dp(46)).apply { marginEnd = dp(10) })

        val col = LinearLayout(context).apply { orientation = VERTICAL }
        labelView.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setTextColor(ContextCompat.getColor(context, R.color.ink_soft))
            setTypeface(typeface, Typeface.BOLD)
            textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            visibility = View.GONE
        }
        col.addView(labelView)
        bar.apply {
            max = 1000
            progress = 0
            progressTintList = ContextCompat.getColorStateList(context, R.color.amber)
        }
        col.addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, dp(8)).apply { topMargin = dp(4) })
        addView(col, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))

        timeView.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(ContextCompat.getColor(context, R.color.ink))
            setTypeface(typeface, Typeface.BOLD)
            textDirection = View.TEXT_DIRECTION_LTR
            text = "0:00"
        }
        addView(timeView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            marginStart = dp(10)
        })
    }

    /** Bind to a note; [key] identifies it in [VoicePlayback]. */
    fun bind(key: String, source: String?, seconds: Int, label: String? = null) {
        this.key = key
        this.source = source
        // Negative lengths are clamped to 0 before they reach format or the idle time text.
        this.seconds = seconds.coerceAtLeast(0)
        labelView.text = label ?: ""
        labelView.visibility = if (label.isNullOrBlank()) View.GONE else View.VISIBLE
        // A null or blank source disables and dims the button; toggle repeats the same check
        // before calling VoicePlayback.
        val play = !source.isNullOrBlank()
        button.isEnabled = play
        button.alpha = if (play) 1f else 0.5f
        // listOfNotNull drops a null label, so with no label and 65 seconds this is the play
        // string followed by "1:05".
        contentDescription = listOfNotNull(label, context.getString(R.string.v411_play), format(this.seconds))
            .joinToString(" · ")
        render()
    }

    /** Bind a [VoiceNote], hiding the view when it is missing or not playable. */
    fun bindNote(key: String, note: VoiceNote?, label: String? = null) {
        // Hiding does not clear the earlier binding, so a key and source from a previous bind stay
        // set.
        if (note == null || !note.isPlayable) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            bind(key, note.url, note.seconds, label)
        }
    }

    private fun toggle() {
        // Either guard returns without starting anything, so a tap on an unbound or sourceless
        // view is a no-op.
        val k = key ?: return
        val u = source?.takeIf { it.isNotBlank() } ?: return
        VoicePlayback.toggle(context, k, u)
    }

    private fun render() {
        val k = key
        // Playback state: 0 idle, 1 loading, 2 playing.
        val state = if (k == null) 0 else VoicePlayback.stateOf(k)
        button.setImageResource(
            if (state == 2) R.drawable.ic_pause else R.drawable.ic_play
        )
        button.contentDescription = context.getString(
            if (state == 2) R.string.v411_pause else R.string.v411_play
        )
        // Idle or unbound shows the stored full length, e.g. 65 seconds gives "1:05", and empties
        // the bar.
        if (k == null || state == 0) {
            bar.progress = 0
            timeView.text = format(seconds)
            return
        }
        // While loading, the bar keeps its last progress and only the time text changes.
        if (state == 1) {
            timeView.text = "…"
            return
        }
        val posMs = VoicePlayback.positionMs(k)
        // Falls back to the bound seconds when the player reports 0 or less, e.g. 30 seconds gives
        // 30000 ms.
        val durMs = VoicePlayback.durationMs(k).takeIf { it > 0 } ?: seconds * 1000
        // The product is taken as Long to avoid Int overflow; e.g. 15000 ms of 30000 ms gives 500,
        // half the bar, clamped to 0–1000.
        bar.progress = if (durMs > 0) ((posMs.toLong() * 1000) / durMs).toInt().coerceIn(0, 1000) else 0
        // With 15000 ms played of 30000 ms this reads "0:15 / 0:30".
        timeView.text = "${format(posMs / 1000)} / ${format(if (durMs > 0) durMs / 1000 else seconds)}"
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        VoicePlayback.addListener(listener)
        // Drawing on attach picks up any state change that happened while no listener was
        // registered.
        render()
    }

    override fun onDetachedFromWindow() {
        VoicePlayback.removeListener(listener)
        super.onDetachedFromWindow()
    }

    companion object {
        /**
         * Minutes are not wrapped into hours, so 125 gives "2:05" and 3725 gives "62:05";
         * Locale.US keeps the digits ASCII.
         */
        fun format(sec: Int): String {
            val s = sec.coerceAtLeast(0)
            return String.format(Locale.US, "%d:%02d", s / 60, s % 60)
        }
    }
}
