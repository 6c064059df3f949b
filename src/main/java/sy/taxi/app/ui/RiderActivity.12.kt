/*
 * Drives the rider's screen during a ride request. It shows trip details and dispatch status, lets
 * the rider negotiate a price, and lists driver offers, with a sound and a toast for new ones.
 * Server data arrives as a LiveResponse and a Ride and is drawn by renderDispatch,
 * renderNegotiation and renderOffers, while user actions send requests through ApiClient inside
 * lifecycleScope coroutines. activeRide is shared by every action, and each action does nothing
 * while it is null. renderNegotiation must set negoPrice, negoDirty, minPrice and maxPrice before
 * setNegoPrice or renderSteps rely on those bounds.
 */
package sy.taxi.app.ui

import android.media.AudioManager
import android.media.ToneGenerator
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.LiveResponse
import sy.taxi.app.data.Offer
import sy.taxi.app.data.Ride
import sy.taxi.app.databinding.ActivityRiderBinding
import sy.taxi.app.util.Ui

class RiderActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRiderBinding
    private var activeRide: Ride? = null
    private var currency = ""

    private lateinit var offerAdapter: OfferAdapter
    private var autoAccept = false
    // مفاتيح العروض التي عُرضت من قبل — لإشعار الجديد فقط.
    private val seenOffers = java.util.HashSet<String>()
    /**
     * Offer notifications fire only when this is above zero, so while it stays 0 new offers are
     * recorded in seenOffers without sound.
     */
    private var lastEvent = 0
    /**
     * Created on the first ding and reused after that; it is reset to null if tone generation
     * throws, so the next call tries again.
     */
    private var tone: ToneGenerator? = null
    /**
     * True while the rider holds a locally chosen price that is not yet applied; it stops server
     * refreshes from overwriting negoPrice.
     */
    private var negoDirty = false
    private var negoPrice = 0.0
    private var minPrice = 0.0
    /**
     * A maxPrice of zero or less means no upper limit in every bound check.
     */
    private var maxPrice = 0.0

    // سطر معلومات الرحلة: المسافة، المدة، طريقة الدفع، والسعر المتفق عليه.
    private fun liveMeta(r: Ride): String {
        val parts = ArrayList<String>()
        // The route distance in metres wins when it is positive, e.g. 2500 m gives 2.5 km;
        // otherwise the ride's own distanceKm is used.
        val dKm = (r.route?.distanceM ?: 0).takeIf { it > 0 }?.let { it / 1000.0 } ?: r.distanceKm
        if (dKm > 0) parts.add(Ui.km(dKm))
        val s = r.route?.durationS ?: 0
        // Durations under a minute still show as 1, e.g. 30 s gives maxOf(1, 0) = 1.
        if (s > 0) parts.add(Ui.minutes(maxOf(1, s / 60)))
        parts.add(if (r.paymentMethod == "wallet") getString(R.string.r48_from_wallet) else getString(R.string.r48_cash))
        if (r.agreedPrice > 0) parts.add(getString(R.string.r48_agreed))
        return parts.joinToString(" · ")
    }

    // لسنا نحتاج ملف صوت؛ ToneGenerator يُولّد نغمة قصيرة من النظام.
    private fun ding() {
        try {
            val tg = tone ?: ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80).also { tone = it }
            tg.startTone(ToneGenerator.TONE_PROP_ACK, 200)
        } catch (_: Exception) {
            // إن تعذّر توليد النغمة نعود صامتِين.
            tone = null
        }
    }

    private fun renderDispatch(live: LiveResponse, r: Ride) {
        val disp = live.dispatch
        // The female-only countdown is checked before the driver count, so it takes precedence
        // while seconds remain.
        binding.dispatchText.text = when {
            disp == null -> getString(R.string.rd_dispatch_searching)
            // بحث مقصور على سيّارات الإناث ما دام الوقت باقياً.
            disp.femaleOnly && disp.femaleSecondsLeft > 0 ->
                getString(R.string.rd_dispatch_female, disp.femaleSecondsLeft)
            disp.drivers > 0 -> getString(R.string.rd_dispatch_seen, disp.drivers)
            else -> getString(R.string.rd_dispatch_searching)
        }
        // تظهر بطاقة الاختيار عند حاجة الراكب إلى حسم.
        binding.genderBox.visibility = if (disp?.needsGenderDecision == true || r.needsGenderDecision)
            View.VISIBLE else View.GONE
        // Copied from every live update, so the server's value replaces any local one.
        autoAccept = live.autoAccept
    }

    // ── أدوات توافق السعر ─────────────────────────────────────────
    // خطوات بمعامل 500، ولا يقل السعر عن أدنى سعر.
    private fun renderNegotiation(r: Ride) {
        // The customer's own price is preferred, with the ride price used when the customer price
        // is zero.
        if (!negoDirty) negoPrice = if (r.customerPrice > 0) r.customerPrice else r.price
        minPrice = r.minPrice
        maxPrice = r.maxPrice
        binding.negoPrice.text = Ui.money(negoPrice, currency)
        val meta = getString(R.string.rd_fare_meta,
            Ui.money(r.minPrice, currency), Ui.money(r.fare, currency))
        // For per-seat rides the hint also shows the total, e.g. 3000 for 3 seats gives 9000.
        binding.negoHint.text = if (r.perSeat)
            "$meta · " + getString(R.string.rd_seat_total,
                Ui.money(negoPrice * r.seatsNeeded, currency), r.seatsNeeded)
        else meta
        binding.negoMinus.isEnabled = negoPrice > r.minPrice
        binding.negoPlus.isEnabled  = r.maxPrice <= 0 || negoPrice < r.maxPrice
        renderSteps()
        // السعر المُقترح = الأجرة.
        binding.bidSuggested.text = if (r.fare > 0)
            getString(R.string.r413_bid_suggested, Ui.money(r.fare, currency)) else ""
        binding.bidSuggested.visibility = if (r.fare > 0) View.VISIBLE else View.GONE
        binding.negoApply.visibility = if (negoDirty) View.VISIBLE else View.GONE
    }

    // أزرار الخطوات (-500/+500/+1000) تُصبح باهتة عند الحدّ — بمنطق الزرّ -/+ ذاته.
    private fun renderSteps() {
        // Each step is enabled only if its result stays within bounds, e.g. at 10000 with minPrice
        // 9800 the -500 step would give 9500 and is disabled.
        binding.stepMinus500.isEnabled = negoPrice - 500 >= minPrice
        binding.stepPlus500.isEnabled  = maxPrice <= 0 || negoPrice + 500  <= maxPrice
        binding.stepPlus1000.isEnabled = maxPrice <= 0 || negoPrice + 1000 <= maxPrice
        listOf(binding.stepMinus500, binding.stepPlus500, binding.stepPlus1000).forEach {
            it.alpha = if (it.isEnabled) 1f else 0.45f
        }
    }

    private fun setNegoPrice(v: Double) {
        // تقريب إلى أقرب 500 ثم حصر السعر بين الحدّين.
        var x = Math.round(v / 500.0) * 500.0
        if (x < minPrice) { Ui.toast(this, getString(R.string.rd_min_price, Ui.money(minPrice, currency))); x = minPrice }
        if (maxPrice > 0 && x > maxPrice) { Ui.toast(this, getString(R.string.rd_max_price, Ui.money(maxPrice, currency))); x = maxPrice }
        negoPrice = x; negoDirty = true
        binding.negoPrice.text = Ui.money(x, currency)
        binding.negoMinus.isEnabled = x > minPrice
        binding.negoPlus.isEnabled = maxPrice <= 0 || x < maxPrice
        renderSteps()
        binding.negoApply.visibility = View.VISIBLE
    }

    private fun applyNegoPrice() {
        val ride = activeRide ?: return
        // Disabled during the request so repeated taps cannot send duplicate updates; the finally
        // block re-enables it on success or failure.
        binding.negoApply.isEnabled = false
        lifecycleScope.launch {
            try {
                val res = ApiClient.api.updateRidePrice(
                    ride.id, mapOf("price" to negoPrice.toInt(), "per_seat" to ride.perSeat))
                activeRide = res.ride
                // Cleared only after the server accepts the price, so a failure keeps the rider's
                // pending price and the apply button.
                negoDirty = false
                Ui.toast(this@RiderActivity, getString(R.string.rd_nego_applied, Ui.money(res.ride.price, currency)))
                render(activeRide, null)
            } catch (e: Exception) {
                Ui.toast(this@RiderActivity, friendlyError(e))
            } finally {
                binding.negoApply.isEnabled = true
            }
        }
    }

    private fun renderOffers(offers: List<Offer>, r: Ride) {
        // The adapter settings are updated before submit so the new list is drawn with the current
        // price, currency and seat count.
        offerAdapter.customerPrice = r.customerPrice
        offerAdapter.currency = currency
        offerAdapter.perSeat = r.perSeat
        offerAdapter.seats = r.seatsNeeded
        // نعرض العروض المفتوحة أو التي بلا حالة.
        offerAdapter.submit(offers.filter { it.isOpen || it.status.isBlank() })
        // Must follow submit, because the label reads the adapter's item count.
        renderOffersLabel(r)
        // HashSet.add returns false for keys already seen, so only unseen id and revision pairs
        // pass, and a revised offer gets a new key and notifies again. All offers are checked
        // here, not only the open ones shown.
        val fresh = offers.filter { seenOffers.add("${it.id}:${it.revision}") }
        if (fresh.isNotEmpty() && lastEvent > 0) {
            Ui.buzz(this)
            ding()
            // Only the price of the first fresh offer appears in the toast.
            Ui.toast(this, getString(R.string.rd_new_offer, Ui.money(fresh[0].price, currency)))
        }
    }

    // عنوان بطاقة العروض وشارة العدد.
    private fun renderOffersLabel(r: Ride) {
        val open = offerAdapter.itemCount
        binding.offersLabel.text = if (open == 0)
            getString(R.string.rd_offers_none, Ui.money(r.customerPrice, currency))
        else getString(R.string.r413_offers_title)
        binding.offersCount.text = getString(R.string.r413_offers_count, open)
        binding.offersCount.visibility = if (open > 0) View.VISIBLE else View.GONE
    }

    // الرد على عرض سعر بعينه.
    private fun answerOffer(o: Offer, action: String) {
        val ride = activeRide ?: return
        lifecycleScope.launch {
            try {
                // The rider's payment choice is sent with the action, and the formatted offer
                // price is passed on to handleAnswer.
                val res = ApiClient.api.offerAction(ride.id, o.id,
                    mapOf("action" to action, "payment_method" to paymentChoice))
                handleAnswer(res, Ui.money(o.price, currency))
            } catch (e: Exception) {
                Ui.toast(this@RiderActivity, getString(R.string.rd_open_err, friendlyError(e)))
            }
        }
    }

    // يرسل إعداد القبول التلقائي إلى الخادم؛ تُتجاهل الأخطاء.
    private suspend fun pushAutoAccept(id: Int, on: Boolean) {
        // Failures are swallowed, so the server may keep its previous setting without the rider
        // being told.
        try { ApiClient.api.setAutoAccept(id, mapOf("enabled" to on)) }
        catch (_: Exception) {}
    }

    // يرسل قرار الراكب بشأن نوع السائق.
    private fun decideGender(decision: String) {
        val ride = activeRide ?: return
        lifecycleScope.launch {
            try {
                ApiClient.api.decideGender(ride.id, decision)
                // The gender box is hidden only after the request succeeds, so on failure it stays
                // visible for another try. A "mixed" decision gets the male-search message and any
                // other value gets the female one.
                binding.genderBox.visibility = View.GONE
                Ui.toast(this@RiderActivity,
                    if (decision == "mixed") getString(R.string.r413_gender_started_male)
                    else getString(R.string.r413_gender_started_female))
            } catch (e: Exception) {
                Ui.toast(this@RiderActivity, friendlyError(e))
            }
        }
    }

}
