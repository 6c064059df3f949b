/*
 * Runs the driver's main screen by polling driver/live roughly every eight seconds while the
 * screen is resumed. Each response is rendered into the request list, the map, the KPI tiles, the
 * dues notice, the active-ride card and the readiness explanation. Location fixes keep lastPoint
 * current: the poll and the availability switch both send it, and pushLocation receives it at most
 * once per ten seconds. Every driver action (accept, decline, stage change, offer) calls the
 * server and then pollNow, so the next render shows the outcome. detectEvents compares each poll
 * with the previous one through prevActive, myOffers and the adapter's current ids, which fixes
 * the order of steps inside render.
 */
package sy.taxi.app.ui

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.location.LocationListener
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.osmdroid.util.GeoPoint
import retrofit2.Response
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.DriverLiveResponse
import sy.taxi.app.data.LiveResponse
import sy.taxi.app.data.Place
import sy.taxi.app.data.Ride
import sy.taxi.app.data.api.DriverApi
import sy.taxi.app.databinding.ActivityDriverBinding
import sy.taxi.app.databinding.DialogOfferBinding
import sy.taxi.app.ui.safety.DocsReminder
import sy.taxi.app.ui.safety.SafetyHooks
import sy.taxi.app.util.Edge
import sy.taxi.app.util.Loc
import sy.taxi.app.util.Ui

/**
 * شاشة السائق الرئيسية: الإتاحة والموقع، الطلبات القريبة مع العمولة، العروض والقبول والرفض،
 * الرحلة الجارية ومراحلها مع المحادثة والاتصال، بطاقة الدفع (QR)، المستحقات والمؤشرات.
 * The parts live in their own files (SendOffer, WithdrawOffer, SetAvailability, PushLocation,
 * RequestAdapter, DriverEvents, DueCards); this screen polls `driver/live` and joins them.
 */
class DriverActivity : AppCompatActivity() {

    internal lateinit var binding: ActivityDriverBinding
    /** مرفوع أثناء تغيير المفتاح برمجيًا حتى لا يُرسَل كأنه من المستخدم. */
    internal var suppressSwitch = false

    private lateinit var mapHelper: MapHelper
    private lateinit var adapter: RequestAdapter
    private lateinit var events: DriverEvents
    private lateinit var dueCards: DueCards
    private lateinit var chatWatcher: ChatWatcher

    /**
     * Latest GPS point, seeded from the last known location; it stays null until a fix exists, and
     * driverLive and setAvailability then get null coordinates.
     */
    private var lastPoint: GeoPoint? = null
    /**
     * Epoch millis of the last pushLocation launch; starting at 0 means the first fix is always
     * pushed.
     */
    private var lastPush = 0L
    private var locListener: LocationListener? = null
    /**
     * The polling loop, started in onResume and cancelled in onPause; pollNow replaces it to
     * restart the timer.
     */
    private var pollJob: Job? = null
    /**
     * Stays false until the first poll finishes, so the first response raises no event dialogs
     * even though every request in it looks new.
     */
    private var polledOnce = false
    /** الرحلة الجارية في آخر استطلاع (للمقارنة بين استطلاعين). */
    private var prevActive: Ride? = null
    /** طلبات كان لي عليها عرض مفتوح في آخر استطلاع. */
    private var myOffers = emptySet<Int>()
    /**
     * Ride shown in the active card, set by renderActive with pending rides excluded; the stage,
     * call and navigate buttons and renderWhy read it.
     */
    private var active: Ride? = null
    /**
     * Commission percent from the last poll; 0 hides the fee line in the offer dialog.
     */
    private var commission = 0.0
    /**
     * Set while a stage request is in flight so repeated taps on the stage button send nothing.
     */
    private var stageBusy = false

