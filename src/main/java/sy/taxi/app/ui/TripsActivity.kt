/*
 * Runs a four-tab trips screen: passengers search trips and list their own bookings, and drivers
 * publish trips and manage the ones they posted. Taps on a tab go through selectTab, which checks
 * driver rights, switches panels and calls reload. Reload hands off to one loader per tab. Each
 * loader clears the shared list container, runs in the single cancellable loadJob and fills the
 * list with inflated cards or a message box. Booking, cancelling and publishing share one busy
 * flag, so only one of them runs at a time, and each ends by reloading the visible tab. Search
 * filters and publish form values sit in activity fields that pickers set and request builders
 * read.
 */
package sy.taxi.app.ui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Response
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Places
import sy.taxi.app.data.Session
import sy.taxi.app.data.api.TripApi
import sy.taxi.app.data.model.Trip
import sy.taxi.app.data.model.TripBooking
import sy.taxi.app.databinding.ActivityTripsBinding
import sy.taxi.app.databinding.TripDialogBookBinding
import sy.taxi.app.databinding.TripItemBinding
import sy.taxi.app.databinding.TripItemBookingBinding
import sy.taxi.app.util.Edge
import sy.taxi.app.util.Lang
import sy.taxi.app.util.Ui
import sy.taxi.app.ui.launchLoad as loadOrRetry

class TripsActivity : AppCompatActivity() {

    companion object {
        private const val STATE_TAB = "trips_tab"
        private const val EXTRA_TAB = "tab"

        const val TAB_SEARCH = "search"
        const val TAB_BOOKINGS = "bookings"
        const val TAB_PUBLISH = "publish"
        const val TAB_MINE = "mine"

        /**
         * Both lists are indexed by spinner position, so their order must match the adapters built
         * in setupSearch and setupPublish. Position 0 maps to the empty key. For example, picking
         * the third publish payment entry (position 2) sends "cash".
         */
        private val TYPE_KEYS = listOf("", "shared", "private")
        private val PAY_KEYS = listOf("", "both", "cash", "qr")

        /**
         * Seat counts come from spinner position plus one, and this bound clamps them. The
         * spinners list 1..8, so position 7 gives 8 and can never exceed it.
         */
        private const val MAX_SEATS = 8

        /**
         * Any tab string can be passed here. selectTab later maps unknown or disallowed values to
         * the search tab.
         */
        fun intent(context: Context, tab: String = TAB_SEARCH): Intent =
            Intent(context, TripsActivity::class.java).putExtra(EXTRA_TAB, tab)
    }

    private lateinit var binding: ActivityTripsBinding
    /**
     * This is a getter, so ApiClient.service is called again on every access rather than being
     * stored in a field.
     */
    private val api get() = ApiClient.service(TripApi::class.java)

    private var tab: String = TAB_SEARCH
    /**
     * Guards the mutating requests (book, cancel, publish) against double taps. List loads are
     * tracked separately through loadJob.
     */
    private var busy = false
    /**
     * Holds only the current list load. Starting a new load cancels the previous one, so a slow
     * response for an old tab cannot add cards to the list after it was cleared.
     */
    private var loadJob: Job? = null
    /**
     * Callback for the shared retry button. It is replaced on every showState call and invoked by
     * the button's click listener.
     */
    private var stateAction: (() -> Unit)? = null

    /**
     * These hold place names as sent to the API, not the displayed labels. An empty string means
     * no filter. searchDate is either empty or "yyyy-MM-dd".
     */
    private var searchFrom = ""
    private var searchTo = ""
    private var searchDate = ""

    private var pubFrom = ""
    private var pubTo = ""
    /**
     * pubDay null and pubHour -1 both mean "not chosen yet". publish refuses to send until both
     * are set.
     */
    private var pubDay: Calendar? = null
    private var pubHour = -1
    private var pubMinute = 0
    private var pubPrivate = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTripsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Edge.apply(this)

