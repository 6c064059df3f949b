/*
 * Rider screen that polls the server for the rider's ride and redraws the bottom sheet and map
 * from each response. A coroutine loop calls refreshLive, which asks for any active ride when none
 * is tracked, or for live state since lastEvent when one is. A newly found ride enters live mode,
 * and render then draws status, price, route, chat and timeline, plus the pending-only or driver
 * panels. A missing or finished ride leaves live mode. The fields activeRide, lastEvent, currency
 * and fittedOnce carry state between polls.
 */
package sy.taxi.app.ui

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.osmdroid.util.GeoPoint
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.LiveResponse
import sy.taxi.app.data.Ride
import sy.taxi.app.databinding.ActivityRiderBinding
import sy.taxi.app.util.Ui

class RiderActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRiderBinding
    private lateinit var mapHelper: MapHelper

    private var pickup: GeoPoint? = null
    private var destination: GeoPoint? = null
    /**
     * Set on the first render so the map is fitted to all points only once.
     */
    private var fittedOnce = false
    /** Currency of the shown prices; keeps the last non-blank one. */
    private var currency: String = ""
    /** Id of the last ride event seen, sent with each live poll. */
    private var lastEvent = 0

    /** Currently tracked ride (null = no live ride). */
    private var activeRide: Ride? = null
    private var pollJob: Job? = null
    private lateinit var chatWatcher: ChatWatcher

    /** Polling loop: every 5 s while a ride is live, every 15 s when idle. */
    private fun startPolling() {
        // Cancelling first keeps a single loop running; refreshLive runs before the first delay,
        // so a restart refreshes at once.
        pollJob?.cancel()
        pollJob = lifecycleScope.launch {
            while (isActive) {
                refreshLive()
                // The delay is chosen after each refresh, so entering or leaving a ride changes
                // the rate from the next wait.
                delay(if (activeRide != null) 5_000L else 15_000L)
            }
        }
    }

    /** Restarts polling, which refreshes the live state at once. */
    internal fun pollNow() = startPolling()

    private suspend fun refreshLive() {
        try {
            val prev = activeRide
            // A null body, unsuccessful response or exception returns without touching any state.
            val resp = (if (prev == null) ApiClient.api.activeRide() else ApiClient.api.live(prev.id, lastEvent))
                .body() ?: return
            if (!resp.success) return
            val ride = resp.ride
            if (ride == null) {
                // A tracked ride that vanished ends live mode; with no ride but a chosen pickup,
                // nearby drivers are loaded instead.
                if (prev != null) exitLive(getString(R.string.rd_order_ended)) else if (pickup != null) loadNearby()
                return
            }
            if (prev == null) enterLive(ride)
            render(resp)
        } catch (_: Exception) { /* ignored; the next poll retries */ }
    }

    private fun render(live: LiveResponse) {
        // Read before activeRide is overwritten so a status change can be detected below.
        val prev = activeRide
        val ride = live.ride ?: return
        activeRide = ride
        currency = ride.currency.ifBlank { currency }

        // Terminal statuses exit before any panel is drawn; only completed rides are checked for a
        // missing rating.
        if (ride.status == "completed" || ride.status == "cancelled") {
            exitLive(getString(if (ride.status == "completed") R.string.rd_finished else R.string.rd_cancelled))
            if (ride.status == "completed") checkUnrated(ride)
            return
        }

        prev?.let { old ->
            if (old.status != ride.status) {
                val changed = ride.statusLabel.ifBlank { Ui.rideStatus(ride.status) }
                Ui.toast(this, changed); Ui.buzz(this); ding()
            }
        }

        binding.liveStatus.text = ride.statusLabel.ifBlank { Ui.rideStatus(ride.status) }
        // Pickup voice note.
        binding.liveVoice.bindNote("ride:${ride.id}", ride.voiceNote, getString(R.string.v411_your_pickup_voice))
        // Per-seat rides show, for example, price 5 × 3 seats = total 15, with the total taken
        // from the ride rather than computed here.
        binding.livePrice.text = if (ride.perSeat) "${Ui.money(ride.price, currency)} × ${ride.seatsNeeded} = ${Ui.money(ride.total, currency)}"
            else Ui.money(ride.price, currency)
        val meta = liveMeta(ride)
        binding.liveMeta.text = meta
        binding.liveMeta.visibility = if (meta.isBlank()) View.GONE else View.VISIBLE
        mapHelper.setRoute("route", ride.route?.polyline)

        val pending = ride.isPending
        applyLiveMode(pending)

        // The route line is built only in pending mode and carries the meta text below it when
        // present.
        if (pending) {
            val route = getString(R.string.rd_route_arrow,
                ride.pickup?.address?.takeIf { it.isNotBlank() } ?: getString(R.string.rd_pickup_point),
                ride.destination?.address?.takeIf { it.isNotBlank() } ?: getString(R.string.rd_destination))
            binding.liveRoute.text = if (meta.isBlank()) route else "$route\n$meta"
        }

        // Pending rides show offers and nearby drivers and drop live and approach overlays;
        // accepted rides show the driver and clear nearby markers.
        if (pending) {
            renderDispatch(live, ride)
            renderNegotiation(ride)
            renderOffers(live.offers, ride)
            renderNearby(live.nearby)
            mapHelper.removeLive()
            mapHelper.removeRoute("approach")
        } else {
            binding.genderBox.visibility = View.GONE
            renderDriver(ride, live)
            mapHelper.clearDrivers()
        }

        // In-ride chat.
        chatWatcher.update(ride.id, live.chat, ride.driver?.name?.takeIf { it.isNotBlank() } ?: getString(R.string.chat_with_driver))
        if (pending) binding.chatPreview.visibility = View.GONE else renderChatPreview(ride.id, live.chat)
        // Checked after renderDriver and the chat setup, so the row hides when both contact
        // controls are gone.
        binding.contactRow.visibility = if (binding.callDriverButton.visibility == View.VISIBLE || binding.chatDriverBox.visibility == View.VISIBLE) View.VISIBLE else View.GONE

        // Append new ride events to the timeline.
        if (live.events.isNotEmpty()) {
            val timeFmt = SimpleDateFormat("HH:mm", Locale.US)
            val lines = live.events.map { ev ->
                "${timeFmt.format(Date(ev.at * 1000))}  ${ev.label}"
            }
            // New events are appended to the existing text; ev.at is in seconds, so it is
            // multiplied by 1000 for Date.
            binding.timelineText.text = (binding.timelineText.text.toString().let { if (it.isBlank()) "" else "$it\n" } + lines.joinToString("\n"))
            // Advanced only when events arrived, so the next poll asks for newer ones.
            lastEvent = live.lastEventId
        }

        // post waits for layout so the sheet height is known before padding and fitting the map.
        if (!fittedOnce) { binding.sheet.post { mapHelper.setPadBottom(binding.sheet.height); mapHelper.fitAll() }; fittedOnce = true }
        updateSubmit()
    }
}
