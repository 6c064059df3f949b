package sy.taxi.app.ui.voice

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import sy.taxi.app.R
import sy.taxi.app.data.model.VoiceNote
import java.io.File

/**
 * Shared "record a voice note" dialog and the multipart helpers for uploading
 * the recording. Microphone prompting is done by [MicPermission].
 */
object VoiceDialogs {

    /** Multipart part for the "voice" field. */
    fun part(file: File): MultipartBody.Part = MultipartBody.Part.createFormData(
        "voice", "voice.m4a", file.asRequestBody("audio/mp4".toMediaType())
    )

    /** Plain-text body with the duration in seconds, at least 1. */
    fun seconds(sec: Int): RequestBody =
        sec.coerceAtLeast(1).toString().toRequestBody("text/plain".toMediaType())

    /**
     * Converts dp to whole pixels; at density 2.75, 20 dp becomes 55 px after truncation.
     */
    private fun dp(ctx: Context, v: Int) = (v * ctx.resources.displayMetrics.density).toInt()

    /**
     * Show the recorder.
     * @param hint        optional line above the recorder.
     * @param current     a note already on the entry, played back in place.
     * @param onDeleteCurrent if non-null and [current] is set, a "remove" button is shown.
     * @param onDone      called with the recorder's file (null when none is kept) and
     *                    duration when the positive button is tapped.
     */
    fun record(
        ctx: Context,
        mic: MicPermission,
        title: String,
        hint: String?,
        existing: File?,
        existingSec: Int,
        positive: Int,
        current: VoiceNote? = null,
        currentKey: String? = null,
        onDeleteCurrent: (() -> Unit)? = null,
        onDone: (file: File?, seconds: Int) -> Unit
    ) {
        val pad = dp(ctx, 20)
        val col = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, dp(ctx, 6), pad, dp(ctx, 4))
        }
        if (!hint.isNullOrBlank()) {
            col.addView(TextView(ctx).apply {
                text = hint
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                setTextColor(ContextCompat.getColor(ctx, R.color.ink_soft))
                textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            })
        }
        // A saved note is shown only when playable; otherwise the dialog holds just the hint and
        // recorder.
        if (current != null && current.isPlayable) {
            col.addView(VoiceNoteView(ctx).apply {
                // "current" is the playback key when none is given, so two dialogs without keys
                // share one playback entry.
                bindNote(currentKey ?: "current", current, ctx.getString(R.string.v411_saved_voice))
            }, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(ctx, 10) })
        }
        val recorder = VoiceRecorderView(ctx).apply {
            // The recorder asks through [MicPermission], which may show dialogs before running the
            // start action.
            permission = { next -> mic.ensure(next) }
            setExisting(existing, existingSec)
        }
        col.addView(recorder, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply { topMargin = dp(ctx, 8) })

        val b = AlertDialog.Builder(ctx)
            .setTitle(title)
            .setView(col)
            .setNegativeButton(R.string.back, null)
            .setPositiveButton(positive) { _, _ ->
                if (recorder.isRecording) recorder.stopRecording()
                // The file and duration are read after a forced stop, so a recording still running
                // on confirm is included.
                onDone(recorder.file, recorder.durationSec)
            }
        // The delete button needs both a callback and a note; with no note there is nothing to
        // delete.
        if (onDeleteCurrent != null && current != null) {
            b.setNeutralButton(R.string.v411_delete_saved) { _, _ -> onDeleteCurrent() }
        }
        val dlg = b.create()
        // Runs for every way of closing, including back and outside taps, so the recorder is
        // always released.
        dlg.setOnDismissListener {
            recorder.release()
            // Closing the dialog also stops any playback.
            VoicePlayback.stop()
        }
        dlg.show()
    }
}