        // Mirrors the back arrow horizontally in right-to-left layouts so it still points toward
        // the start edge.
        if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            binding.tripsBack.scaleX = -1f
        }
        binding.tripsBack.setOnClickListener { finish() }

        binding.tabSearch.setOnClickListener { selectTab(TAB_SEARCH) }
        binding.tabBookings.setOnClickListener { selectTab(TAB_BOOKINGS) }
        binding.tabPublish.setOnClickListener { selectTab(TAB_PUBLISH) }
        binding.tabMine.setOnClickListener { selectTab(TAB_MINE) }

        binding.tripsSwipe.setColorSchemeColors(ContextCompat.getColor(this, R.color.amber))
        binding.tripsSwipe.setOnRefreshListener { reload() }
        binding.tripsRetry.setOnClickListener { stateAction?.invoke() }

        setupSearch()
        setupPublish()

        // Runs in the activity's lifecycle scope, so the coroutine is cancelled when the activity
        // is destroyed.
        lifecycleScope.launch { Places.refresh(this@TripsActivity) }

        // The saved tab wins over the intent extra, so recreation keeps the user's current tab.
        // selectTab still re-validates it against the session.
        val first = savedInstanceState?.getString(STATE_TAB)
            ?: intent.getStringExtra(EXTRA_TAB)
            ?: TAB_SEARCH
        selectTab(first)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent see the new extra. A missing extra re-selects the
        // current tab, which also reloads it.
        setIntent(intent)
        selectTab(intent.getStringExtra(EXTRA_TAB) ?: tab)
    }

    /**
     * Coming back from another activity, such as the login screen opened by openLogin, the session
     * may have changed. Login-dependent tabs are reloaded, and a driver-only tab that is no longer
     * allowed falls back to search. Search and publish are not reloaded, so the filters and form
     * input stay as they were.
     */
    override fun onRestart() {
        super.onRestart()
        updateTabsVisibility()
        if (tab == TAB_BOOKINGS || tab == TAB_MINE) reload()
        else if (!isAllowed(tab)) selectTab(TAB_SEARCH)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(STATE_TAB, tab)
    }

    private val isDriver: Boolean
        get() = Session.isLoggedIn() && Session.isDriver

    /**
     * Unknown strings return false. For example, selectTab("foo") ends up on the search tab.
     */
    private fun isAllowed(t: String): Boolean = when (t) {
        TAB_SEARCH, TAB_BOOKINGS -> true
        TAB_PUBLISH, TAB_MINE -> isDriver
        else -> false
    }

    private fun updateTabsVisibility() {
        binding.tabPublish.visibility = if (isDriver) View.VISIBLE else View.GONE
        binding.tabMine.visibility = if (isDriver) View.VISIBLE else View.GONE
    }

    /**
     * updateTabsVisibility runs first so isAllowed reads the current session. loadJob is cancelled
     * before clearList, so an in-flight response cannot repopulate the list. Swipe-to-refresh is
     * disabled on publish because that tab has nothing to load.
     */
    private fun selectTab(wanted: String) {
        updateTabsVisibility()
        val t = if (isAllowed(wanted)) wanted else TAB_SEARCH
        tab = t

        binding.tabSearch.isSelected = t == TAB_SEARCH
        binding.tabBookings.isSelected = t == TAB_BOOKINGS
        binding.tabPublish.isSelected = t == TAB_PUBLISH
        binding.tabMine.isSelected = t == TAB_MINE

        binding.panelSearch.root.visibility = if (t == TAB_SEARCH) View.VISIBLE else View.GONE
        binding.panelPublish.root.visibility = if (t == TAB_PUBLISH) View.VISIBLE else View.GONE

        binding.tripsSwipe.isEnabled = t != TAB_PUBLISH

        loadJob?.cancel()
        clearList()
        binding.tripsScroll.scrollTo(0, 0)
        reload()
    }

    /**
     * The publish tab loads nothing, so here reload only stops a refresh spinner.
     */
    private fun reload() {
        when (tab) {
            TAB_SEARCH -> loadSearch()
            TAB_BOOKINGS -> loadBookings()
            TAB_MINE -> loadMine()
            else -> binding.tripsSwipe.isRefreshing = false
        }
    }

    internal fun clearList() {
        binding.tripsList.removeAllViews()
        binding.tripsSectionTitle.visibility = View.GONE
        binding.tripsStateBox.visibility = View.GONE
        binding.tripsProgress.visibility = View.GONE
    }

    /**
     * When pull-to-refresh already shows its spinner, the centre progress bar stays hidden so two
     * indicators never appear together.
     */
    private fun showLoading() {
        clearList()
        if (!binding.tripsSwipe.isRefreshing) {
            binding.tripsProgress.visibility = View.VISIBLE
        }
    }

    internal fun doneLoading() {
        binding.tripsProgress.visibility = View.GONE
        binding.tripsSwipe.isRefreshing = false
    }

    private fun showTitle(text: String) {
        binding.tripsSectionTitle.text = text
        binding.tripsSectionTitle.visibility = View.VISIBLE
    }

    /**
     * The stored action is kept even when no label is given. The retry button is shown only when
     * both a label and an action are supplied.
     */
    private fun showState(
        message: String,
        actionLabel: String? = null,
        action: (() -> Unit)? = null
    ) {
        binding.tripsState.text = message
        binding.tripsStateBox.visibility = View.VISIBLE
        stateAction = action
        if (actionLabel != null && action != null) {
            binding.tripsRetry.text = actionLabel
            binding.tripsRetry.visibility = View.VISIBLE
        } else {
            binding.tripsRetry.visibility = View.GONE
        }
    }

    private fun showLoginState() {
        showState(getString(R.string.trip_login_required), getString(R.string.trip_login)) { openLogin() }
    }

    internal fun showRetry(message: String) {
        showState(message, getString(R.string.retry)) { reload() }
    }

    private fun openLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
    }

    /**
     * 5xx responses go through ApiClient.reportedError and all other codes through errorMessage.
     * Both receive the resource string as fallback text.
     */
    private fun errorOf(response: Response<*>, fallback: Int): String =
        if (response.code() >= 500) ApiClient.reportedError(response, getString(fallback))
        else ApiClient.errorMessage(response, getString(fallback))

    /**
     * Every list load goes through here, so at most one load coroutine is alive at a time. The
     * load itself runs through the catch-and-retry version in TripsActivityLaunchLoad.kt.
     */
    private fun launchLoad(block: suspend () -> Unit) {
        loadJob?.cancel()
        loadJob = lifecycleScope.launch { loadOrRetry(block) }
    }

    // ---- search ----

    private fun setupSearch() {
        val search = binding.panelSearch

        search.searchType.adapter = spinnerAdapter(
            listOf(
                getString(R.string.trip_type_all),
                getString(R.string.trip_type_shared_filter),
                getString(R.string.trip_type_private_filter)
            )
        )
        // Positions 0..7 map to 1..8 seats in loadSearch.
        search.searchSeats.adapter = spinnerAdapter((1..8).map { it.toString() })

        search.searchFrom.setOnClickListener {
            // The name is kept for the request, and Places.label supplies the visible text. The
            // clear button appears only once a place is set.
            PlacePicker.show(this, getString(R.string.trip_from)) { place ->
                searchFrom = place.name
                search.searchFrom.text = Places.label(place)
                search.searchFromClear.visibility = View.VISIBLE
            }
        }
        search.searchFromClear.setOnClickListener {
            searchFrom = ""
            search.searchFrom.setText(R.string.trip_all_places)
            search.searchFromClear.visibility = View.GONE
        }
        search.searchTo.setOnClickListener {
            PlacePicker.show(this, getString(R.string.trip_to)) { place ->
                searchTo = place.name
                search.searchTo.text = Places.label(place)
                search.searchToClear.visibility = View.VISIBLE
            }
        }
        search.searchToClear.setOnClickListener {
            searchTo = ""
            search.searchTo.setText(R.string.trip_all_places)
            search.searchToClear.visibility = View.GONE
        }
        // The picker opens on the current filter date, parsed back from its stored string, or on
        // today. minDate blocks earlier days.
        search.searchDate.setOnClickListener {
            val now = Calendar.getInstance()
            if (searchDate.isNotBlank()) {
                parseDay(searchDate)?.let { now.time = it }
            }
            val dialog = DatePickerDialog(
                this,
                { _, y, m, d ->
                    searchDate = String.format(Locale.US, "%04d-%02d-%02d", y, m + 1, d)
                    val picked = Calendar.getInstance()
                    picked.set(y, m, d, 0, 0, 0)
                    search.searchDate.text = formatDay(picked.time)
                    search.searchDateClear.visibility = View.VISIBLE
                },
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
            )
            dialog.datePicker.minDate = startOfToday()
            dialog.show()
        }
        search.searchDateClear.setOnClickListener {
            searchDate = ""
            search.searchDate.setText(R.string.trip_any_date)
            search.searchDateClear.visibility = View.GONE
        }
        search.searchButton.setOnClickListener { loadSearch() }
    }

    /**
     * Reads spinner positions at call time. An out-of-range type position falls back to "" (all
     * types), and seat position 0 becomes 1.
     */
    private fun loadSearch() {
        val search = binding.panelSearch
        val type = TYPE_KEYS.getOrNull(search.searchType.selectedItemPosition) ?: ""
        val seats = (search.searchSeats.selectedItemPosition + 1).coerceIn(1, MAX_SEATS)
        showLoading()
        launchLoad {
            val response = api.search(searchFrom, searchTo, searchDate, type, seats)
            doneLoading()
            val body = response.body()
            // A result counts as success only when HTTP is 2xx, the body parsed and the body's own
            // success flag is true. Anything else shows a retry box.
            if (!response.isSuccessful || body == null || !body.success) {
                showRetry(errorOf(response, R.string.trip_err_load))
                return@launchLoad
            }
            // A null trips list is treated as empty and shows the "no trips" message without a
            // retry action.
            val trips = body.trips.orEmpty()
            if (trips.isEmpty()) {
                showState(getString(R.string.trip_no_trips))
                return@launchLoad
            }
            showTitle(getString(R.string.trip_results, trips.size))
            trips.forEach { trip -> binding.tripsList.addView(tripCard(trip, mine = false)) }
        }
    }

    // ---- trip card ----

    private fun tripCard(trip: Trip, mine: Boolean): View {
        // The card is inflated against tripsList for layout params but not attached; the callers
        // add it. With mine = true the driver box is hidden and owner extras replace the book
        // button.
        val v = TripItemBinding.inflate(layoutInflater, binding.tripsList, false)
        val currency = trip.currency ?: ""

        v.tripRoute.text = routeText(trip)

        v.tripType.setText(
            if (trip.isPrivate) R.string.trip_label_private else R.string.trip_label_shared
        )
        pill(v.tripType, if (trip.isPrivate) PillStyle.AMBER else PillStyle.GREEN)

        v.tripDepart.text = getString(R.string.trip_depart_at, formatDateTime(trip.departTime))

        // Private trips show the whole-car price and hide the seat count. Shared trips show the
        // per-seat price and seats left out of the total.
        v.tripPrice.text = if (trip.isPrivate) {
            getString(R.string.trip_price_whole, Ui.money(trip.pricePrivate, currency))
        } else {
            getString(R.string.trip_price_per_seat, Ui.money(trip.pricePerSeat, currency))
        }

        showText(
            v.tripSeats,
            if (trip.isPrivate) null
            else getString(R.string.trip_seats_left, trip.seatsLeft, trip.seatsTotal)
        )

        showText(
            v.tripMeeting,
            trip.meetingPoint?.takeIf { it.isNotBlank() }?.let { getString(R.string.trip_meeting_at, it) }
        )

        // The women-only flag appears only when true. Luggage and smoking always appear, each as
        // yes or no.
        v.tripFlags.text = buildList {
            if (trip.womenOnly) add(getString(R.string.trip_women_only))
            add(
                getString(
                    if (trip.luggageAllowed) R.string.trip_luggage_yes else R.string.trip_luggage_no
                )
            )
            add(
                getString(
                    if (trip.smokingAllowed) R.string.trip_smoking_yes else R.string.trip_smoking_no
                )
            )
        }.joinToString(" • ")

        showText(
            v.tripNotes,
            trip.notes?.takeIf { it.isNotBlank() }?.let { getString(R.string.trip_notes_at, it) }
        )

        showText(
            v.tripPayments,
            paymentsLabel(trip)?.let { getString(R.string.trip_payments_at, it) }
        )

        val driver = trip.driver
        // A driver's own trips omit the driver box, since it would only describe themselves.
        if (driver == null || mine) {
            v.tripDriverBox.visibility = View.GONE
        } else {
            val name = driver.name ?: ""
            val car = driver.car ?: ""
            v.tripDriverName.text = if (car.isNotBlank()) {
                getString(R.string.trip_driver_line, name, car)
            } else name
            // A missing or blank plate shows as a dash. The rating is rounded to one decimal with
            // Locale.US, so 4.666 shows as "4.7".
            v.tripDriverMeta.text = getString(
                R.string.trip_driver_meta,
                driver.plate?.takeIf { it.isNotBlank() } ?: "—",
                String.format(Locale.US, "%.1f", driver.rating),
                driver.ratingCount
            )
        }

        if (mine) {
            bindMineExtras(v, trip)
        } else if (trip.isBookable) {
            v.tripBookButton.visibility = View.VISIBLE
            v.tripBookButton.setOnClickListener { startBooking(trip) }
        } else {
            v.tripStatus.text = getString(R.string.trip_not_bookable)
            pill(v.tripStatus, PillStyle.RED)
            v.tripStatus.visibility = View.VISIBLE
        }
        return v.root
    }

    /**
     * When both acceptsCash and acceptsQr are null, the server-supplied label is used as it is.
     * Otherwise the label is built from cash and qr. If neither holds, the result is null and
     * showText hides the row.
     */
    private fun paymentsLabel(trip: Trip): String? =
        when {
            trip.acceptsCash == null && trip.acceptsQr == null ->
                trip.acceptedPaymentsLabel?.takeIf { it.isNotBlank() }
            trip.cash && trip.qr -> getString(R.string.trip_pay_label_both)
            trip.cash -> getString(R.string.trip_pay_label_cash)
            trip.qr -> getString(R.string.trip_pay_label_qr)
            else -> null
        }

    private fun routeText(trip: Trip?): String =
        getString(R.string.trip_route, placeLabel(trip?.fromCity), placeLabel(trip?.toCity))

    /**
     * A blank name becomes a dash. A name Places cannot find is shown raw instead of dropped.
     */
    private fun placeLabel(name: String?): String {
        val raw = name ?: ""
        if (raw.isBlank()) return "—"
        return Places.findByName(this, raw)?.let { Places.label(it) } ?: raw
    }

    // ---- booking (passenger) ----

    private fun startBooking(trip: Trip) {
        // The trip is fetched again before the dialog opens so seats and bookability are current.
        // A 401 prompts login. A network failure or a missing body falls back to the list's copy.
        // CancellationException is rethrown so the generic catch does not swallow coroutine
        // cancellation.
        if (!Session.isLoggedIn()) {
            askLogin()
            return
        }
        if (busy) return
        busy = true
        lifecycleScope.launch {
            var fresh: Trip? = null
            try {
                val response = api.trip(trip.id)
                if (response.code() == 401) {
                    busy = false
                    askLogin()
                    return@launch
                }
                fresh = response.body()?.trip
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
            }
            busy = false

            val chosen = fresh ?: trip
            // If the fresh data says the trip is no longer bookable, the user is told and the
            // search results are refreshed, but only while the search tab is active.
            if (!chosen.isBookable) {
                Ui.toast(this@TripsActivity, getString(R.string.trip_not_bookable))
                if (tab == TAB_SEARCH) loadSearch()
                return@launch
            }
            showBookDialog(chosen)
        }
    }

    private fun askLogin() {
        AlertDialog.Builder(this)
            .setMessage(R.string.trip_login_required)
            .setPositiveButton(R.string.trip_login) { _, _ -> openLogin() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun showBookDialog(trip: Trip) {
        val dv = TripDialogBookBinding.inflate(layoutInflater)
        val currency = trip.currency ?: ""
        // At least 1, so the stepper still works when the reported seatsLeft is 0.
        val maxSeats = trip.seatsLeft.coerceAtLeast(1)
        var seats = 1

        dv.dlgRoute.text = routeText(trip)

        var info = getString(R.string.trip_depart_at, formatDateTime(trip.departTime))
        info += "\n" + if (trip.isPrivate) {
            getString(R.string.trip_price_whole, Ui.money(trip.pricePrivate, currency))
        } else {
            getString(R.string.trip_price_per_seat, Ui.money(trip.pricePerSeat, currency))
        }
        dv.dlgInfo.text = info

        dv.dlgSeatsBox.visibility = if (trip.isPrivate) View.GONE else View.VISIBLE
        dv.dlgSeatsMax.text = getString(R.string.trip_seats_max, maxSeats)

        // Cash is shown when the trip accepts it or does not accept QR, so a trip reporting
        // neither still offers cash. The pre-checked option is cash whenever it is visible,
        // otherwise QR.
        val showCash = trip.cash || !trip.qr
        dv.dlgPayCash.visibility = if (showCash) View.VISIBLE else View.GONE
        dv.dlgPayQr.visibility = if (trip.qr) View.VISIBLE else View.GONE
        dv.dlgPayGroup.check(if (showCash) dv.dlgPayCash.id else dv.dlgPayQr.id)

        val policy = trip.cancelPolicy ?: ""
        dv.dlgPolicy.text = policy
        dv.dlgPolicy.visibility = if (policy.isNotBlank()) View.VISIBLE else View.GONE

        // Recomputes totals after each stepper change. For example, pricePerSeat 1500 and 3 seats
        // give a total of 4500, and a deposit of 200 gives 600. Private trips use pricePrivate and
        // count the deposit once, whatever the stepper shows. A deposit of 0 or less shows a dash.
        fun refresh() {
            dv.dlgSeats.text = seats.toString()
            dv.dlgSeatsMinus.isEnabled = seats > 1
            dv.dlgSeatsPlus.isEnabled = seats < maxSeats
            val bookingSeats = if (trip.isPrivate) 1 else seats
            val total = if (trip.isPrivate) trip.pricePrivate else seats * trip.pricePerSeat
            dv.dlgTotal.text = getString(R.string.trip_total_at, Ui.money(total, currency))
            dv.dlgDeposit.text =
                if (trip.deposit > 0) Ui.money(trip.deposit * bookingSeats, currency) else "—"
        }

        dv.dlgSeatsMinus.setOnClickListener {
            if (seats > 1) {
                seats--
                refresh()
            }
        }
        dv.dlgSeatsPlus.setOnClickListener {
            if (seats < maxSeats) {
                seats++
                refresh()
            }
        }
        refresh()

        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.trip_book_title)
            .setView(dv.root)
            .setPositiveButton(R.string.trip_book_now, null)
            .setNegativeButton(R.string.cancel, null)
            .create()

        // The positive button's listener is replaced once the dialog is shown, so a tap no longer
        // auto-dismisses. The dialog stays open on failure and closes only in submitBooking.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // Any state other than QR checked is sent as "cash". Private trips always book 1
                // seat.
                val method = if (dv.dlgPayGroup.checkedRadioButtonId == dv.dlgPayQr.id) "qr" else "cash"
                val bookingSeats = if (trip.isPrivate) 1 else seats
                submitBooking(trip, bookingSeats, method, dv.dlgNotes.text.toString().trim(), dialog)
            }
        }
        dialog.show()
    }

    private fun submitBooking(trip: Trip, seats: Int, method: String, notes: String, dialog: AlertDialog) {
        if (busy) return
        busy = true
        // The button is disabled and relabelled during the request. The finally block restores it
        // only if the dialog is still open, that is, after a failure.
        val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        button.isEnabled = false
        button.setText(R.string.trip_loading)
        lifecycleScope.launch {
            try {
                val response = api.book(
                    trip.id,
                    mapOf("seats" to seats, "payment_method" to method, "notes" to notes)
                )
                val body = response.body()
                when {
                    response.isSuccessful && body != null && body.success -> {
                        dialog.dismiss()
                        Ui.buzz(this@TripsActivity)
                        // The dialog is dismissed before the result dialog opens, so the two never
                        // stack.
                        showBooked(body.booking, body.message)
                    }
                    response.code() == 401 -> {
                        dialog.dismiss()
                        askLogin()
                    }
                    else -> Ui.toast(this@TripsActivity, errorOf(response, R.string.trip_err_book))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                Ui.toast(this@TripsActivity, getString(R.string.error_network))
            } finally {
                busy = false
                if (dialog.isShowing) {
                    button.isEnabled = true
                    button.setText(R.string.trip_book_now)
                }
            }
        }
    }

    /**
     * Builds the body from deposit and remaining amounts plus any reservation deadline. With no
     * booking the body falls back to the generic "done" text, and a blank server message falls
     * back to it for the title.
     */
    private fun showBooked(booking: TripBooking?, message: String?) {
        val lines = mutableListOf<String>()
        if (booking != null) {
            val currency = booking.currency ?: ""
            lines += getString(
                R.string.trip_booking_amounts,
                Ui.money(booking.depositAmount, currency),
                Ui.money(booking.remainingAmount, currency)
            )
            reservedText(booking)?.let { lines += it }
        }
        val title = message?.takeIf { it.isNotBlank() } ?: getString(R.string.trip_booking_done)
        val body = lines.joinToString("\n\n").ifBlank { getString(R.string.trip_booking_done) }
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(body)
            .setPositiveButton(R.string.trip_my_bookings) { _, _ -> selectTab(TAB_BOOKINGS) }
            .setNegativeButton(R.string.close) { _, _ ->
                if (tab == TAB_SEARCH) loadSearch()
            }
            .show()
    }

    // ---- my bookings (passenger) ----

    private fun loadBookings() {
        // When logged out, no request is sent. doneLoading stops any pull-to-refresh spinner
        // before the login prompt replaces the list.
        if (!Session.isLoggedIn()) {
            doneLoading()
            clearList()
            showLoginState()
            return
        }
        showLoading()
        launchLoad {
            val response = api.myBookings()
            doneLoading()
            val body = response.body()
            // 401 is checked before the generic failure path, so an expired session shows the
            // login prompt instead of a retry box.
            if (response.code() == 401) {
                showLoginState()
                return@launchLoad
            }
            if (!response.isSuccessful || body == null || !body.success) {
                showRetry(errorOf(response, R.string.trip_err_load))
                return@launchLoad
            }
            val bookings = body.bookings.orEmpty()
            showTitle(getString(R.string.trip_my_bookings))
            // The empty state offers a shortcut to the search tab.
            if (bookings.isEmpty()) {
                showState(
                    getString(R.string.trip_no_bookings),
                    getString(R.string.trip_tab_search)
                ) { selectTab(TAB_SEARCH) }
                return@launchLoad
            }
            bookings.forEach { b -> binding.tripsList.addView(bookingCard(b, forDriver = false, binding.tripsList)) }
        }
    }

    /**
     * parent only supplies layout params, since the view is not attached here. The driver view
     * shows the passenger and phone instead of the route and hides the departure line.
     */
    private fun bookingCard(b: TripBooking, forDriver: Boolean, parent: ViewGroup): View {
        val v = TripItemBookingBinding.inflate(layoutInflater, parent, false)
        val currency = b.currency ?: ""
        val status = b.status ?: ""

        if (forDriver) {
            val name = b.customerName?.takeIf { it.isNotBlank() } ?: "—"
            val phone = b.customerPhone ?: ""
            v.bookRoute.text = if (phone.isNotBlank()) {
                getString(R.string.trip_passenger, name, phone)
            } else name
            v.bookDepart.visibility = View.GONE
        } else {
            v.bookRoute.text = routeText(b.trip)
            showText(
                v.bookDepart,
                b.trip?.let { getString(R.string.trip_depart_at, formatDateTime(it.departTime)) }
            )
        }

        v.bookStatus.text = bookingStatus(b)
        // Confirmed and completed are green, cancelled and no-show are red, and every other
        // status, pending included, is amber.
        pill(
            v.bookStatus, when (status) {
                "confirmed", "completed" -> PillStyle.GREEN
                "cancelled", "no_show" -> PillStyle.RED
                else -> PillStyle.AMBER
            }
        )

        v.bookSeats.text = getString(R.string.trip_seats_n, b.seats) +
            " • " + getString(R.string.trip_total_at, Ui.money(b.totalPrice, currency))

        // Cases are checked in order: a paid deposit, then an unpaid deposit, then a fully paid
        // booking, else pay cash on the trip. A deposit of 0 skips straight to the paid check.
        v.bookDeposit.text = when {
            b.depositAmount > 0 && b.depositPaid ->
                getString(R.string.trip_deposit_paid, Ui.money(b.depositAmount, currency))
            b.depositAmount > 0 ->
                getString(R.string.trip_deposit_due, Ui.money(b.depositAmount, currency))
            b.isPaid -> getString(R.string.trip_paid)
            else -> getString(R.string.trip_pay_cash_on)
        }

        // Shown only when something remains to pay. Method "qr" picks the QR wording and any other
        // value reads as cash.
        showText(
            v.bookRemaining,
            if (b.remainingAmount > 0) {
                getString(
                    R.string.trip_remaining_at,
                    Ui.money(b.remainingAmount, currency),
                    getString(
                        if (b.remainingMethod == "qr") R.string.trip_method_qr else R.string.trip_method_cash
                    )
                )
            } else null
        )

        showText(v.bookReserved, reservedText(b))

        // Cancelled, completed and no_show are terminal. Drivers get a dial button while a booking
        // is active and a phone is known. Passengers get a cancel button while it is active. With
        // neither, the whole action row is hidden.
        var hasActions = true
        when {
            forDriver -> {
                val phone = b.customerPhone ?: ""
                if (phone.isNotBlank() && status !in setOf("cancelled", "completed", "no_show")) {
                    v.bookCall.visibility = View.VISIBLE
                    v.bookCall.setOnClickListener {
                        try {
                            // ACTION_DIAL opens the dialer with the number filled in without
                            // placing the call. If no app handles it, the exception is turned into
                            // a toast.
                            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
                        } catch (_: Exception) {
                            Ui.toast(this, getString(R.string.error_generic))
                        }
                    }
                } else hasActions = false
            }
            status !in setOf("cancelled", "completed", "no_show") -> {
                v.bookCancel.visibility = View.VISIBLE
                v.bookCancel.setOnClickListener { confirmCancelBooking(b) }
            }
            else -> hasActions = false
        }
        v.bookActions.visibility = if (hasActions) View.VISIBLE else View.GONE
        return v.root
    }

    /**
     * A pending booking whose deposit is already paid reads as awaiting confirmation. Unknown
     * statuses use the server's label, then the raw status, then an empty string.
     */
    private fun bookingStatus(b: TripBooking): String = when (b.status) {
        "pending" -> getString(
            if (b.depositPaid) R.string.trip_st_awaiting_confirm else R.string.trip_st_pending
        )
        "confirmed" -> getString(R.string.trip_st_confirmed)
        "completed" -> getString(R.string.trip_st_completed)
        "cancelled" -> getString(R.string.trip_st_cancelled)
        "no_show" -> getString(R.string.trip_st_no_show)
        else -> b.statusLabel?.takeIf { it.isNotBlank() } ?: (b.status ?: "")
    }

    /**
     * Times are epoch seconds. The deadline shows only for a pending booking with an unpaid
     * deposit and a deadline still in the future, so a reservedUntil of 0 never shows.
     */
    private fun reservedText(b: TripBooking): String? {
        val until = b.reservedUntil
        val now = System.currentTimeMillis() / 1000
        return if (b.status == "pending" && !b.depositPaid && until > now) {
            getString(R.string.trip_reserved_until, formatDateTime(until))
        } else null
    }

    private fun confirmCancelBooking(b: TripBooking) {
        AlertDialog.Builder(this)
            .setTitle(R.string.trip_cancel_booking)
            .setMessage(R.string.trip_cancel_booking_q)
            .setPositiveButton(R.string.trip_cancel_booking) { _, _ -> cancelBooking(b) }
            .setNegativeButton(R.string.trip_keep, null)
            .show()
    }

    /**
     * The bookings list is reloaded after every attempt, success or failure, but only if that tab
     * is still visible. This runs after finally, so busy is already cleared.
     */
    private fun cancelBooking(b: TripBooking) {
        if (busy) return
        busy = true
        lifecycleScope.launch {
            try {
                val response = api.cancelBooking(b.id)
                val body = response.body()
                when {
                    response.isSuccessful && body != null && body.success ->
                        Ui.toast(
                            this@TripsActivity,
                            body.message?.takeIf { it.isNotBlank() }
                                ?: getString(R.string.trip_booking_cancelled)
                        )
                    response.code() == 401 -> askLogin()
                    else -> Ui.toast(this@TripsActivity, errorOf(response, R.string.trip_err_cancel))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                Ui.toast(this@TripsActivity, getString(R.string.error_network))
            } finally {
                busy = false
            }
            if (tab == TAB_BOOKINGS) loadBookings()
        }
    }

    // ---- publish (driver) ----

    private fun setupPublish() {
        val pub = binding.panelPublish

        // The entry order here must match PAY_KEYS: default, both, cash, qr.
        pub.pubPayments.adapter = spinnerAdapter(
            listOf(
                getString(R.string.trip_pay_default),
                getString(R.string.trip_pay_label_both),
                getString(R.string.trip_pay_label_cash),
                getString(R.string.trip_pay_label_qr)
            )
        )
        pub.pubSeats.adapter = spinnerAdapter((1..8).map { it.toString() })
        // Position 3 makes 4 seats the default.
        pub.pubSeats.setSelection(3)

        pub.pubFrom.setOnClickListener {
            PlacePicker.show(this, getString(R.string.trip_from)) { place ->
                pubFrom = place.name
                pub.pubFrom.text = Places.label(place)
            }
        }
        pub.pubTo.setOnClickListener {
            PlacePicker.show(this, getString(R.string.trip_to)) { place ->
                pubTo = place.name
                pub.pubTo.text = Places.label(place)
            }
        }
        pub.pubDate.setOnClickListener {
            // The picker opens on the previously chosen day or today. clear() before set leaves
            // the stored day at midnight with no leftover time fields, so publish can add hour and
            // minute cleanly.
            val seed = pubDay ?: Calendar.getInstance()
            val dialog = DatePickerDialog(
                this,
                { _, y, m, d ->
                    val day = Calendar.getInstance()
                    day.clear()
                    day.set(y, m, d)
                    pubDay = day
                    pub.pubDate.text = formatDay(day.time)
                },
                seed.get(Calendar.YEAR),
                seed.get(Calendar.MONTH),
                seed.get(Calendar.DAY_OF_MONTH)
            )
            dialog.datePicker.minDate = startOfToday()
            dialog.show()
        }
        pub.pubTime.setOnClickListener {
            val now = Calendar.getInstance()
            // With no time chosen yet, the picker starts at the current hour and minute 0.
            // Otherwise it reopens on the last choice.
            val hour = if (pubHour < 0) now.get(Calendar.HOUR_OF_DAY) else pubHour
            val minute = if (pubHour < 0) 0 else pubMinute
            TimePickerDialog(
                this,
                { _, h, m ->
                    pubHour = h
                    pubMinute = m
                    pub.pubTime.text = formatTime(h, m)
                },
                hour,
                minute,
                DateFormat.is24HourFormat(this)
            ).show()
        }

        pub.pubTypeShared.setOnClickListener { setPubType(whole = false) }
        pub.pubTypePrivate.setOnClickListener { setPubType(whole = true) }
        // The form starts in shared mode with the per-seat price field visible.
        setPubType(whole = false)

        pub.pubButton.setOnClickListener { publish() }
    }

    /**
     * Only visibility and selection change here. Both price fields keep their text, and publish
     * sends both values.
     */
    private fun setPubType(whole: Boolean) {
        val pub = binding.panelPublish
        pubPrivate = whole
        pub.pubTypeShared.isSelected = !whole
        pub.pubTypePrivate.isSelected = whole
        pub.pubPriceSeatBox.visibility = if (whole) View.GONE else View.VISIBLE
        pub.pubPricePrivateBox.visibility = if (whole) View.VISIBLE else View.GONE
    }

    private fun publish() {
        if (busy) return
        val pub = binding.panelPublish

        // Checks run in order: both places, then date and time, then the price for the chosen
        // type. Each failure toasts and returns before busy is set, so a failed check never locks
        // the screen.
        if (pubFrom.isBlank() || pubTo.isBlank()) {
            Ui.toast(this, getString(R.string.trip_need_places))
            return
        }
        val day = pubDay
        if (day == null || pubHour < 0) {
            Ui.toast(this, getString(R.string.trip_need_time))
            return
        }
        // The day is cloned so the stored pubDay stays at midnight. For example, a chosen day with
        // pubHour 14 and pubMinute 30 becomes 14:30:00.000 local time.
        val departure = (day.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, pubHour)
            set(Calendar.MINUTE, pubMinute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val priceSeat = number(pub.pubPriceSeat.text.toString())
        val priceWhole = number(pub.pubPricePrivate.text.toString())
        // Only the price matching the trip type must be positive. The focus moves to that field so
        // the user can correct it.
        if (if (pubPrivate) priceWhole <= 0 else priceSeat <= 0) {
            Ui.toast(this, getString(R.string.trip_need_price))
            (if (pubPrivate) pub.pubPricePrivate else pub.pubPriceSeat).requestFocus()
            return
        }

        val pay = PAY_KEYS.getOrNull(pub.pubPayments.selectedItemPosition) ?: ""
        // depart_time is sent in epoch seconds and booleans as "1" or "0". Seats are spinner
        // position plus one, clamped to 1..8. Payment position 0 sends "" for the default.
        val payload: Map<String, Any> = mapOf(
            "from_city" to pubFrom,
            "to_city" to pubTo,
            "depart_time" to departure.timeInMillis / 1000,
            "is_private" to flag(pubPrivate),
            "seats_total" to (pub.pubSeats.selectedItemPosition + 1).coerceIn(1, MAX_SEATS),
            "price_per_seat" to priceSeat,
            "price_private" to priceWhole,
            "meeting_point" to pub.pubMeeting.text.toString().trim(),
            "luggage_allowed" to flag(pub.pubLuggage.isChecked),
            "smoking_allowed" to flag(pub.pubSmoking.isChecked),
            "women_only" to flag(pub.pubWomen.isChecked),
            "notes" to pub.pubNotes.text.toString().trim(),
            "accepted_payments" to pay
        )

        busy = true
        pub.pubButton.isEnabled = false
        pub.pubButton.setText(R.string.trip_loading)
        lifecycleScope.launch {
            try {
                val response = api.publish(payload)
                val body = response.body()
                when {
                    response.isSuccessful && body != null && body.success -> {
                        Ui.buzz(this@TripsActivity)
                        Ui.toast(
                            this@TripsActivity,
                            body.message?.takeIf { it.isNotBlank() }
                                ?: getString(R.string.trip_published)
                        )
                        // On success the form is reset and busy is cleared before switching to the
                        // driver's trips, which then load through selectTab. The finally block
                        // restores the button in every outcome.
                        resetPublishForm()
                        busy = false
                        selectTab(TAB_MINE)
                    }
                    response.code() == 401 -> askLogin()
                    else -> Ui.toast(this@TripsActivity, errorOf(response, R.string.trip_err_publish))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                Ui.toast(this@TripsActivity, getString(R.string.error_network))
            } finally {
                busy = false
                pub.pubButton.isEnabled = true
                pub.pubButton.setText(R.string.trip_publish_btn)
            }
        }
    }

    /**
     * Places, trip type, seat count, payment choice and checkboxes are kept. Only the time, prices
     * and free text are cleared.
     */
    private fun resetPublishForm() {
        val pub = binding.panelPublish
        pubDay = null
        pubHour = -1
        pubMinute = 0
        pub.pubDate.text = ""
        pub.pubTime.text = ""
        pub.pubPriceSeat.setText("")
        pub.pubPricePrivate.setText("")
        pub.pubMeeting.setText("")
        pub.pubNotes.setText("")
    }

    /**
     * Boolean fields in the publish payload are sent as "1" or "0" strings.
     */
    private fun flag(on: Boolean): String = if (on) "1" else "0"

    /**
     * After Places.normalize, everything except digits and dots is dropped. For example,
     * normalized text "1,500.5" becomes 1500.5. Text with two dots, such as "1.2.3", or with no
     * digits fails to parse and becomes 0.0, which publish rejects as missing.
     */
    private fun number(raw: String): Double =
        Places.normalize(raw).filter { it.isDigit() || it == '.' }.toDoubleOrNull() ?: 0.0

    // ---- my trips (driver) ----

    private fun loadMine() {
        // A user who is no longer a driver is redirected. selectTab then loads search instead.
        if (!isDriver) {
            selectTab(TAB_SEARCH)
            return
        }
        showLoading()
        launchLoad {
            val response = api.driverTrips()
            doneLoading()
            val body = response.body()
            if (response.code() == 401) {
                showLoginState()
                return@launchLoad
            }
            if (!response.isSuccessful || body == null || !body.success) {
                showRetry(errorOf(response, R.string.trip_err_load))
                return@launchLoad
            }
            val trips = body.trips.orEmpty()
            showTitle(getString(R.string.trip_mine_title))
            if (trips.isEmpty()) {
                showState(
                    getString(R.string.trip_mine_empty),
                    getString(R.string.trip_tab_publish)
                ) { selectTab(TAB_PUBLISH) }
                return@launchLoad
            }
            // Cards are built with mine = true, so each carries its status pill, its bookings list
            // and, where allowed, a cancel button.
            trips.forEach { trip -> binding.tripsList.addView(tripCard(trip, mine = true)) }
        }
    }

    private fun bindMineExtras(v: TripItemBinding, trip: Trip) {
        val status = trip.status ?: ""
        val now = System.currentTimeMillis() / 1000

        // An "open" trip whose departure has passed reads as departed. The 1..now range keeps a
        // departTime of 0 from counting as past. Unknown statuses show raw.
        v.tripStatus.text = when (status) {
            "full" -> getString(R.string.trip_tst_full)
            "completed" -> getString(R.string.trip_tst_completed)
            "cancelled" -> getString(R.string.trip_tst_cancelled)
            "open" -> when {
                trip.departTime in 1..now -> getString(R.string.trip_tst_departed)
                else -> getString(R.string.trip_tst_open)
            }
            else -> status
        }
        pill(
            v.tripStatus, when (status) {
                "open" -> PillStyle.GREEN
                "cancelled" -> PillStyle.RED
                else -> PillStyle.AMBER
            }
        )
        // The pill is hidden when its text is blank, for example when the status is empty.
        v.tripStatus.visibility = if (v.tripStatus.text.isNullOrBlank()) View.GONE else View.VISIBLE

        // Each passenger booking is rendered with the driver variant of bookingCard inside this
        // card's own list.
        val riders = trip.bookings.orEmpty()
        v.tripBookingsBox.visibility = View.VISIBLE
        v.tripBookingsTitle.text = if (riders.isEmpty()) {
            getString(R.string.trip_no_trip_bookings)
        } else {
            getString(R.string.trip_bookings_n, riders.size)
        }
        riders.forEach { b -> v.tripBookingsList.addView(bookingCard(b, forDriver = true, v.tripBookingsList)) }

        // Cancel is offered only for trips that are not cancelled or completed and have not yet
        // departed. Times are compared in epoch seconds.
        val active = status != "cancelled" && status != "completed"
        v.tripCancelButton.visibility = if (active && trip.departTime > now) View.VISIBLE else View.GONE
        v.tripCancelButton.setOnClickListener { confirmCancelTrip(trip) }
    }

    private fun confirmCancelTrip(trip: Trip) {
        AlertDialog.Builder(this)
            .setTitle(R.string.trip_cancel_trip)
            .setMessage(R.string.trip_cancel_trip_q)
            .setPositiveButton(R.string.trip_cancel_trip) { _, _ -> cancelTrip(trip) }
            .setNegativeButton(R.string.trip_keep, null)
            .show()
    }

    /**
     * As with cancelBooking, the driver's trips are reloaded after any outcome while that tab is
     * shown, so the card reflects the server state.
     */
    private fun cancelTrip(trip: Trip) {
        if (busy) return
        busy = true
        lifecycleScope.launch {
            try {
                val response = api.cancelTrip(trip.id)
                val body = response.body()
                when {
                    response.isSuccessful && body != null && body.success ->
                        Ui.toast(
                            this@TripsActivity,
                            body.message?.takeIf { it.isNotBlank() }
                                ?: getString(R.string.trip_trip_cancelled)
                        )
                    response.code() == 401 -> askLogin()
                    else -> Ui.toast(this@TripsActivity, errorOf(response, R.string.trip_err_cancel))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                Ui.toast(this@TripsActivity, getString(R.string.error_network))
            } finally {
                busy = false
            }
            if (tab == TAB_MINE) loadMine()
        }
    }

    // ---- helpers ----

    private enum class PillStyle { GREEN, AMBER, RED }

    /**
     * Each style pairs a background drawable with a text colour, so a pill's colour and outline
     * always change together.
     */
    private fun pill(view: TextView, style: PillStyle) {
        val (background, color) = when (style) {
            PillStyle.GREEN -> R.drawable.bg_pill_green to R.color.ok
            PillStyle.AMBER -> R.drawable.bg_pill_amber to R.color.amber_deep
            PillStyle.RED -> R.drawable.bg_pill_red to R.color.danger
        }
        view.setBackgroundResource(background)
        view.setTextColor(ContextCompat.getColor(this, color))
    }

    /**
     * Null or blank text hides the view instead of leaving an empty gap. Any other text is set and
     * the view is shown.
     */
    private fun showText(view: TextView, text: String?) {
        if (text.isNullOrBlank()) {
            view.visibility = View.GONE
        } else {
            view.text = text
            view.visibility = View.VISIBLE
        }
    }

    private fun spinnerAdapter(items: List<String>): ArrayAdapter<String> {
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, items)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        return adapter
    }

    /**
     * The nu-latn Unicode extension keeps Latin digits while names of days and months follow the
     * language from Lang.current().
     */
    private fun locale(): Locale = Locale.forLanguageTag("${Lang.current()}-u-nu-latn")

    /**
     * Takes epoch seconds and multiplies by 1000 for Date. Zero or negative values show a dash.
     */
    private fun formatDateTime(seconds: Long): String {
        if (seconds <= 0) return "—"
        return SimpleDateFormat("EEE d MMM yyyy • HH:mm", locale()).format(Date(seconds * 1000))
    }

    private fun formatDay(date: Date): String =
        SimpleDateFormat("EEE d MMM yyyy", locale()).format(date)

    /**
     * Today's date only carries the hour and minute; the pattern prints just HH:mm with locale
     * digits.
     */
    private fun formatTime(hour: Int, minute: Int): String {
        val cal = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, hour)
        cal.set(Calendar.MINUTE, minute)
        return SimpleDateFormat("HH:mm", locale()).format(cal.time)
    }

    /**
     * Parses the stored search date back for seeding the picker. An unparsable value gives null,
     * and the picker then opens on today.
     */
    private fun parseDay(value: String): Date? = try {
        SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value)
    } catch (_: Exception) {
        null
    }

    /**
     * Local midnight today in milliseconds, used as minDate for both date pickers.
     */
    private fun startOfToday(): Long {
        val now = Calendar.getInstance()
        now.set(Calendar.HOUR_OF_DAY, 0)
        now.set(Calendar.MINUTE, 0)
        now.set(Calendar.SECOND, 0)
        now.set(Calendar.MILLISECOND, 0)
        return now.timeInMillis
    }
}
