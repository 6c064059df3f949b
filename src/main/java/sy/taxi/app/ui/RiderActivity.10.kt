/*
 * Switches the rider screen between a booking form and a live view of one ride. enterLive stores
 * the ride, clears per-ride state, hides the form, pins pickup, destination and route on the map
 * and starts a one-second ticker. applyLiveMode picks which live widgets show, depending on
 * whether the ride is still pending. exitLive undoes all of it: it stops the ticker, clears map
 * overlays, addresses and voucher, re-renders the form and pre-fills pickup from the current
 * location. activeRide is the shared switch, and the ticker does nothing while it is null.
 */
package sy.taxi.app.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.osmdroid.util.GeoPoint
import sy.taxi.app.R
import sy.taxi.app.data.Ride
import sy.taxi.app.data.model.Voucher
import sy.taxi.app.databinding.ActivityRiderBinding
import sy.taxi.app.ui.voice.VoicePlayback
import sy.taxi.app.util.Ui

class RiderActivity : AppCompatActivity() {

    internal lateinit var binding: ActivityRiderBinding
    internal lateinit var mapHelper: MapHelper

    private lateinit var offerAdapter: OfferAdapter

    internal var pickupAddress = ""
    internal var destAddress = ""
    internal var priceAuto = true

    internal var pickup: GeoPoint? = null
    internal var destination: GeoPoint? = null

    internal var activeRide: Ride? = null
    /**
     * Set back to 0 each time a ride enters live mode.
     */
    private var lastEvent: Int = 0
    internal var negoDirty: Boolean = false
    private var tickJob: Job? = null
    internal var selectedVoucher: Voucher? = null

    private var fittedOnce = false
    /**
     * Cleared in enterLive so offers seen on an earlier ride don't count for the new one.
     */
    private val seenOffers = HashSet<String>()

    private lateinit var chatWatcher: ChatWatcher
    internal var chatPreviewKey = ""

    private var shareUrl: String? = null
    /**
     * 0 together with a null shareUrl is the state exitLive leaves behind.
     */
    private var shareRideId: Int = 0
    private var sosDialog: AlertDialog? = null

    /**
     * binding and mapHelper must be initialised first, because touching an unset lateinit property
     * throws.
     */
    internal fun enterLive(ride: Ride) {
        activeRide = ride
        lastEvent = 0
        negoDirty = false
        fittedOnce = false
        seenOffers.clear()
        chatPreviewKey = ""
        binding.chatPreview.visibility = View.GONE
        binding.formSection.visibility = View.GONE
        binding.formFooter.visibility = View.GONE
        binding.liveSection.visibility = View.VISIBLE
        binding.timelineText.text = ""
        binding.topCard.visibility = View.GONE
        // Re-entering live mode resets the sheet scroll to the top.
        binding.sheetScroll.scrollTo(0, 0)
        // Called after the form is hidden, so only the pending or the tracking widgets remain
        // visible in the live section.
        applyLiveMode(ride.isPending)

        // The !! reads the point assigned just before it in the same block, so it is never null
        // there.
        ride.pickup?.let { pickup = GeoPoint(it.lat, it.lng); mapHelper.setPoint("pickup", pickup!!, false) }
        ride.destination?.let { destination = GeoPoint(it.lat, it.lng); mapHelper.setPoint("dest", destination!!, false) }
        mapHelper.setRoute("route", ride.route?.polyline)
        // A missing or blank address falls back to a generic label, e.g. a null pickup address
        // shows rd_pickup_point.
        binding.liveRoute.text = getString(R.string.rd_route_arrow,
            ride.pickup?.address?.takeIf { a -> a.isNotBlank() } ?: getString(R.string.rd_pickup_point),
            ride.destination?.address?.takeIf { a -> a.isNotBlank() } ?: getString(R.string.rd_destination)
        )
        // Route labels of the tracking strip.
        binding.trackPickup.text = ride.pickup?.address
            ?.takeIf { a -> a.isNotBlank() } ?: getString(R.string.rd_pickup_point)
        binding.trackDest.text = ride.destination?.address
            ?.takeIf { a -> a.isNotBlank() } ?: getString(R.string.rd_destination)

        mapHelper.setPadTop(dp(16))

        startTicker()
    }

    /**
     * pending=true shows pendingBox and liveFooter and hides trackBox, safetyRow and cancelButton;
     * pending=false shows the opposite set.
     */
    private fun applyLiveMode(pending: Boolean) {
        // Leaving the pending state resets the scroll. Runs post{} so the
        // layout switch happens first.
        if (binding.pendingBox.visibility == View.VISIBLE && !pending) {
            binding.sheetScroll.post { binding.sheetScroll.scrollTo(0, 0) }
        }
        binding.pendingBox.visibility = if (pending) View.VISIBLE else View.GONE
        binding.liveFooter.visibility = if (pending) View.VISIBLE else View.GONE
        binding.trackBox.visibility = if (pending) View.GONE else View.VISIBLE
        binding.safetyRow.visibility = if (pending) View.GONE else View.VISIBLE
        binding.cancelButton.visibility = if (pending) View.GONE else View.VISIBLE
    }

    private fun exitLive(message: String) {
        activeRide = null
        chatWatcher.hide()
        VoicePlayback.stopIf("ride:")
        binding.liveVoice.visibility = View.GONE
        // Stopping the ticker here ends the once-a-second offer ticks for the ride that just
        // ended.
        tickJob?.cancel()
        sosDialog?.dismiss()
        shareUrl = null
        shareRideId = 0
        chatPreviewKey = ""
        binding.chatPreview.visibility = View.GONE
        binding.liveSection.visibility = View.GONE
        binding.liveFooter.visibility = View.GONE
        binding.formSection.visibility = View.VISIBLE
        binding.formFooter.visibility = View.VISIBLE
        binding.topCard.visibility = View.VISIBLE
        mapHelper.removeLive()
        mapHelper.removeRoute("approach")
        mapHelper.removeRoute("route")
        // The old ride's pins and route don't persist onto the next form.
        mapHelper.removePoint("pickup")
        mapHelper.removePoint("dest")
        // The addresses are cleared together with the points, so renderFields and updateSubmit
        // below see an empty form.
        pickup = null; destination = null; pickupAddress = ""; destAddress = ""
        priceAuto = true
        binding.fareBox.visibility = View.GONE   // old route's estimate
        binding.fareMetaRow.visibility = View.GONE
        selectedVoucher = null
        loadVouchers()
        renderFields()
        updateSubmit()
        Ui.toast(this, message)
        // Pre-fill pickup with the current location.
        useMyLocation("pickup", silent = true)
    }

    // Ticks the offer list once a second while the ride is pending.
    private fun startTicker() {
        tickJob?.cancel()
        // Runs on lifecycleScope, so the loop also ends when the activity is destroyed.
        tickJob = lifecycleScope.launch {
            while (isActive) {
                delay(1000)
                // With no ride, the loop skips this tick but keeps running, so it waits one second
                // and checks again.
                val ride = activeRide ?: continue
                if (ride.isPending && offerAdapter.itemCount > 0) {
                    // The offer label is redrawn only when tick() returns true, so a tick that
                    // reports no change leaves it as it is.
                    if (offerAdapter.tick()) renderOffersLabel(activeRide!!)
                }
            }
        }
    }

}
