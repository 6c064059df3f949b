/*
 * Robolectric tests that drive TripsActivity through its real views while StubRule supplies a
 * local server, then check both the screen and that server's state through tripsOf(stub.server).
 * Setup data such as accounts, trips and a rider's booking is made directly through TripApi. User
 * steps go through the dialogs that PlacePicker, the date and time pickers and the alerts open.
 * Loading is asynchronous, so each step waits with stub.waitUntil for the view or the server state
 * it needs before asserting. Session.token and Session.baseUrl are process-wide and shared with
 * the activity, so which account a request acts as depends on the last act or loginAs call before
 * it.
 */
package sy.taxi.app.trips

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.net.ServerSocket
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sy.taxi.app.R
import sy.taxi.app.StubRule
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Places
import sy.taxi.app.data.Session
import sy.taxi.app.data.api.TripApi
import sy.taxi.app.databinding.TripItemBinding
import sy.taxi.app.databinding.TripItemBookingBinding
import sy.taxi.app.ui.LoginActivity
import sy.taxi.app.ui.TripsActivity
import sy.taxi.stub.Account
import sy.taxi.stub.tripsOf

/** The trips screen's jobs, driven through its views against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class TripsScreenTest {
    /**
     * JUnit applies this rule around every test; the tests take stub.server, loginAs and waitUntil
     * from it.
     */
    @get:Rule val stub = StubRule()
    private val ctx get() = RuntimeEnvironment.getApplication()
    /**
     * Tomorrow at 10 o'clock local time, with minutes and seconds left as they are now. It serves
     * both as depart_time in seconds (divided by 1000) and as the day picked in the date dialogs.
     */
    private val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 10) }

    /** A city's name as the picker lists it (the server's list once fetched). */
    private fun city(key: String): String {
        // Refreshes on every call and blocks until done; first() throws if the refreshed list has
        // no entry with that key.
        runBlocking { Places.refresh(ctx) }
        return Places.all(ctx).first { it.key == key }.name
    }

    /**
     * Replaces the global token, so every later API call and screen load acts as this account
     * until the next act; null issues no token.
     */
    private fun act(a: Account?) { Session.token = a?.let { stub.server.accounts.issue(it) } ?: "" }

    /** A driver publishes through the app's API (flags as "1"/"0" strings, as the screen sends them). */
    private fun published(driver: Account, private: Boolean): Int {
        act(driver)
        return runBlocking {
            ApiClient.service(TripApi::class.java).publish(mapOf(
                "from_city" to city("damascus"), "to_city" to city("aleppo"), "depart_time" to tomorrow.timeInMillis / 1000,
                "is_private" to if (private) "1" else "0", "seats_total" to 4, "price_per_seat" to 20000.0,
                "price_private" to 70000.0, "accepted_payments" to "both",
            ))
        }.body()!!.trip!!.id
    }

    /**
     * Depth-first, parent before children, and the view itself is included when it matches the
     * type.
     */
    private fun <T : View> View.all(type: Class<T>): List<T> = buildList {
        if (type.isInstance(this@all)) add(type.cast(this@all)!!)
        if (this@all is ViewGroup) for (i in 0 until childCount) addAll(getChildAt(i).all(type))
    }

    /**
     * Throws ClassCastException if the latest dialog is a date or time picker rather than an
     * AlertDialog.
     */
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog
    /** Taps a dialog button; dialogs hand the tap on through the main looper. */
    private fun tap(b: View) { b.performClick(); shadowOf(Looper.getMainLooper()).idle() }
    /**
     * The !! turns a missing id into an immediate failure instead of a null later on.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()
    /**
     * Looks at every TextView in the dialog's window, so text in custom layouts counts as well as
     * the message.
     */
    private fun AlertDialog.shows(text: String) = window!!.decorView.all(TextView::class.java).any { it.text.toString() == text }

    /** Picks a city in PlacePicker's dialog by typing its key. */
    private fun pickPlace(field: View, key: String) {
        // The click opens the picker dialog; typing the key filters its list, and the first row
        // (position 0) is then taken as the match.
        field.performClick()
        val root = latestAlert().window!!.decorView
        root.all(EditText::class.java).first().setText(key)
        root.all(ListView::class.java).first().performItemClick(null, 0, 0)
    }

    private fun pickDay(field: View, day: Calendar) {
        field.performClick()
        val d = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Sets year, month and day only; the positive button then hands the date back to the
        // field's listener.
        d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        tap(d.getButton(DialogInterface.BUTTON_POSITIVE))
    }

    /**
     * The result cards in screen order, taken as the direct children of tripsList.
     */
    private fun cards(a: TripsActivity) = a.v<LinearLayout>(R.id.tripsList).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }
    private fun text(a: TripsActivity, id: Int) = a.v<TextView>(id).text.toString()

    /**
     * The trip by the second driver goes to homs, so a damascus to aleppo search must return only
     * the two trips of the first driver.
     */
    @Test fun riderSearchesBooksSeatsAndTheWholeCarSeesAmountsAndCancels() {
        val driver = stub.server.accounts.create("0944200001", "secret1", "Hadi", "driver")
        val shared = published(driver, private = false)
        val whole = published(driver, private = true)
        stub.server.accounts.create("0944200002", "secret1", "Other", "driver").let { other ->
            act(other)
            runBlocking { ApiClient.service(TripApi::class.java).publish(mapOf("from_city" to city("damascus"), "to_city" to city("homs"),
                "depart_time" to tomorrow.timeInMillis / 1000, "is_private" to "0", "seats_total" to 2, "price_per_seat" to 9000.0)) }
        }
        stub.loginAs("0933200001", name = "Rima")
        val a = Robolectric.buildActivity(TripsActivity::class.java).setup().get()
        pickPlace(a.v<View>(R.id.searchFrom), "damascus")
        pickPlace(a.v<View>(R.id.searchTo), "aleppo")
        pickDay(a.v<View>(R.id.searchDate), tomorrow)
        a.v<View>(R.id.searchButton).performClick()
        // The title carries the result count, so this waits for the search to finish with exactly
        // 2 results.
        stub.waitUntil { text(a, R.id.tripsSectionTitle) == a.getString(R.string.trip_results, 2) }
        assertEquals(2, cards(a).size)

        // مقعدان في الرحلة المشتركة.
        TripItemBinding.bind(cards(a)[0]).tripBookButton.performClick()
        // The booking dialog opens asynchronously, so this waits until the latest dialog holds the
        // seat stepper.
        stub.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dlgSeatsPlus) != null }
        val book = latestAlert()
        // One tap on plus from the default gives 2 seats: the shared trip's 4 seats drop to 2, as
        // checked below.
        book.findViewById<View>(R.id.dlgSeatsPlus)!!.performClick()
        tap(book.getButton(DialogInterface.BUTTON_POSITIVE))
        // The booking result replaces the booking dialog with a new alert; waiting for a different
        // dialog marks that step as done.
        stub.waitUntil { latestAlert() !== book }
        // The server's per-seat deposit times 2 seats. The remainder is 40000 minus that, because
        // 2 seats at 20000 cost 40000.
        val deposit = tripsOf(stub.server).trips[shared]!!.deposit * 2
        assertTrue(latestAlert().message().contains(a.getString(R.string.trip_booking_amounts,
            sy.taxi.app.util.Ui.money(deposit, "SYP"), sy.taxi.app.util.Ui.money(40000.0 - deposit, "SYP"))))
        assertEquals(2, tripsOf(stub.server).trips[shared]!!.seatsLeft)

        // السيارة كاملة في الرحلة الخاصة.
        tap(latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE))
        // Dismissing the amounts alert with the negative button keeps the search results, so both
        // cards are still listed.
        stub.waitUntil { cards(a).size == 2 }
        TripItemBinding.bind(cards(a)[1]).tripBookButton.performClick()
        stub.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dlgSeatsBox) != null }
        val book2 = latestAlert()
        // For a private trip the seat stepper is hidden and the whole car is booked, so seatsLeft
        // falls to 0.
        assertEquals(View.GONE, book2.findViewById<View>(R.id.dlgSeatsBox)!!.visibility)
        tap(book2.getButton(DialogInterface.BUTTON_POSITIVE))
        stub.waitUntil { latestAlert() !== book2 }
        assertEquals(0, tripsOf(stub.server).trips[whole]!!.seatsLeft)

        // حجوزاتي: العربون والباقي، ثم الإلغاء.
        tap(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE))
        // The positive button of the amounts alert switches to the rider's bookings. The wait ends
        // once the second card is a booking card with its actions row, and that card shows the
        // shared trip's booking.
        stub.waitUntil { cards(a).size == 2 && cards(a)[1].findViewById<View>(R.id.bookActions) != null }
        val mine = TripItemBookingBinding.bind(cards(a)[1])
        assertEquals(a.getString(R.string.trip_deposit_due, sy.taxi.app.util.Ui.money(deposit, "SYP")), mine.bookDeposit.text.toString())
        assertEquals(View.VISIBLE, mine.bookRemaining.visibility)
        mine.bookCancel.performClick()
        tap(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE))
        stub.waitUntil { tripsOf(stub.server).bookings.values.any { it.status == "cancelled" } &&
            cards(a).size == 2 && TripItemBookingBinding.bind(cards(a)[1]).bookStatus.text == a.getString(R.string.trip_st_cancelled) }
        // Cancelling returns the 2 booked seats: 2 + 2 = 4.
        assertEquals(4, tripsOf(stub.server).trips[shared]!!.seatsLeft)
    }

    @Test fun driverPublishesSeesPassengersAndCancels() {
        val driver = stub.loginAs("0944200003", name = "Hadi", role = "driver")
        // The intent opens the activity directly on the publish tab.
        val a = Robolectric.buildActivity(TripsActivity::class.java, TripsActivity.intent(ctx, TripsActivity.TAB_PUBLISH)).setup().get()
        pickPlace(a.v<View>(R.id.pubFrom), "homs")
        pickPlace(a.v<View>(R.id.pubTo), "latakia")
        pickDay(a.v<View>(R.id.pubDate), tomorrow)
        a.v<View>(R.id.pubTime).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(9, 30); tap(getButton(DialogInterface.BUTTON_POSITIVE)) }
        // The price is typed in Arabic-Indic digits and the assertion below expects 15000.0, so
        // the screen has to convert those digits before sending.
        a.v<EditText>(R.id.pubPriceSeat).setText("١٥٠٠٠")
        a.v<View>(R.id.pubButton).performClick()
        // After publishing, the screen switches to the driver's own trips, with one card.
        stub.waitUntil { text(a, R.id.tripsSectionTitle) == a.getString(R.string.trip_mine_title) && cards(a).size == 1 }
        val trip = tripsOf(stub.server).trips.values.single()
        assertEquals(15000.0, trip.pricePerSeat, 0.0)
        assertEquals(city("homs"), trip.fromCity)
        // Nothing in the form sets luggage, so this checks the value the screen sends when the
        // field is left alone.
        assertTrue(trip.luggageAllowed)

        val rider = stub.server.accounts.create("0933200002", "secret1", "Nour")
        // The booking is made as the rider, then the token goes back to the driver before the tab
        // click, so the list loads with the driver's bookings view.
        act(rider)
        runBlocking { ApiClient.service(TripApi::class.java).book(trip.id, mapOf("seats" to 1, "payment_method" to "cash", "notes" to "")) }
        act(driver)
        a.v<View>(R.id.tabMine).performClick()
        stub.waitUntil { cards(a).size == 1 && TripItemBinding.bind(cards(a)[0]).tripBookingsList.childCount == 1 }
        val card = TripItemBinding.bind(cards(a)[0])
        assertEquals(a.getString(R.string.trip_bookings_n, 1), card.tripBookingsTitle.text.toString())
        assertEquals(a.getString(R.string.trip_passenger, "Nour", "0933200002"),
            TripItemBookingBinding.bind(card.tripBookingsList.getChildAt(0)).bookRoute.text.toString())

        card.tripCancelButton.performClick()
        tap(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE))
        // trip is the object held in the server's map, so this wait relies on the server changing
        // that same object when the trip is cancelled.
        stub.waitUntil { trip.status == "cancelled" && cards(a).size == 1 &&
            TripItemBinding.bind(cards(a)[0]).tripStatus.text == a.getString(R.string.trip_tst_cancelled) }
        assertEquals(View.GONE, TripItemBinding.bind(cards(a)[0]).tripCancelButton.visibility)
    }

    @Test fun loggedOutUserWhoTriesToBookIsAskedToLogIn() {
        published(stub.server.accounts.create("0944200004", "secret1", "Hadi", "driver"), private = false)
        // published left the driver's token in place, so this clears it to browse logged out.
        act(null)
        val a = Robolectric.buildActivity(TripsActivity::class.java).setup().get()
        stub.waitUntil { cards(a).size == 1 }
        TripItemBinding.bind(cards(a)[0]).tripBookButton.performClick()
        // With no token the book button shows a login prompt instead of the booking dialog.
        assertEquals(a.getString(R.string.trip_login_required), latestAlert().message())
        tap(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE))
        stub.waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // Going to login must not have made any booking on the server.
        assertTrue(tripsOf(stub.server).bookings.isEmpty())
    }

    @Test fun failedLoadShowsRetryAndRetryLoads() {
        val live = Session.baseUrl
        // Binds a free port and closes it straight away, so requests to that port fail to connect
        // and the screen shows its network error.
        val dead = ServerSocket(0).use { it.localPort }
        Session.baseUrl = "http://127.0.0.1:$dead/api/taxi/v1/"
        val a = Robolectric.buildActivity(TripsActivity::class.java).setup().get()
        stub.waitUntil { a.v<View>(R.id.tripsRetry).visibility == View.VISIBLE }
        assertEquals(a.getString(R.string.error_network), text(a, R.id.tripsState))
        assertEquals(View.GONE, a.v<View>(R.id.tripsProgress).visibility)

        // Restores the working address before publishing, so both the publish call and the retry
        // reach the live server.
        Session.baseUrl = live
        published(stub.server.accounts.create("0944200005", "secret1", "Hadi", "driver"), private = false)
        a.v<View>(R.id.tripsRetry).performClick()
        stub.waitUntil { cards(a).size == 1 }
        // Once a load succeeds, the whole error and state box is hidden again.
        assertEquals(View.GONE, a.v<View>(R.id.tripsStateBox).visibility)
    }
}
