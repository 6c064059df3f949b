package sy.taxi.app.ui.voice

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import sy.taxi.app.R
import sy.taxi.app.util.Ui

/**
 * Runtime RECORD_AUDIO permission for the voice note.
 *
 * A denied request is surfaced either with a toast or, once the system no longer
 * shows the prompt, with a shortcut to the app's settings page.
 */
class MicPermission(private val activity: ComponentActivity) {

    private var pending: (() -> Unit)? = null

    /**
     * Registered at construction, so this object must be created before the activity reaches
     * STARTED.
     */
    private val launcher: ActivityResultLauncher<String> = activity.registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        val cb = pending
        pending = null
        if (granted) cb?.invoke() else denied()
    }

    val isGranted: Boolean
        get() = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED

    /** Run [onGranted] once the microphone is available, prompting first. */
    fun ensure(onGranted: () -> Unit) {
        // Already granted: runs at once with no explanation dialog.
        if (isGranted) { onGranted(); return }
        AlertDialog.Builder(activity)
            .setIcon(R.drawable.ic_mic)
            .setTitle(R.string.v411_mic_title)
            .setMessage(R.string.v411_mic_why)
            .setNegativeButton(R.string.back, null)
            .setPositiveButton(R.string.v411_mic_allow) { _, _ ->
                pending = onGranted
                // launch can throw if the request cannot be started; the pending callback is
                // dropped so a later grant does not fire it.
                try {
                    launcher.launch(Manifest.permission.RECORD_AUDIO)
                } catch (_: Exception) {
                    pending = null
                    Ui.toast(activity, activity.getString(R.string.v411_mic_denied))
                }
            }
            .show()
    }

    private fun denied() {
        // A dialog on a finishing activity would leak its window, so nothing is shown.
        if (activity.isFinishing) return
        // shouldShowRequestPermissionRationale is false once the prompt is blocked,
        // which is the cue to send the user to the settings screen.
        val blocked = !activity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
        // False both after a permanent denial and on a first denial where the system gave no
        // rationale hint, so either case offers the settings route.
        if (blocked) {
            AlertDialog.Builder(activity)
                .setTitle(R.string.v411_mic_title)
                .setMessage(R.string.v411_mic_settings)
                .setNegativeButton(R.string.back, null)
                .setPositiveButton(R.string.v411_open_settings) { _, _ ->
                    try {
                        // Any failure to open settings is swallowed and the dialog just closes.
                        activity.startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.packageName, null)
                            )
                        )
                    } catch (_: Exception) { }
                }
                .show()
        } else {
            Ui.toast(activity, activity.getString(R.string.v411_mic_denied))
        }
    }
}
