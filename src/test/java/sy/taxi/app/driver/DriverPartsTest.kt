/*
 * Tests DueCards and RequestAdapter on views built inside a plain AppCompatActivity, with no
 * server involved. DueCards adds one card to the LinearLayout box for each unpaid invoice, or one
 * card from nextDue when there is none. The tests then read each card's countdown text, its colour
 * and whether the pay button is shown. resume() and pause() start and stop a countdown that runs
 * on the main looper, so idleFor on that looper moves it forward. RequestAdapter is bound by hand:
 * rows are created and bound directly, without a layout pass.
 */
package sy.taxi.app.driver

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sy.taxi.app.R
import sy.taxi.app.data.Fees
import sy.taxi.app.data.Invoice
import sy.taxi.app.data.model.NextDue
import sy.taxi.app.ui.DueCards
import sy.taxi.app.ui.RequestAdapter
import sy.taxi.app.data.Ride
import sy.taxi.app.data.Offer

/** DueCards: urgency levels by the time left, the local countdown, reported and next-due cards; the request row's fee. */
@RunWith(RobolectricTestRunner::class)
class DriverPartsTest {
    /**
     * Kotlin runs initializers in the order they are written, so Lang is set up before the
     * activity and the DueCards below are built.
     */
    init { sy.taxi.app.util.Lang.init(org.robolectric.RuntimeEnvironment.getApplication()) }
    private val a = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val box = LinearLayout(a)
    /**
     * showPay is true, so open cards show their pay button; both callbacks do nothing because no
     * test taps them.
     */
    private val cards = DueCards(a, box, showPay = true, onTap = {}, onPay = {})

    private fun card(i: Int) = box.getChildAt(i)!!
    private fun countdown(i: Int) = card(i).findViewById<TextView>(R.id.f49DueCountdown)!!
    private fun color(res: Int) = ContextCompat.getColor(a, res)

    @Test fun urgencyFollowsTheTimeLeftAndTheCountdownRunsLocally() {
        cards.bind(Fees(currency = "SYP", serverTime = 1_000, activeInvoices = listOf(
            Invoice(id = 1, invoiceNo = "INV-1", status = "open", amount = 900.0, secondsLeft = 3 * 86_400L),
            Invoice(id = 2, invoiceNo = "INV-2", status = "open", amount = 900.0, secondsLeft = 40 * 3_600L),
            Invoice(id = 3, invoiceNo = "INV-3", status = "open", amount = 900.0, secondsLeft = 90L),
        )))
        // 3 × 86 400 s is exactly 3 days, shown as "3d 0h", and at 48 hours or more it uses the ok
        // colour.
        assertEquals("3d 0h left before the lock", countdown(0).text.toString())
        assertEquals(color(R.color.ok), countdown(0).currentTextColor)
        // 40 × 3 600 s is 144 000 s, which is 1 day and 16 hours.
        assertEquals("1d 16h left before the lock", countdown(1).text.toString())
        assertEquals(color(R.color.amber_deep), countdown(1).currentTextColor)        // soon (< 48 h)
        // 90 s is shown in minutes and seconds once less than an hour is left.
        assertEquals("1m 30s left before the lock", countdown(2).text.toString())
        assertEquals(color(R.color.amber_deep), countdown(2).currentTextColor)        // today (< 24 h)

        cards.resume()
        // 30 s of looper time takes the third card from 90 s to 60 s, so the countdown ticks on
        // the device without a new bind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals("1m 0s left before the lock", countdown(2).text.toString())
        // Another 61 s takes it to −1 s. Past zero, the card switches to the overdue text and the
        // danger colour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(a.getString(R.string.f49_overdue_will_lock), countdown(2).text.toString())
        assertEquals(color(R.color.danger), countdown(2).currentTextColor)
        cards.pause()
    }

    @Test fun reportedAndNextDueCards() {
        // A reported invoice shows the reported text and hides its pay button, even though
        // secondsLeft is negative and the account is locked.
        cards.bind(Fees(currency = "SYP", locked = true, activeInvoices = listOf(Invoice(id = 4, status = "reported", amount = 500.0, secondsLeft = -5))))
        assertEquals(a.getString(R.string.f49_due_reported), countdown(0).text.toString())
        assertEquals(View.GONE, card(0).findViewById<View>(R.id.f49DuePay)!!.visibility)

        // no unpaid invoice: one open card from next_due, payable, its level from the server
        cards.bind(Fees(currency = "SYP", activeInvoices = emptyList(), nextDue = NextDue(id = 5, invoiceNo = "INV-5", amount = 700.0, dueLevel = "soon")))
        // nextDue adds exactly one card when activeInvoices is empty.
        assertEquals(1, box.childCount)
        assertEquals(View.VISIBLE, card(0).findViewById<View>(R.id.f49DuePay)!!.visibility)
        assertEquals(color(R.color.amber_deep), countdown(0).currentTextColor)
        // Here the level comes from dueLevel and not from a countdown: "soon" gives the amber
        // colour and the due-today text.
        assertEquals(a.getString(R.string.fees_due_today), countdown(0).text.toString())
    }

    @Test fun theRequestRowShowsTheRoundedFeeAndMyOpenOffer() {
        val adapter = RequestAdapter({}, {}, {})
        // The fee on each row is this percentage of the ride's price, rounded to a whole amount.
        adapter.commissionPercent = 7.5
        adapter.submit(listOf(
            Ride(id = 1, currency = "SYP", fare = 12_500.0, openOffers = 3,
                myOffer = Offer(id = 9, price = 12_000.0, status = "offered")),
            Ride(id = 2, currency = "SYP", fare = 4_000.0, priceUnit = "seat", seatsNeeded = 3, totalPrice = 12_100.0),
        ))
        // A parent with a layout manager, so onCreateViewHolder can inflate a row against it.
        val parent = androidx.recyclerview.widget.RecyclerView(a).apply { layoutManager = androidx.recyclerview.widget.LinearLayoutManager(a) }
        // Creates and binds a new holder for row i each time, so a row can be read without laying
        // out the list.
        fun row(i: Int) = adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, i) }.binding
        val first = row(0)
        assertEquals("Platform fee: 938 SYP", first.feeText.text.toString())      // 12 500 × 7.5 % = 937.5
        assertEquals(View.VISIBLE, first.myOfferText.visibility)
        assertEquals(a.getString(R.string.drv_edit_my_offer), first.offerButton.text.toString())
        // openOffers is 3 and one of them is this driver's own offer, so the row counts 2 others.
        assertEquals(true, first.routeText.text.contains("2 other offers"))
        val perSeat = row(1)
        assertEquals("Platform fee: 908 SYP", perSeat.feeText.text.toString())    // on the total 12 100 × 7.5 % = 907.5
        // A per-seat ride shows the unit fare times the seats, while its fee is taken from
        // totalPrice.
        assertEquals("4,000 SYP × 3", perSeat.fareText.text.toString())
    }
}