    /**
     * The callback ignores the result, because startLocation checks the permission itself and
     * returns when it was denied.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { startLocation() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDriverBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Edge.apply(this)

        mapHelper = MapHelper(binding.map)
        mapHelper.bindStyleButton(binding.mapStyleFab)
        events = DriverEvents(this)
        adapter = RequestAdapter(
            onAccept = { acceptRide(it) },
            onOffer = { showOfferDialog(it) },
            onNavigate = { navigate(it.pickup) },
            onDecline = { declineRide(it) },
        )
        binding.requestList.layoutManager = LinearLayoutManager(this)
        binding.requestList.adapter = adapter
        dueCards = DueCards(this, binding.f49DueList, showPay = true, onTap = { openFees() }, onPay = { openFees() })
        chatWatcher = ChatWatcher(this, binding.chatRiderBox, binding.chatRiderButton, binding.chatRiderBadge)

        // Changes made by render while suppressSwitch is up are not sent back to the server as a
        // user toggle.
        binding.availabilitySwitch.setOnCheckedChangeListener { _, checked ->
            if (!suppressSwitch) lifecycleScope.launch { setAvailability(checked, lastPoint) }
        }
        val settings = View.OnClickListener { startActivity(DriverSettingsActivity.intent(this)) }
        binding.settingsButton.setOnClickListener(settings)
        binding.whySettingsButton.setOnClickListener(settings)
        val profile = View.OnClickListener { startActivity(DriverProfileActivity.intent(this)) }
        binding.vehicleButton.setOnClickListener(profile)
        binding.setVehicleButton.setOnClickListener(profile)
        binding.f49ProfileBanner.setOnClickListener(profile)
        binding.f49ProfileBannerButton.setOnClickListener(profile)
        binding.rideAsRiderButton.setOnClickListener { startActivity(Intent(this, RiderActivity::class.java)) }
        binding.feesNotice.setOnClickListener { openFees() }
        binding.kpiFeesTile.setOnClickListener { openFees() }
        binding.kpiUnpaidTile.setOnClickListener { openFees() }
        binding.menuButton.setOnClickListener { showMenu() }
        binding.locateFab.setOnClickListener {
            // Without a fix yet, the button shows a waiting toast instead of moving the map.
            lastPoint?.let { mapHelper.focus(it) } ?: Ui.toast(this, getString(R.string.drv_waiting_gps))
        }
        binding.stageButton.setOnClickListener { nextStage() }
        binding.callButton.setOnClickListener { callRider() }
        // Once the ride is ongoing this navigates to the destination; in every other status it
        // navigates to the pickup.
        binding.navigateButton.setOnClickListener { active?.let { navigate(if (it.status == "ongoing") it.destination else it.pickup) } }
        binding.paidDoneButton.setOnClickListener { binding.payCard.visibility = View.GONE }

        // Seeding lastPoint before any listener exists lets the first poll carry coordinates when
        // a cached location is available.
        lastPoint = Loc.lastKnown(this)
        if (Loc.hasPermission(this)) startLocation()
        else permissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
    }

    override fun onResume() {
        super.onResume()
        SafetyHooks.onMainResume(this)
        DocsReminder.check(this)
        dueCards.resume()
        startPolling()
    }

    override fun onPause() {
        super.onPause()
        // Polling stops while paused, but location updates keep running until onDestroy.
        pollJob?.cancel()
        dueCards.pause()
    }

    override fun onDestroy() {
        Loc.stopUpdates(this, locListener)
        events.dismiss()
        super.onDestroy()
    }

    // ===== الموقع =====

    private fun startLocation() {
        // Stops a second listener from registering when both onCreate and the permission callback
        // reach this method.
        if (!Loc.hasPermission(this) || locListener != null) return
        // Passes a 5_000 ms interval and a 10 m distance to Loc.startUpdates; each fix goes
        // through onFix.
        locListener = Loc.startUpdates(this, 5_000L, 10f) { onFix(it) }
        // An immediate onFix with the cached location updates the label and map and pushes the
        // position without waiting for the first live fix.
        Loc.lastKnown(this)?.let { onFix(it) }
    }

    private fun onFix(p: GeoPoint) {
        lastPoint = p
        // Locale.US keeps the HH:mm time in Western digits whatever the device locale.
        binding.gpsText.text = getString(R.string.drv_location_live, SimpleDateFormat("HH:mm", Locale.US).format(Date()))
        mapHelper.setLive(p, getString(R.string.drv_my_location))
        // إرسال الموقع كل 10 ثوانٍ على الأكثر
        val now = System.currentTimeMillis()
        // Example: with fixes at 0 s, 5 s and 10 s, the first pushes, the second is skipped (5000
        // < 10000) and the third pushes again.
        if (now - lastPush >= 10_000L) {
            lastPush = now
            lifecycleScope.launch { pushLocation(p) }
        }
    }

    // ===== الاستطلاع =====

    private fun startPolling() {
        // Cancelling first keeps a single loop, even when onResume runs while an older loop is
        // still live.
        pollJob?.cancel()
        pollJob = lifecycleScope.launch {
            // The loop ends once the job is cancelled; delay also stops at cancellation.
            while (isActive) {
                poll()
                delay(POLL_MS)
            }
        }
    }

    /** استطلاع فوري (بعد أي إجراء)، ثم تستمر الدورة من جديد. */
    fun pollNow() {
        // A running loop is restarted, which polls at once and resets the eight-second timer.
        // While paused there is no active loop, so only a single poll runs and polling does not
        // resume.
        if (pollJob?.isActive == true) startPolling() else lifecycleScope.launch { poll() }
    }

