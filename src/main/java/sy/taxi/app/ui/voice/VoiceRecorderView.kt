package sy.taxi.app.ui.voice

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import sy.taxi.app.R
import sy.taxi.app.util.Ui
import java.io.File

/**
 * مسجّل ملاحظة صوتية (MediaRecorder، m4a): زر تسجيل/إيقاف، عدّاد، ثم تشغيل أو حذف ما سُجّل.
 * [file] هو التسجيل الحالي (أو الموجود مسبقاً عبر [setExisting])، وnull بعد الحذف.
 */
class VoiceRecorderView(context: Context) : LinearLayout(context) {

    /** Asks for the microphone, then runs the start action (MicPermission.ensure). */
    var permission: ((next: () -> Unit) -> Unit)? = null

    var file: File? = null
        private set
    var durationSec = 0
        private set
    var isRecording = false
        private set

    private var recorder: MediaRecorder? = null
    private var recording: File? = null
    private var startedAt = 0L
    private val main = Handler(Looper.getMainLooper())
    private val recordButton = Button(context)
    private val status = TextView(context)
    private val note = VoiceNoteView(context)
    private val deleteButton = Button(context)

    private val tick = object : Runnable {
        override fun run() {
            if (!isRecording) return
            status.text = context.getString(R.string.v411_recording) + "  " + VoiceNoteView.format(elapsed())
            // حدّ أقصى دقيقتان لكل ملاحظة.
            if (elapsed() >= MAX_SEC) stopRecording() else main.postDelayed(this, 500)
        }
    }

    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()
    private fun elapsed() = ((SystemClock.elapsedRealtime() - startedAt) / 1000).toInt()

    init {
        orientation = VERTICAL
        status.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            setTextColor(ContextCompat.getColor(context, R.color.ink_soft))
            textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        }
        addView(status)
        addView(note, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dp(6) })
        val row = LinearLayout(context).apply { orientation = HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
        recordButton.isAllCaps = false
        recordButton.setOnClickListener { if (isRecording) stopRecording() else askAndStart() }
        deleteButton.isAllCaps = false
        deleteButton.text = context.getString(R.string.v411_delete)
        deleteButton.setOnClickListener { discard() }
        row.addView(recordButton, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        row.addView(deleteButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { marginStart = dp(8) })
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dp(8) })
        render()
    }

    /** A recording made earlier (e.g. the pending pickup note) shown for playback or deletion. */
    fun setExisting(f: File?, sec: Int) {
        file = f?.takeIf { it.isFile }
        durationSec = if (file == null) 0 else sec.coerceAtLeast(1)
        render()
    }

    private fun askAndStart() {
        val ask = permission
        if (ask != null) ask { start() } else start()
    }

    private fun start() {
        VoicePlayback.stop()
        val out = File(context.cacheDir, "voice-${System.currentTimeMillis()}.m4a")
        val r = if (Build.VERSION.SDK_INT >= 31) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            r.setAudioEncodingBitRate(64_000)
            r.setAudioSamplingRate(44_100)
            r.setOutputFile(out.absolutePath)
            r.prepare()
            r.start()
        } catch (_: Exception) {
            try { r.release() } catch (_: Exception) { }
            out.delete()
            Ui.toast(context, context.getString(R.string.v411_record_failed))
            return
        }
        recorder = r; recording = out; isRecording = true
        startedAt = SystemClock.elapsedRealtime()
        render()
        main.post(tick)
    }

    fun stopRecording() {
        if (!isRecording) return
        main.removeCallbacks(tick)
        isRecording = false
        val sec = elapsed()
        val out = recording
        val ok = try { recorder?.stop(); true } catch (_: Exception) { false }
        try { recorder?.release() } catch (_: Exception) { }
        recorder = null; recording = null
        when {
            !ok || out == null || !out.isFile -> {
                out?.delete(); Ui.toast(context, context.getString(R.string.v411_record_failed))
            }
            sec < 1 -> { out.delete(); Ui.toast(context, context.getString(R.string.v411_too_short)) }
            else -> { file = out; durationSec = sec }
        }
        render()
    }

    private fun discard() {
        VoicePlayback.stopIf("rec:")
        file = null; durationSec = 0
        render()
    }

    private fun render() {
        recordButton.text = context.getString(if (isRecording) R.string.v411_stop else R.string.v411_record)
        val f = file
        if (isRecording) {
            note.visibility = View.GONE; deleteButton.visibility = View.GONE
            return
        }
        status.text = context.getString(if (f == null) R.string.v411_tap_to_record else R.string.v411_recorded_hint)
        deleteButton.visibility = if (f == null) View.GONE else View.VISIBLE
        if (f == null) note.visibility = View.GONE
        else { note.visibility = View.VISIBLE; note.bind("rec:" + f.name, f.absolutePath, durationSec) }
    }

    /** Ends any recording and playback of this view (the dialog is closing). */
    fun release() {
        main.removeCallbacks(tick)
        if (isRecording) {
            isRecording = false
            try { recorder?.stop() } catch (_: Exception) { }
            try { recorder?.release() } catch (_: Exception) { }
            recorder = null
            recording?.delete(); recording = null
        }
        VoicePlayback.stopIf("rec:")
    }

    private companion object { const val MAX_SEC = 120 }
}
