/*
 * Drives the rider's booking screen: it holds the chosen pickup and destination, the service, seat
 * count, fare and voucher, and turns them into the request button's label, a nearby-driver count
 * and map markers, the voucher card and a ride request. Nearby drivers, vouchers and the ride
 * request are fetched in lifecycleScope coroutines, so results land on the main thread and stop
 * with the activity. Each refresh writes its shared fields first and then redraws the views that
 * read them. The request runs only once both points and a service are set, and its success
 * registers an active ride that blocks further requests and voucher changes.
 */
package sy.taxi.app.ui

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.osmdroid.util.GeoPoint
import sy.taxi.app.BuildConfig
import sy.taxi.app.R
import sy.taxi.app.data.DriverInfo
import sy.taxi.app.data.Ride
import sy.taxi.app.data.model.Voucher
import sy.taxi.app.databinding.ActivityRiderBinding
import sy.taxi.app.util.Ui

class RiderActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRiderBinding
    private lateinit var mapHelper: MapHelper

    /**
     * Both points must be non-null before the button counts as ready and before requestRide sends
     * anything; loadNearby also needs pickup.
     */
    private var pickup: GeoPoint? = null
    private var destination: GeoPoint? = null

    /**
     * The service is sent to both the nearby lookup and the ride request, and keys the ETA cache.
     */
    private var service = "taxi"
    /**
     * Multiplies price only when isPerSeat() is true, both on the button label and in voucherBase.
     */
    private var seatsNeeded = 1

    /**
     * Used only as a gate: the priced button label needs both this and price above zero.
     */
    private var estimateFare = 0.0
    private var price = 0.0              // per seat when the service is priced per seat
    private var currency = ""
    private var femaleOnly = false
    /**
     * A non-null ride stops nearby results from being applied, while its isActive flag blocks
     * requests and voucher picking.
     */
    private var activeRide: Ride? = null
    private var nearbyCount = 0
    private var searchRadiusKm = 0.0     // 0 = use the 7 km default

    /** إتاحة الباقات مع وقت الوصول الأقرب لها (يُحدَّث بصمت مع موقع الراكب). */
    private val etaByService = HashMap<String, Int>()

    private var selectedVoucher: Voucher? = null
    private var vouchers: List<Voucher> = emptyList()

    private fun updateSubmit() {
        // A ride can be requested once both points are set and no ride is active.
        val canRequest = pickup != null &&
            destination != null && activeRide?.isActive != true
        // Only the alpha changes here; the button is dimmed but its enabled state is not touched.
        binding.requestButton.alpha = if (canRequest) 1f else 0.55f
        val catName = current()?.label.orEmpty()
        val priced = canRequest && catName.isNotBlank() &&
            estimateFare > 0 && price > 0
        binding.requestButton.text =
            if (priced) {
                // With per-seat pricing, price 2000 and 3 seats gives 6000 on the label; otherwise
                // the label shows price as is.
                val btnTotal = if (isPerSeat()) price * seatsNeeded else price
                getString(R.string.r413_request_btn, catName,
                    Ui.money(btnTotal, currency))
            } else {
                getString(R.string.rd_find_driver)
            }
    }

    private fun loadNearby() {
        val p = pickup ?: return
        lifecycleScope.launch {
            try {
                // Captured before the call so the result is filed under the service it was asked
                // for, even if the user switches service while it is in flight.
                val svcAtLoad = service
                val r = getRideApi().nearby(p.latitude, p.longitude,
                    searchRadiusKm.takeIf { it > 0 } ?: 7.0,
                    if (femaleOnly) 1 else 0, svcAtLoad)
                val body = r.body() ?: return@launch
                // Results are dropped whenever any ride object is held, not only an active one.
                // Failures in the catch below leave the count, markers and ETAs as they were.
                if (body.success && activeRide == null) {
                    renderNearby(body.drivers)
                    // Re-render the services only when the nearest ETA changed.
                    val minEta = body.drivers
                        .filter { it.isAvailable && it.etaMinutes > 0 }
                        .minOfOrNull { it.etaMinutes }
                    val prev = etaByService[svcAtLoad]
                    if (minEta == null) etaByService.remove(svcAtLoad)
                    else etaByService[svcAtLoad] = minEta
                    // Comparing old and new values avoids redrawing the services on every poll.
                    // Both null (no ETA before or after) also counts as unchanged.
                    if (prev != etaByService[svcAtLoad]) renderServices()
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun renderNearby(drivers: List<DriverInfo>) {
        // Only available drivers are counted, but every driver returned is handed to the map.
        val free = drivers.count { it.isAvailable }
        nearbyCount = free
        binding.driversCount.text = "$free"
        binding.driversCount.contentDescription =
            getString(R.string.rd_drivers_near, free)
        mapHelper.setDrivers(drivers)
    }

    private fun requestRide() {
        // When a point is missing, a message is shown and the search opens for pickup if it is
        // unset, otherwise for the destination.
        val p = pickup ?: return Ui.toast(this, getString(R.string.rd_set_points)).also { openSearch(if (pickup == null) "pickup" else "dest") }
        val d = destination ?: return Ui.toast(this, getString(R.string.rd_set_points)).also { openSearch(if (pickup == null) "pickup" else "dest") }
        if (service.isBlank()) return Ui.toast(this, getString(R.string.rd_pick_service))
        sendRequest(p, d)
    }

    private fun sendRequest(pickup: GeoPoint, destination: GeoPoint) {
        // Loading is switched off in finally, so it clears on success, on an API error and on an
        // exception alike.
        setLoading(true)
        lifecycleScope.launch {
            try {
                val res = getRideApi().requestRide(
                    customerId = BuildConfig.TENANT_CUSTOMER_ID,
                    pickupLat = pickup.latitude, pickupLng = pickup.longitude,
                    destLat = destination.latitude, destLng = destination.longitude,
                    service = service,
                    suggestedFare =
                        if (sy.taxi.app.settings.NegotiationGate.active) price else null,
                )
                val body = res.body()
                if (body?.success == true) {
                    // The selected voucher's id and price go along to registerActiveRide.
                    registerActiveRide(body.rideId, body.companyId,
                        pendingVoucherId = selectedVoucher?.id, quotedFare = price)
                } else {
                    Ui.toast(this@RiderActivity, Ui.apiError(body?.error, getString(R.string.rd_request_failed)))
                }
            } catch (e: Exception) {
                Ui.toast(this@RiderActivity, getString(R.string.err_connection, e.message ?: ""))
            } finally { setLoading(false) }
        }
    }

    /** Fetches the usable vouchers and drops a selection that is no longer
     *  among them. */
    private fun loadVouchers() {
        lifecycleScope.launch {
            // Any failure or unsuccessful body yields an empty list, which also clears a selection
            // in the next step.
            vouchers = try {
                val r = getRide413().vouchers()
                if (r.isSuccessful && r.body()?.success == true)
                    r.body()!!.usableList
                else emptyList()
            } catch (e: Exception) { emptyList() }
            selectedVoucher?.let { sel ->
                if (vouchers.none { it.id == sel.id }) selectedVoucher = null
            }
            renderVoucher()
        }
    }

    /** The fare a voucher's discount is computed on: the total for all seats
     *  when priced per seat, otherwise the price. */
    private fun voucherBase(): Double =
        if (isPerSeat()) price * seatsNeeded else price

    /** Render the payment card's voucher slot. The row is tappable and the chip
     *  shown only when at least one usable voucher exists; the subtitle shows the
     *  discount for this fare, or the number of vouchers when none is chosen. */
    private fun renderVoucher() {
        val sel = selectedVoucher
        val n = vouchers.size
        // With no vouchers the row cannot be tapped and the chip is hidden.
        binding.payRow.isClickable = n > 0
        binding.voucherChip.visibility = if (n > 0) View.VISIBLE else View.GONE
        binding.voucherChip.text =
            if (sel != null) "🎟 ${voucherName(sel)}"
            else getString(R.string.r413_voucher)
        binding.voucherSub.text = when {
            n == 0 -> ""
            sel == null -> getString(R.string.r413_voucher_count, n)
            else -> {
                val fare = voucherBase()
                val off = sel.discountFor(fare)
                // Order matters. With no fare yet the terms are shown. A positive discount shows
                // its amount. For example, with minFare 3000, a fare of 2500 and a zero discount,
                // the below-minimum note is shown. Anything else falls back to the terms.
                when {
                    fare <= 0.0 -> describeVoucher(sel)
                    off > 0 -> getString(R.string.r413_voucher_est,
                        Ui.money(off, currency))
                    sel.minFare > 0 && fare < sel.minFare ->
                        getString(R.string.r413_voucher_below_min,
                            Ui.money(sel.minFare, currency))
                    else -> describeVoucher(sel)
                }
            }
        }
        // The subtitle is hidden whenever the branch above produced blank text, as when there are
        // no vouchers.
        binding.voucherSub.visibility =
            if (binding.voucherSub.text.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /** The voucher's title, else its code, else "#id". */
    private fun voucherName(v: sy.taxi.app.data.model.Voucher): String =
        v.title?.trim()?.takeIf { it.isNotBlank() }
            ?: v.code?.trim()?.takeIf { it.isNotBlank() }
            ?: "#${v.id}"

    /** One line for the voucher's terms: face value (with the ceiling for
     *  percentage vouchers), the minimum fare, and the expiry when present.
     *  Used by the card and the selection dialog. */
    private fun describeVoucher(v: sy.taxi.app.data.model.Voucher): String {
        val parts = ArrayList<String>(3)
        // Whole values drop the decimal: 10.0 becomes "10", while 12.5 stays "12.5".
        val face = if (v.value == Math.floor(v.value)) "${v.value.toLong()}" else "${v.value}"
        parts.add(when {
            v.isPercent && v.maxDiscount > 0 ->
                getString(R.string.r413_voucher_percent, face, Ui.money(v.maxDiscount, currency))
            v.isPercent -> getString(R.string.r413_voucher_off, face + "%")
            else -> getString(R.string.r413_voucher_off, Ui.money(v.value, currency))
        })
        if (v.minFare > 0) parts.add(getString(R.string.r413_voucher_min, Ui.money(v.minFare, currency)))
        voucherUntil(v)?.let { parts.add(getString(R.string.r413_voucher_until, it)) }
        return parts.joinToString(" · ")
    }

    /** Formats `validTo` for display: an epoch number (seconds or milliseconds)
     *  as dd/MM/yyyy, or the first ten characters of a string; null when absent,
     *  not positive, blank or unreadable. */
    private fun voucherUntil(v: sy.taxi.app.data.model.Voucher): String? {
        val el = v.validTo ?: return null
        return try {
            when {
                el.isJsonNull -> null
                el.isJsonPrimitive && el.asJsonPrimitive.isNumber -> {
                    val n = el.asLong
                    if (n <= 0) null
                    else {
                        // Values below 100,000,000,000 are taken as seconds. For example,
                        // 1,700,000,000 is multiplied by 1000, while a 13-digit value is already
                        // milliseconds.
                        val ms = if (n < 100_000_000_000L) n * 1000 else n // sec vs ms
                        // Locale.US keeps the digits Western. The date is formatted in the
                        // device's default time zone.
                        val sdf = java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US)
                        sdf.format(java.util.Date(ms))
                    }
                }
                else -> el.asString.trim().take(10).takeIf { it.isNotBlank() } // ISO date prefix
            }
        } catch (e: Exception) { null }
    }

    /** Open the voucher picker: "none" plus each usable voucher with its terms.
     *  Does nothing when there are no vouchers or a ride is active. */
    private fun pickVoucher() {
        if (vouchers.isEmpty() || activeRide?.isActive == true) return
        // A snapshot is kept so the click handler indexes the same list the labels were built
        // from, even if vouchers is reloaded meanwhile.
        val list = vouchers
        val labels = ArrayList<String>(list.size + 1)
        labels.add(getString(R.string.r413_voucher_none))
        list.forEach { labels.add("${voucherName(it)}\n${describeVoucher(it)}") }
        // Item 0 is "none", so a voucher at list index 2 is item 3. A selection no longer in the
        // list maps back to 0.
        val checked = selectedVoucher?.let { sel ->
            list.indexOfFirst { it.id == sel.id }.let { if (it < 0) 0 else it + 1 }
        } ?: 0
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(R.string.r413_voucher_pick_title)
            .setSingleChoiceItems(labels.toTypedArray(), checked) { dialog, which ->
                dialog.dismiss()
                // which is shifted by one to undo the "none" entry. getOrNull keeps an
                // out-of-range index from throwing.
                selectedVoucher = if (which <= 0) null else list.getOrNull(which - 1)
                renderVoucher()
                if (selectedVoucher != null)
                    Ui.toast(this, getString(R.string.r413_voucher_note))
            }
            .setNegativeButton(R.string.back, null)
            .show()
    }

}