    private suspend fun poll() {
        try {
            val p = lastPoint
            // Both coordinates are null when there is no fix yet.
            val resp = ApiClient.api.driverLive(p?.latitude, p?.longitude)
            val body = resp.body()
            // An unsuccessful response or a body with success false leaves the previous render on
            // screen. Exceptions are only logged, and the loop goes on to its next round.
            if (resp.isSuccessful && body != null && body.success) render(body)
        } catch (e: Exception) {
            Log.w("TaxiDriver", "poll failed", e)
        }
    }

    private fun render(live: DriverLiveResponse) {
        val fees = live.getFees()
        val summary = live.getSummary()
        // The fees block wins over the summary, and the value falls back to 0 when both are
        // absent.
        commission = fees?.commissionPercent ?: summary?.commissionPercent ?: 0.0
        adapter.commissionPercent = commission
        adapter.currency = fees?.currency.orEmpty()
        val cur = fees?.currency.orEmpty()

        // Must run before adapter.submit, because detectEvents reads the adapter's ids as the
        // previous poll's request set.
        detectEvents(live)
        adapter.submit(live.requests)
        mapHelper.setRequests(live.requests)
        binding.requestsLabel.text = if (live.requests.isEmpty()) getString(R.string.drv_no_requests)
        else getString(R.string.drv_requests_count, live.requests.size)

        val d = live.driver
        val ready = live.readiness
        // The flag surrounds the programmatic isChecked, so the switch listener does not call
        // setAvailability for it.
        suppressSwitch = true
        // Readiness takes priority over the driver record; with neither present, the switch shows
        // off.
        binding.availabilitySwitch.isChecked = ready?.available ?: d?.isAvailable ?: false
        suppressSwitch = false
        if (d != null) {
            binding.title.text = d.name.ifBlank { getString(R.string.drv_captain) }
            // Car and plate are joined with a bullet and blanks are skipped; when both are blank
            // the unset text is shown.
            binding.vehicleText.text = listOf(d.car, d.plate).filter { it.isNotBlank() }.joinToString(" • ")
                .ifBlank { getString(R.string.drv_car_unset) }
            binding.vehicleNotice.visibility = if (d.car.isBlank()) View.VISIBLE else View.GONE
            // شريط الملف الناقص
            if (!d.profileComplete) {
                binding.f49ProfileBanner.visibility = View.VISIBLE
                // Missing fields are converted into ProfileGateField for ProfileGate.labels, and
                // any line breaks are then flattened into spaces for the banner.
                val missing = ProfileGate.labels(d.missingFields.map { sy.taxi.app.data.model.ProfileGateField(key = it.key, label = it.label) })
                binding.f49ProfileBannerText.text = getString(R.string.f49_profile_banner) +
                    (if (missing.isNotBlank()) "\n" + getString(R.string.f49_profile_banner_missing, missing.replace("\n", " ")) else "")
            } else binding.f49ProfileBanner.visibility = View.GONE
            // A rating of 0 or less shows a dash; 4.36 shows as "4.4 ★".
            binding.kpiRating.text = if (d.rating > 0) String.format(Locale.US, "%.1f ★", d.rating) else "—"
            binding.kpiRatingSub.text = getString(R.string.d48_kpi_total_rides, d.totalRides)
        }

        // المؤشرات
        val today = fees?.today
        // Each KPI falls back from fees.today to summary.today and then to zero.
        binding.kpiRides.text = (today?.rides ?: summary?.today?.rides ?: 0).toString()
        binding.kpiEarned.text = Ui.money(today?.grossFare ?: summary?.today?.grossFare ?: 0.0, cur)
        binding.kpiFees.text = Ui.money(today?.commission ?: summary?.today?.commission ?: 0.0, cur)
        binding.kpiFeesSub.text = getString(R.string.d48_kpi_pct, pct(commission))
        binding.kpiUnpaid.text = Ui.money(fees?.unpaidTotal ?: summary?.unpaidTotal ?: 0.0, cur)
        // Unlike the tiles above, the stats line reads only fees.today and has no summary
        // fallback.
        binding.statsText.text = getString(R.string.drv_stats, today?.rides ?: 0, Ui.money(today?.grossFare ?: 0.0, cur))

        // المستحقات
        dueCards.bind(fees)
        val unpaid = Ui.money(fees?.unpaidTotal ?: 0.0, cur)
        // Order decides the banner. A locked account shows the locked text even when it also has
        // overdue dues, and a plain open balance shows only when neither applies.
        val notice = when {
            fees == null -> null
            fees.locked -> getString(R.string.fees_banner_locked, unpaid)
            fees.hasOverdue -> getString(R.string.fees_banner_overdue, unpaid)
            fees.unpaidTotal > 0 -> getString(R.string.fees_banner_open, unpaid)
            else -> null
        }
        binding.feesNotice.visibility = if (notice != null) View.VISIBLE else View.GONE
        binding.feesNoticeText.text = notice.orEmpty()

        // renderActive must come before renderWhy, because renderWhy checks the active field that
        // renderActive sets.
        renderActive(live.active)
        renderWhy(live)
    }

