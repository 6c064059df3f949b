/*
 * Lets a rider attach voice notes to a pickup and to saved places. Notes are recorded through
 * VoiceDialogs and sent from lifecycleScope coroutines. The pickup note stays as a local file in
 * pickupVoice, with its length in pickupVoiceSec, until uploadPickupVoice is called with a ride
 * id, and renderPickupVoice mirrors that state onto the badge and button. Favorite notes are
 * uploaded or deleted at once, and each success reloads the favorites so the list, map sync and
 * any open search suggestions follow the change. Network failures are only reported with a toast.
 */
package sy.taxi.app.ui

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import java.io.File
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Favorite
import sy.taxi.app.data.MyMap
import sy.taxi.app.data.Ride
import sy.taxi.app.databinding.ActivityRiderBinding
import sy.taxi.app.ui.voice.MicPermission
import sy.taxi.app.ui.voice.VoiceDialogs
import sy.taxi.app.ui.voice.VoiceNoteView
import sy.taxi.app.util.Ui

class RiderActivity : AppCompatActivity() {

    internal lateinit var binding: ActivityRiderBinding

    /**
     * Built during field initialization, so it exists before onCreate; activity results go to
     * handleActivityResult and a granted permission runs handleVoiceGranted.
     */
    private val mic = MicPermission(this, ::handleActivityResult) { handleVoiceGranted() }

    internal var favorites: List<Favorite> = emptyList()

    internal var activeRide: Ride? = null

    /** Pickup voice note, uploaded with the ride. */
    private var pickupVoice: File? = null
    /**
     * Kept at 0 whenever pickupVoice is cleared, so the badge and upload never carry a stale
     * length.
     */
    private var pickupVoiceSec: Int = 0

    /** Which search field the search overlay fills. */
    internal var searchKind: String = "pickup"


    /**
     * Records the pickup voice note. Does nothing while a ride is active.
     */
    private fun recordPickupVoice() {
        // The local copy lets the null check smart-cast; only an active ride blocks recording, so
        // a finished ride still allows a new note.
        val active = activeRide
        if (active != null && active.isActive) return

        // On done, the old file is deleted only when it differs from the returned one, so
        // confirming the same recording keeps it; a null file clears the note and resets the
        // length to 0.
        VoiceDialogs.record(
            activity = this,
            mic = mic,
            title = getString(R.string.v411_pickup_title),
            hint = getString(R.string.v411_pickup_hint),
            currentFile = pickupVoice,
            currentSec = pickupVoiceSec,
            doneLabel = R.string.ok,
            onDone = { file, sec ->
                pickupVoice?.takeIf { it != file }?.delete()
                pickupVoice = file
                pickupVoiceSec = if (file == null) 0 else sec
                renderPickupVoice()
            }
        )
    }

    private fun renderPickupVoice() {
        // Checks isFile, not just non-null, so a note whose file vanished from disk shows as
        // absent.
        val has = pickupVoice?.isFile == true
        binding.voicePickupBadge.visibility = if (has) View.VISIBLE else View.GONE
        binding.voicePickupBadge.text = if (has) "✓ " + VoiceNoteView.format(pickupVoiceSec) else ""
        // Background and content description switch together, keeping the visual state and the
        // accessibility label in step.
        binding.voicePickupButton.setBackgroundResource(
            if (has) R.drawable.r413_bg_circle_on else R.drawable.r413_bg_circle
        )
        binding.voicePickupButton.contentDescription = getString(
            if (has) R.string.v411_pickup_ready else R.string.v411_pickup_title
        )
    }

    /** Uploads the pickup voice note for [rideId]; the local file is deleted once it is sent. */
    internal fun uploadPickupVoice(rideId: Int) {
        val file = pickupVoice ?: return
        // Read before launching, so the length sent belongs to the note present at call time.
        val seconds = pickupVoiceSec
        // A file gone from disk is dropped and the UI refreshed instead of attempting an upload.
        if (!file.isFile) {
            pickupVoice = null
            renderPickupVoice()
            return
        }
        lifecycleScope.launch {
            try {
                val resp = getVoiceApi()
                    .uploadRideVoice(rideId, VoiceDialogs.part(file), VoiceDialogs.seconds(seconds))
                val body = resp.body()
                // Success needs an HTTP success, a parsed body and its success flag; otherwise the
                // server's error or a fallback is shown and the file stays for another try.
                if (resp.isSuccessful && body != null && body.success) {
                    Ui.toast(this@RiderActivity, getString(R.string.v411_pickup_sent))
                    file.delete()
                    // The sent file is always deleted, but state is cleared only if the rider has
                    // not recorded a replacement meanwhile, so a newer note survives.
                    if (pickupVoice == file) {
                        pickupVoice = null
                        pickupVoiceSec = 0
                    }
                    renderPickupVoice()
                    pollNow()
                } else {
                    Ui.toast(
                        this@RiderActivity,
                        body?.error ?: ApiClient.reportedError(resp, getString(R.string.v411_upload_failed))
                    )
                }
            } catch (e: Exception) {
                // Any failure, including no network, is only reported with a toast.
                Ui.toast(this@RiderActivity, getString(R.string.v411_upload_failed))
            }
        }
    }

