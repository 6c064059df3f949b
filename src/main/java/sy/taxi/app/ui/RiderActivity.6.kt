/*
 * Drives the rider's booking screen, which includes the service cards, the fare adjuster, the
 * intercity seat and departure controls, and the ride options dialog. All state lives in private
 * fields. Every control writes to those fields and then redraws through renderServices,
 * renderSeats or renderPrice. Picking a service resets price and intercity choices before it
 * redraws and requests a new estimate. Pickup and destination must both be set before an estimate
 * is requested. A price change redraws the fare text, the route line, the step buttons and the
 * seat total from the current fields.
 */
package sy.taxi.app.ui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.res.ColorStateList
import android.text.InputType
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.materialswitch.MaterialSwitch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import org.osmdroid.util.GeoPoint
import sy.taxi.app.R
import sy.taxi.app.data.Ride
import sy.taxi.app.data.ServiceOption
import sy.taxi.app.databinding.ActivityRiderBinding
import sy.taxi.app.databinding.ItemServiceBinding
import sy.taxi.app.util.Lang
import sy.taxi.app.util.Ui

class RiderActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRiderBinding

    /**
     * Non-null only while a ride exists; the options dialog pushes changes to this ride when
     * present.
     */
    private var activeRide: Ride? = null
    private var pickup: GeoPoint? = null
    private var destination: GeoPoint? = null
    /**
     * These route and fare values come from the latest estimate; renderPrice reads them all on
     * every redraw.
     */
    private var distanceKm = 0.0
    private var durationMin = 0
    private var estimateFare = 0.0
    private var minPrice = 0.0
    private var maxPrice = 0.0
    private var price = 0.0
    private var currency = ""
    /**
     * True until the rider sets a price by hand; selectService turns it back on, and setPrice
     * turns it off.
     */
    private var priceAuto = true
    private var services: List<ServiceOption> = emptyList()
    private var service = "taxi"
    private var autoAccept = false
    private var femaleOnly = false
    private var notes = ""
    // Pre-book date/time (unix seconds, 0 = take now) and whole-car booking.
    private var departAt: Long = 0L
    private var seatsNeeded = 1
    private var wholeCar = false
    /**
     * Driver ETA in minutes, keyed by service key; a missing key means no ETA is shown and that
     * service cannot win the quickest badge.
     */
    private val etaByService = HashMap<String, Int>()

    /**
     * Renders the service list: one card per option with its icon, fare, meta line
     * and a best-value / quickest badge where more than one option can be compared.
     */
    fun renderServices() {
        // The list is rebuilt from scratch on each call, so cards never pile up across redraws.
        binding.serviceList.removeAllViews()
        binding.serviceList.isVisible = services.isNotEmpty()
        // The options header hides together with the list.
        binding.optionsHeader.isVisible = services.isNotEmpty()

        val primary = attrColor(R.attr.tsPrimary)
        val onPrimary = attrColor(R.attr.tsOnPrimary)

        // Best value = cheapest priced option that's actually quoted.
        val priced = services.filter { it.shownFare > 0.0 }
        // The badge needs at least two quoted fares to compare: fares 5000, 4000 and 0 give two
        // priced options, and the 4000 option gets it.
        val bestKey = if (priced.size > 1) priced.minByOrNull { it.shownFare }?.key else null

        // Quickest = the option with the lowest driver ETA.
        val eta = services.mapNotNull { svc -> etaByService[svc.key]?.let { svc.key to it } }
        // As with the best-value badge, a single option with an ETA gets no badge.
        val quickestKey = if (eta.size > 1) eta.minByOrNull { it.second }?.first else null

        services.forEach { option ->
            val item = ItemServiceBinding.inflate(layoutInflater, binding.serviceList, false)
            val selected = option.key == service
            item.root.isSelected = selected
            item.root.setBackgroundResource(
                if (selected) R.drawable.r413_bg_card_selected else R.drawable.r413_bg_card
            )

            item.svcIcon.setImageResource(serviceIcon(option.key))
            // The icon tile inverts with its card.
            item.svcIcon.setBackgroundResource(
                if (selected) R.drawable.r413_bg_icon_tile_on else R.drawable.r413_bg_icon_tile
            )
            ImageViewCompat.setImageTintList(
                item.svcIcon,
                ColorStateList.valueOf(if (selected) onPrimary else primary)
            )
            item.svcLabel.text = option.label

            // Best value is checked first, so an option that is both cheapest and quickest shows
            // only the best-value badge.
            val badge = when (option.key) {
                bestKey -> getString(R.string.r413_badge_best_value)
                quickestKey -> getString(R.string.r413_badge_quickest)
                else -> ""
            }
            item.svcBadge.text = badge
            item.svcBadge.isGone = badge.isBlank()

            // One meta line: ETA, available seats, then the hint.
            val meta = mutableListOf<String>()
            etaByService[option.key]?.let { meta += getString(R.string.r413_svc_eta, Ui.minutes(it)) }
            if (option.seats > 0) meta += getString(R.string.r413_svc_seats, option.seats)
            if (option.hint.isNotBlank()) meta += option.hint
            item.svcMeta.text = meta.joinToString(" • ")
            item.svcMeta.isGone = meta.isEmpty()

            // Per-service fare; blank when no main fare.
            val fare = option.shownFare
            item.svcPrice.text = if (fare > 0.0) Ui.money(fare, currency) else ""
            item.svcPrice.isVisible = fare > 0.0
            // The per-seat label is used only for intercity options with a positive seat fare; all
            // others are labelled as an estimate.
            item.svcPriceSub.text = getString(
                if (option.intercity && option.seatFare > 0.0) R.string.r413_svc_per_seat
                else R.string.r413_svc_estimate
            )
            // The sub-label follows the fare, so it is hidden too when there is no fare to show.
            item.svcPriceSub.isVisible = item.svcPrice.isVisible

            item.root.setOnClickListener { selectService(option.key) }
            // The whole row is one control - merge it for assistive tech.
            item.root.contentDescription = listOf(option.label, option.hint, item.svcPrice.text.toString())
                .filter { it.isNotBlank() }.joinToString(" · ")
            binding.serviceList.addView(item.root)
        }
    }

    /** A theme colour by attribute, falling back to ink when the attribute is missing. */
    private fun attrColor(attr: Int): Int {
        val out = TypedValue()
        // Passing true resolves references. A non-zero resourceId means the attribute points at a
        // colour resource to load; otherwise out.data already holds the colour.
        return if (theme.resolveAttribute(attr, out, true)) {
            if (out.resourceId != 0) ContextCompat.getColor(this, out.resourceId) else out.data
        } else ContextCompat.getColor(this, R.color.ink)
    }

    private fun current(): ServiceOption? = services.firstOrNull { it.key == service }

    /** Per-seat (intercity) pricing applies, so the fare scales with seats. */
    private fun isPerSeat(): Boolean = current()?.intercity == true && !wholeCar

    private fun selectService(key: String) {
        // Tapping the already-selected card does nothing, so the price and seat choices survive
        // the tap.
        if (service == key) return
        service = key
        priceAuto = true
        val cur = current()
        binding.intercityBox.isVisible = cur?.intercity == true
        // Leaving intercity clears the departure time, seat count and whole-car flag, so none of
        // them carry over to a city ride.
        if (cur?.intercity != true) {
            departAt = 0L
            seatsNeeded = 1
            wholeCar = false
        }
        // The service must be assigned before these calls, because each one reads service or
        // current().
        renderServices()
        renderSeats()
        loadEstimate()
        loadNearby()
    }

    private fun loadEstimate() {
        val from = pickup ?: return
        val to = destination ?: return
        // The key is captured before launching, so the coroutine keeps the service chosen at call
        // time even if the rider switches again.
        val svc = service
        lifecycleScope.launch {
            loadEstimateRoute(from, to, svc, this@RiderActivity)
        }
    }

    /** Rounds the price to 500 steps and clamps it to the allowed range. */
    private fun setPrice(value: Double) {
        // Does nothing until an estimate exists, so the bounds below are never applied to an
        // unquoted fare.
        if (estimateFare <= 0) return
        // For example, 12740 gives 25.48 steps, which rounds to 25 and becomes 12500.
        var v = Math.round(value / 500.0) * 500.0
        if (v < minPrice) {
            Ui.toast(this, getString(R.string.rd_min_price, Ui.money(minPrice, currency)))
            v = minPrice
        }
        // A maxPrice of zero or less means no upper bound.
        if (maxPrice > 0 && v > maxPrice) {
            Ui.toast(this, getString(R.string.rd_max_price, Ui.money(maxPrice, currency)))
            v = maxPrice
        }
        price = v
        priceAuto = false
        renderPrice()
    }

    fun renderPrice() {
        binding.priceText.text = Ui.money(price, currency)
        val baseHint = getString(
            R.string.rd_fare_meta,
            Ui.money(minPrice, currency),
            Ui.money(estimateFare, currency)
        )
        // Per-seat pricing also shows the total for all seats.
        binding.priceHint.text = if (isPerSeat()) {
            // The total is the per-seat price times the seats, so 10000 with 3 seats shows 30000.
            baseHint + " · " + getString(
                R.string.rd_seat_total,
                Ui.money(price * seatsNeeded, currency),
                seatsNeeded
            )
        } else baseHint
        // Without a duration only the distance is shown.
        binding.routeMeta.text = if (durationMin > 0)
            getString(R.string.rd_route_meta, Ui.km(distanceKm), Ui.minutes(durationMin))
        else Ui.km(distanceKm)
        // The step buttons stop at the bounds set by setPrice; plus stays enabled whenever there
        // is no maximum.
        binding.priceMinus.isEnabled = price > minPrice
        binding.pricePlus.isEnabled = maxPrice <= 0 || price < maxPrice
        updateSubmit()
        renderVoucher()
    }

    /** Asks the rider for a price amount. */
    private fun askPrice(onValue: (Double) -> Unit) {
        val input = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            setPadding(dp(20), dp(12), dp(20), dp(12))
        }
        // Text that does not parse as a number is dropped, and onValue is not called.
        AlertDialog.Builder(this)
            .setTitle(R.string.rd_price_title)
            .setView(input)
            .setPositiveButton(R.string.ok) { _, _ ->
                input.text.toString().toDoubleOrNull()?.let(onValue)
            }
            .setNegativeButton(R.string.back, null)
            .show()
    }

    // ---- Seats & departure (intercity) -----------------------------------

    private fun setSeats(n: Int) {
        // The 1 to 20 range matches the limits renderSeats uses to enable the minus and plus
        // buttons.
        seatsNeeded = n.coerceIn(1, 20)
        renderSeats()
        renderPrice() // seat total derives from seats
    }

    fun renderSeats() {
        binding.seatsText.text = seatsNeeded.toString()
        // The switch is written only when it differs from wholeCar, so redraws leave a matching
        // switch alone.
        if (binding.wholeCarSwitch.isChecked != wholeCar) binding.wholeCarSwitch.isChecked = wholeCar
        // Booking the whole car locks the seat count, so both step buttons are disabled.
        binding.seatsMinus.isEnabled = seatsNeeded > 1 && !wholeCar
        binding.seatsPlus.isEnabled = seatsNeeded < 20 && !wholeCar
        binding.seatHint.text = if (wholeCar) getString(R.string.rd_seat_hint_whole)
        else getString(R.string.rd_seat_hint_seat, seatsNeeded)
        binding.departButton.text = if (departAt > 0)
            // departAt is in seconds and Date needs milliseconds. The format follows the app
            // language from Lang.current().
            getString(R.string.rd_depart_at, SimpleDateFormat("EEE dd/MM HH:mm", Locale.forLanguageTag(Lang.current())).format(Date(departAt * 1000)))
        else getString(R.string.rd_depart_asap)
    }

    private fun pickDepartTime() {
        val cal = Calendar.getInstance()
        // The date is picked first, then the time, and departAt changes only after both dialogs
        // are confirmed.
        DatePickerDialog(this,
            { _, y, m, d ->
                TimePickerDialog(this,
                    { _, hh, mm ->
                        val chosen = Calendar.getInstance().apply {
                            set(Calendar.YEAR, y); set(Calendar.MONTH, m); set(Calendar.DAY_OF_MONTH, d)
                            set(Calendar.HOUR_OF_DAY, hh); set(Calendar.MINUTE, mm); set(Calendar.SECOND, 0)
                        }
                        // Milliseconds are cut to whole seconds to match departAt; seconds were
                        // set to 0 above.
                        departAt = chosen.timeInMillis / 1000
                        renderSeats()
                    },
                    cal.get(Calendar.HOUR_OF_DAY), 0, true
                ).show()
            },
            cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)
        ).apply {
            // The one-minute allowance keeps today selectable even though the current time is a
            // little past the moment the picker opened.
            datePicker.minDate = System.currentTimeMillis() - 60_000
        }.show()
    }

    private fun showOptions() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_ride_options, null)
        val manual = view.findViewById<RadioButton>(R.id.modeManual)
        val auto = view.findViewById<RadioButton>(R.id.modeAuto)
        val female = view.findViewById<MaterialSwitch>(R.id.femaleSwitch)
        val notesInput = view.findViewById<EditText>(R.id.notesInput)
        (if (autoAccept) auto else manual).isChecked = true
        female.isChecked = femaleOnly
        notesInput.setText(notes)
        AlertDialog.Builder(this)
            .setTitle(R.string.rd_options)
            .setView(view)
            .setPositiveButton(R.string.ok) { _, _ ->
                val wasFemaleOnly = femaleOnly
                autoAccept = auto.isChecked
                femaleOnly = female.isChecked
                notes = notesInput.text.toString().trim()
                // The old value is captured before the update, so the toast appears only when
                // female-only is switched on, not each time it is confirmed.
                if (femaleOnly && !wasFemaleOnly) {
                    Ui.toast(this, getString(R.string.rd_female_toast))
                }
                // The new options are applied to an existing ride only; with no active ride they
                // just stay stored for the next booking.
                activeRide?.let { ride ->
                    lifecycleScope.launch { updateActiveRide(this@RiderActivity, ride) }
                }
                loadNearby()
            }
            .show()
    }
}