    /** لماذا لا تصلني طلبات؟ — من جاهزية السائق. */
    private fun renderWhy(live: DriverLiveResponse) {
        val r = live.readiness
        // The explanation is hidden when readiness is missing, when requests are listed, or during
        // an active ride.
        if (r == null || live.requests.isNotEmpty() || active != null) {
            binding.whyBox.visibility = View.GONE; return
        }
        val lines = buildList {
            if (r.activeRide > 0) add(getString(R.string.d48_why_active))
            if (r.locked == true) add(r.lockedNote ?: getString(R.string.d48_why_locked))
            if (r.hasProfile == false) add(getString(R.string.d48_why_profile))
            if (r.approved == false) add(getString(R.string.d48_why_approval))
            if (r.available == false) add(getString(R.string.d48_why_offline))
            if (r.hasLocation == false) add(getString(R.string.d48_why_no_loc))
            // With no blocking reason found, the box shows the pending count (negatives clamped to
            // 0) and, if set, the service radius formatted through pct.
            if (isEmpty()) {
                add(getString(R.string.d48_why_none, r.pendingTotal.coerceAtLeast(0)))
                if (r.serviceRadius > 0) add(getString(R.string.d48_why_radius, pct(r.serviceRadius)))
            }
        }
        binding.whyText.text = lines.joinToString("\n") { "• $it" }
        binding.whyBox.visibility = View.VISIBLE
    }