    /** Records a voice note for the saved place. */
    private fun favoriteVoice(f: Favorite) {
        hideKeyboard()
        val name = (if (f.icon == "\ud83c\udfe0") getString(R.string.rd_home) else f.label)!!
        // Each favorite recording starts empty; the saved note is referenced by URL and a cacheKey
        // from the id, so id 7 gives "fav:7". A null file on done uploads nothing.
        VoiceDialogs.record(
            activity = this,
            mic = mic,
            title = getString(R.string.v411_fav_title, name),
            hint = getString(R.string.v411_fav_hint),
            currentFile = null,
            currentSec = 0,
            doneLabel = R.string.save,
            existingUrl = f.voiceNote,
            cacheKey = "fav:${f.id}",
            onDeleteExisting = { deleteFavoriteVoice(f) },
            onDone = { file, sec ->
                if (file == null) return@record
                uploadFavoriteVoice(f, file, sec)
            }
        )
    }

    private fun uploadFavoriteVoice(f: Favorite, file: File, sec: Int) {
        lifecycleScope.launch {
            try {
                val resp = getVoiceApi().uploadFavoriteVoice(
                    f.id, VoiceDialogs.part(file), VoiceDialogs.seconds(sec)
                )
                val body = resp.body()
                if (resp.isSuccessful && body != null && body.success) {
                    Ui.toast(this@RiderActivity, getString(R.string.v411_fav_saved))
                    // The local file is removed only after a confirmed save and stays on disk
                    // after any failure.
                    file.delete()
                    reloadFavoritesAndSuggest()
                } else {
                    Ui.toast(
                        this@RiderActivity,
                        body?.error ?: ApiClient.reportedError(resp, getString(R.string.v411_upload_failed))
                    )
                }
            } catch (e: Exception) {
                Ui.toast(this@RiderActivity, getString(R.string.v411_upload_failed))
            }
        }
    }

    private fun deleteFavoriteVoice(f: Favorite) {
        lifecycleScope.launch {
            try {
                val resp = getVoiceApi().deleteFavoriteVoice(f.id)
                val body = resp.body()
                // Unlike uploads, an HTTP success with no body counts as deleted.
                if (resp.isSuccessful && (body == null || body.success)) {
                    Ui.toast(this@RiderActivity, getString(R.string.v411_fav_deleted))
                    reloadFavoritesAndSuggest()
                } else {
                    Ui.toast(
                        this@RiderActivity,
                        body?.error ?: ApiClient.reportedError(resp, getString(R.string.error_generic))
                    )
                }
            } catch (e: Exception) {
                // Deletion failures use the network message rather than the upload one.
                Ui.toast(this@RiderActivity, getString(R.string.error_network))
            }
        }
    }

    /** Reloads the favorites, schedules a map sync and refreshes the suggestions if the search overlay is open. */
    private fun reloadFavoritesAndSuggest() {
        lifecycleScope.launch {
            try {
                val r = ApiClient.api.favorites().body()
                if (r != null && r.success) setFavorites(r.favorites)
            } catch (e: Exception) {
                // On failure the current list is kept.
            }
            // Runs after the try, so the map sync and suggestion refresh happen even when the
            // reload failed.
            MyMap.syncSoon(this@RiderActivity)
            // The query comes from the field searchKind names: "pickup" reads searchPickup and any
            // other value reads searchDest.
            if (binding.searchOverlay.visibility == View.VISIBLE) suggest(
                if (searchKind == "pickup") binding.searchPickup.text.toString()
                else binding.searchDest.text.toString()
            )
        }
    }

}