    /** أحداث بين استطلاعين: طلب جديد، اختيارك، إسناد، إلغاء، أُخذ الطلب. */
    private fun detectEvents(live: DriverLiveResponse) {
        // The adapter still holds the list submitted by the previous poll, so these are the old
        // ids.
        val before = adapter.ids()
        val ids = live.requests.map { it.id }.toSet()
        // Only isActive is checked here, so pending rides count as active for events, unlike in
        // renderActive.
        val ride = live.active?.ride?.takeIf { it.isActive }
        val prev = prevActive
        if (polledOnce) {
            val fresh = ids - before
            when {
                ride != null && ride.id != prev?.id -> {
                    val chosen = ride.id in myOffers
                    events.show(
                        AlertDialog.Builder(this)
                            .setTitle(if (chosen) R.string.d48_ev_chosen_t else R.string.d48_ev_assign_t)
                            .setMessage(if (chosen) getString(R.string.d48_ev_chosen_x) else getString(R.string.drv_accepted_go))
                            .setPositiveButton(R.string.d48_ev_ok, null),
                        if (chosen) DriverEvents.CHOSEN else DriverEvents.ASSIGNED,
                    )
                }
                // The active ride vanished since the last poll. nextStage and acceptRide adjust
                // prevActive so that their own outcomes do not land here.
                prev != null && ride == null -> events.show(
                    AlertDialog.Builder(this).setTitle(R.string.d48_ev_cancel_t)
                        .setMessage(R.string.d48_ev_cancel_x).setPositiveButton(R.string.d48_ev_ok, null),
                    DriverEvents.CANCELLED,
                )
                // Example: old ids {1,2} and new ids {2,3,4} give fresh {3,4}, so the dialog shows
                // the count 2. A single fresh request shows its pickup and destination instead.
                fresh.isNotEmpty() -> events.show(
                    AlertDialog.Builder(this).setTitle(R.string.d48_ev_new_t)
                        .setMessage(
                            if (fresh.size > 1) getString(R.string.d48_ev_more_n, fresh.size)
                            else live.requests.first { it.id in fresh }.let { r ->
                                getString(R.string.drv_route, r.pickup?.address.orEmpty(), r.destination?.address.orEmpty())
                            }
                        )
                        .setPositiveButton(R.string.d48_ev_ok, null),
                    DriverEvents.NEW_REQUEST,
                )
                (myOffers - ids).isNotEmpty() -> events.show(
                    AlertDialog.Builder(this).setTitle(R.string.d48_ev_gone_t)
                        .setMessage(R.string.d48_ev_gone_x).setPositiveButton(R.string.d48_ev_ok, null),
                    DriverEvents.GONE,
                )
            }
        }
        // State is updated on every poll, including the first, whether or not a dialog was shown.
        polledOnce = true
        prevActive = ride
        // Only requests with an open offer of mine are remembered for the next comparison.
        myOffers = live.requests.filter { it.myOffer?.isOpen() == true }.map { it.id }.toSet()
    }

    // ===== الرحلة الجارية =====

    private fun renderActive(live: LiveResponse?) {
        // Pending rides are excluded, so the card appears only once a ride has left the pending
        // state.
        val r = live?.ride?.takeIf { it.isActive && !it.isPending }
        active = r
        if (r == null) {
            binding.activeRideCard.visibility = View.GONE
            chatWatcher.hide()
            // The named markers and the approach route are cleared, so stale ride geometry does
            // not stay on the map.
            mapHelper.removePoint("pickup"); mapHelper.removePoint("dest"); mapHelper.removeRoute("approach")
            return
        }
        binding.activeRideCard.visibility = View.VISIBLE
        binding.activeTitle.text = "${r.customerName.ifBlank { getString(R.string.drv_customer) }} — ${Ui.rideStatus(r.status)}"
        binding.activePickupText.text = "📍 ${r.pickup?.address.orEmpty()}"
        binding.activeDestText.text = "🏁 ${r.destination?.address.orEmpty()}"
        binding.activeDetail.text = getString(R.string.drv_trip_km, Ui.km(r.distanceKm)) + " • " +
            getString(if (r.paymentMethod == "wallet") R.string.drv_pay_wallet else R.string.drv_pay_cash)
        binding.activePrice.text = Ui.money(r.total, r.currency)
        // The fee is total × commission / 100, rounded; for example 12 500 at 10% gives 1250.
        binding.activeFee.text = getString(R.string.d48_fee_line, Ui.money(Math.round(r.total * commission / 100.0).toDouble(), r.currency))
        binding.activeVoice.bindNote("ride:${r.id}", r.voiceNote, getString(R.string.v411_rider_voice))

        // نقاط المراحل: وصلت، بدأت، انتهت
        val reached = when (r.status) { "arrived" -> 1; "ongoing" -> 2; else -> 0 }
        listOf(binding.step1, binding.step2, binding.step3).forEachIndexed { i, v ->
            v.setBackgroundColor(ContextCompat.getColor(this, if (i < reached) R.color.ok else if (i == reached) R.color.amber else R.color.line))
        }
        // The button names the next action for the current status, and every status other than
        // accepted or arrived offers finish.
        binding.stageButton.text = getString(when (r.status) {
            "accepted" -> R.string.drv_stage_arrived
            "arrived" -> R.string.drv_stage_start
            else -> R.string.drv_stage_finish
        })
        val eta = live.approach?.etaMinutes ?: 0
        // Arrived always shows 0; otherwise the value is the approach ETA, or 0 when there is
        // none.
        binding.etaMinutes.text = if (r.status == "arrived") "0" else eta.toString()
        binding.etaLabel.text = getString(when (r.status) {
            "arrived" -> R.string.drv_arrived_short
            "ongoing" -> R.string.drv_eta_to_dest
            else -> R.string.drv_eta_to_pickup
        })
        binding.etaBox.visibility = if (live.approach != null || r.status == "arrived") View.VISIBLE else View.GONE
        chatWatcher.update(r.id, live.chat, r.customerName)

        r.pickup?.let { mapHelper.setPoint("pickup", GeoPoint(it.lat, it.lng), false) }
        r.destination?.let { mapHelper.setPoint("dest", GeoPoint(it.lat, it.lng), false) }
        mapHelper.setRoute("approach", live.approach?.polyline)
    }

    private fun nextStage() {
        // Returns without a request when no ride is active or a stage call is already running.
        val r = active ?: return
        if (stageBusy) return
        stageBusy = true
        lifecycleScope.launch {
            try {
                // The endpoint follows the current status, and any status other than accepted or
                // arrived is sent to markCompleted.
                val resp = when (r.status) {
                    "accepted" -> ApiClient.api.markArrived(r.id)
                    "arrived" -> ApiClient.api.markOngoing(r.id)
                    else -> ApiClient.api.markCompleted(r.id)
                }
                val body = resp.body()
                if (resp.isSuccessful && body != null && body.success) {
                    val ride = body.ride
                    // Only a completed ride clears prevActive and shows the pay card; the other
                    // stages just trigger a poll.
                    if (ride?.status == "completed") {
                        // انتهت الرحلة: لا حوار «أُلغيت» في الاستطلاع التالي
                        prevActive = null
                        Ui.toast(this@DriverActivity, getString(R.string.drv_ride_done))
                        showPay(ride)
                    }
                    pollNow()
                } else {
                    // A failed response goes through failed, so a profile gate can show its dialog
                    // in place of the update error.
                    failed(resp, body?.error, R.string.drv_err_update)
                }
            } catch (e: Exception) {
                Log.w("TaxiDriver", "request failed", e); Ui.toast(this@DriverActivity, getString(R.string.drv_err_connection))
            } finally {
                // Runs on success, failure and exception, so the stage button never stays blocked.
                stageBusy = false
            }
        }
    }

    /** بطاقة الدفع: رابط الدفع (?c=CODE) كصورة QR يمسحها الراكب. */
    private fun showPay(ride: Ride) {
        // A ride with a blank pay code shows no pay card.
        if (ride.payCode.isBlank()) return
        binding.payCard.visibility = View.VISIBLE
        binding.payAmountText.text = Ui.money(ride.total, ride.currency)
        binding.payCodeText.text = ride.payCode
        try {
            // Encodes payUrl, or the plain code when the URL is blank, as a 512×512 QR. An encoder
            // failure is only logged, and the card still shows the amount and code.
            binding.qrImage.setImageBitmap(BarcodeEncoder().encodeBitmap(ride.payUrl.ifBlank { ride.payCode }, BarcodeFormat.QR_CODE, 512, 512))
        } catch (e: Exception) {
            Log.w("TaxiDriver", "qr failed", e)
        }
    }

    private fun callRider() {
        val phone = active?.customerPhone.orEmpty()
        if (phone.isBlank()) { Ui.toast(this, getString(R.string.drv_no_phone)); return }
        try {
            // ACTION_DIAL opens the dialer with the number filled in and places no call, so no
            // call permission is needed.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
        } catch (_: ActivityNotFoundException) {
            Ui.toast(this, getString(R.string.drv_no_phone))
        }
    }

    private fun navigate(p: Place?) {
        // A point at exactly 0,0 is treated as having no location.
        if (p == null || (p.lat == 0.0 && p.lng == 0.0)) { Ui.toast(this, getString(R.string.drv_no_target)); return }
        try {
            // The q parameter repeats the coordinates so map apps drop a marker there.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:${p.lat},${p.lng}?q=${p.lat},${p.lng}")))
        } catch (_: ActivityNotFoundException) {
            Ui.toast(this, getString(R.string.drv_no_target))
        }
    }

    // ===== الطلبات: عرض، قبول، رفض =====

    private fun showOfferDialog(ride: Ride) {
        val d = DialogOfferBinding.inflate(layoutInflater)
        // Only an open offer counts as mine, and it decides between update and send and whether
        // withdraw is offered.
        val mine = ride.myOffer?.takeIf { it.isOpen() }
        val cur = ride.currency
        // Unparsable input counts as 0.
        fun price() = d.offerPriceInput.text.toString().toDoubleOrNull() ?: 0.0
        // The price is clamped to at least PRICE_STEP and its fraction truncated; minus on 500
        // gives 0, which clamps back to 500, and 1750.9 becomes "1750".
        fun setPrice(v: Double) = d.offerPriceInput.setText(v.coerceAtLeast(PRICE_STEP).toLong().toString())
        // The watcher is added before the first setPrice, so the fee line is filled as soon as the
        // dialog opens.
        d.offerPriceInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                d.offerFee.text = getString(R.string.d48_fee_line, Ui.money(Math.round(price() * commission / 100.0).toDouble(), cur))
                d.offerFee.visibility = if (commission > 0) View.VISIBLE else View.GONE
            }
        })
        setPrice(mine?.price ?: ride.price)
        d.offerHint.text = getString(R.string.drv_rider_price, Ui.money(ride.price, cur))
        d.offerMessage.setText(mine?.message.orEmpty())
        d.offerMinus.setOnClickListener { setPrice(price() - PRICE_STEP) }
        d.offerPlus.setOnClickListener { setPrice(price() + PRICE_STEP) }
        val b = AlertDialog.Builder(this)
            .setTitle(R.string.drv_offer_title)
            .setView(d.root)
            .setPositiveButton(if (mine != null) R.string.drv_update_offer else R.string.drv_send_offer) { _, _ ->
                val p = price()
                val msg = d.offerMessage.text.toString().trim()
                lifecycleScope.launch { sendOffer(p, msg, ride) }
            }
            .setNegativeButton(R.string.cancel, null)
        // Withdraw appears only when an open offer of mine exists.
        if (mine != null) b.setNeutralButton(R.string.drv_withdraw_offer) { _, _ -> lifecycleScope.launch { withdrawOffer(ride) } }
        b.show()
    }

    private fun acceptRide(ride: Ride) {
        lifecycleScope.launch {
            try {
                val resp = ApiClient.service(DriverApi::class.java).accept(ride.id)
                val body = resp.body()
                if (resp.isSuccessful && body != null && body.success) {
                    // قبلتُها بنفسي: لا حوار «أُسندت إليك»
                    prevActive = body.ride
                    Ui.toast(this@DriverActivity, body.message ?: getString(R.string.drv_accepted_go))
                    pollNow()
                } else {
                    // Without a server message, the fallback says the ride was taken.
                    failed(resp, body?.error, R.string.drv_err_taken)
                }
            } catch (e: Exception) {
                Log.w("TaxiDriver", "request failed", e); Ui.toast(this@DriverActivity, getString(R.string.drv_err_connection))
            }
        }
    }

    private fun declineRide(ride: Ride) {
        lifecycleScope.launch {
            try {
                val resp = ApiClient.service(DriverApi::class.java).decline(ride.id)
                val body = resp.body()
                // The poll runs even after a failure, so a request that is no longer available
                // drops from the list.
                if (!(resp.isSuccessful && body != null && body.success)) failed(resp, body?.error, R.string.drv_err_update)
                pollNow()
            } catch (e: Exception) {
                Log.w("TaxiDriver", "request failed", e); Ui.toast(this@DriverActivity, getString(R.string.drv_err_connection))
            }
        }
    }

    /** خطأ من الخادم: بوابة الملف الناقص تُظهر حوارها، وإلا رسالة الخطأ. */
    internal fun failed(response: Response<*>, error: String?, @StringRes res: Int) {
        // A profile-incomplete gate wins and shows its dialog. Otherwise the toast uses the body
        // error, then the gate message, then the given string.
        val gate = ProfileGate.read(response)
        if (gate.isProfileIncomplete) {
            ProfileGate.show(this, gate.missingFields, gate.message)
            return
        }
        Ui.toast(this, error ?: gate.message ?: getString(res))
    }

    // ===== التنقّل =====

    private fun openFees() = startActivity(Intent(this, FeesActivity::class.java))

    private fun showMenu() {
        // Each label is paired with its action, so the index that setItems returns selects the
        // matching lambda.
        val items = listOf<Pair<Int, () -> Unit>>(
            R.string.d48_menu_trips to { startActivity(TripsActivity.intent(this)) },
            R.string.d48_menu_statement to { startActivity(StatementActivity.intent(this)) },
            R.string.d48_menu_settings to { startActivity(DriverSettingsActivity.intent(this)) },
            R.string.d48_menu_profile to { startActivity(DriverProfileActivity.intent(this)) },
            R.string.d48_menu_account to { startActivity(ProfileActivity.intent(this)) },
            R.string.d48_menu_help to { startActivity(HelpActivity.intent(this)) },
            R.string.d48_menu_about to { startActivity(InfoActivity.intent(this)) },
        )
        AlertDialog.Builder(this)
            .setTitle(R.string.d48_menu)
            .setItems(items.map { getString(it.first) }.toTypedArray()) { _, i -> items[i].second() }
            .show()
    }

    /**
     * Whole numbers drop the decimal: 10.0 gives "10" and 12.5 gives "12.5".
     */
    private fun pct(v: Double): String = if (v % 1.0 == 0.0) v.toLong().toString() else v.toString()

    companion object {
        // The pause between the end of one poll and the start of the next, so the cycle is a
        // little longer than this.
        private const val POLL_MS = 8_000L
        /** خطوة السعر في حوار العرض. */
        private const val PRICE_STEP = 500.0
    }
}
