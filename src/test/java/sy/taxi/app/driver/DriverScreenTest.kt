/*
 * Drives DriverActivity as a driver account that DriverFixture has completed, with the device's
 * setup flag already set. Riders act only through fx.request and fx.call, which send their own
 * tokens over HTTP, so the screen keeps the driver's session. Each test changes state through the
 * screen or on stub.server, then calls pollNow or waits with stub.waitUntil until the server
 * records or the views agree. Dialogs are always read as the latest one ShadowDialog has seen.
 * Navigation is checked through the next activity the shadow recorded.
 */
package sy.taxi.app.driver

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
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
import sy.taxi.app.ui.DriverActivity
import sy.taxi.app.ui.DriverProfileActivity
import sy.taxi.app.ui.DriverSettingsActivity
import sy.taxi.app.ui.FeesActivity
import sy.taxi.app.ui.RiderActivity
import sy.taxi.app.ui.StatementActivity
import sy.taxi.app.ui.TripsActivity
import sy.taxi.stub.Account
import sy.taxi.stub.driverProfileOf
import sy.taxi.stub.fees
import sy.taxi.stub.rides

/** The driver's home as LoginActivity opens it for a driver; the rider acts through the HTTP API. */
@RunWith(RobolectricTestRunner::class)
class DriverScreenTest {
    @get:Rule val stub = StubRule()
    private val fx = DriverFixture(stub)
    private lateinit var d: Account

    /**
     * Runs before each test, so every test opens the screen as the same freshly made driver.
     */
    @Before fun driver() {
        // the map step of the first-run wizard was done on this device
        RuntimeEnvironment.getApplication().getSharedPreferences("taxi_setup4132", Context.MODE_PRIVATE)
            .edit().putBoolean("map_done", true).commit()
        // A driver whose profile, documents and location are complete, so the screen has nothing
        // to ask for unless a test clears a field.
        d = fx.driver("0944400001")
        // Makes this driver the session user with a newly issued token, as a login would.
        fx.use(d)
    }

    private fun <V : View> Activity.v(id: Int): V = findViewById<V>(id)!!
    private fun Activity.shown(id: Int) = v<View>(id).visibility == View.VISIBLE
    /**
     * Row i as a laid-out child of the list; this works only for rows that are currently attached.
     */
    private fun DriverActivity.row(i: Int): View = v<RecyclerView>(R.id.requestList).getChildAt(i)!!
    private fun View.click(id: Int) = findViewById<View>(id)!!.performClick()
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun open(): DriverActivity = Robolectric.buildActivity(DriverActivity::class.java).setup().get()
    private fun rows(a: DriverActivity) = a.v<RecyclerView>(R.id.requestList).childCount
    /**
     * This driver's offer on the ride, or null if it has made none.
     */
    private fun offer(rideId: Int) = stub.server.rides.rides[rideId]!!.offers.firstOrNull { it.driverId == d.id }

    @Test fun goOnlineSeeARequestWithItsFeeThenSendUpdateAndWithdrawAnOffer() {
        val a = open()
        // The switch sets the driver's availability on the server; clicking it again at the end
        // turns it off.
        a.v<View>(R.id.availabilitySwitch).performClick()
        stub.waitUntil { stub.server.rides.driver(d.id).available }
        // the first poll has answered (it only sets the list apart): the request comes after it
        stub.waitUntil { a.v<TextView>(R.id.requestsLabel).text == a.getString(R.string.drv_no_requests) }
        val rideId = fx.request(fx.rider("0933400001"))
        // Asks for a poll now instead of waiting for the next timed one.
        a.pollNow()
        stub.waitUntil { rows(a) == 1 }
        // told of the new request
        assertEquals(a.getString(R.string.d48_ev_new_t), dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        dialog().dismiss()
        val fare = stub.server.rides.rides[rideId]!!.effectivePrice
        // The test expects a fee of a tenth of the ride's price, rounded. For example, a price of
        // 12 345 becomes 1 234.5, which rounds to "1,235".
        assertEquals("Platform fee: %,d SYP".format(Math.round(fare / 10)), a.row(0).findViewById<TextView>(R.id.feeText)!!.text.toString())

        a.row(0).click(R.id.offerButton)
        dialog().findViewById<EditText>(R.id.offerPriceInput)!!.setText("9000")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The first offer is stored with the typed price of 9 000.
        stub.waitUntil { offer(rideId)?.price == 9000.0 }
        stub.waitUntil { a.row(0).findViewById<TextView>(R.id.myOfferText)!!.visibility == View.VISIBLE }

        a.row(0).click(R.id.offerButton)
        dialog().findViewById<Button>(R.id.offerMinus)!!.performClick()
        // The minus button lowers the prefilled 9 000 by 500 inside the dialog.
        assertEquals("8500", dialog().findViewById<EditText>(R.id.offerPriceInput)!!.text.toString())
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Revision 2 shows that the same offer was updated, not replaced by a new one.
        stub.waitUntil { offer(rideId)?.revision == 2 }
        assertEquals(8500.0, offer(rideId)!!.price, 0.1)

        a.row(0).click(R.id.offerButton)
        // The neutral button withdraws the offer; the offer stays on the ride with status
        // "withdrawn".
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        stub.waitUntil { offer(rideId)?.status == "withdrawn" }

        a.v<View>(R.id.availabilitySwitch).performClick()
        stub.waitUntil { !stub.server.rides.driver(d.id).available }
    }

    @Test fun declineOneRequestAndAcceptAnother() {
        // Availability is set straight on the server, so requests appear without using the switch.
        stub.server.rides.driver(d.id).available = true
        val first = fx.request(fx.rider("0933400002"))
        val second = fx.request(fx.rider("0933400003"))
        val a = open()
        stub.waitUntil { rows(a) == 2 }
        a.row(0).click(R.id.declineButton)
        // Once declined, the first ride leaves the list, so row 0 is now the second request.
        stub.waitUntil { d.id in stub.server.rides.rides[first]!!.declinedBy && rows(a) == 1 }
        a.row(0).click(R.id.acceptButton)
        stub.waitUntil { a.shown(R.id.activeRideCard) }
        assertEquals("accepted", stub.server.rides.rides[second]!!.status)
        assertEquals(d.id, stub.server.rides.rides[second]!!.driverId)
        // After accepting, the stage button offers the first stage, arrived.
        assertEquals(a.getString(R.string.drv_stage_arrived), a.v<Button>(R.id.stageButton).text.toString())
    }

    @Test fun chosenByTheRiderThenChatCallAndDriveTheRideToItsPayQr() {
        stub.server.rides.driver(d.id).available = true
        val rider = fx.rider("0933400004")
        val rideId = fx.request(rider)
        // The offer is placed on the server side, so the screen only learns of it by polling.
        stub.server.rides.offer(stub.server.rides.rides[rideId]!!, d.id, 9500.0, "")
        val a = open()
        stub.waitUntil { rows(a) == 1 }
        val offerId = offer(rideId)!!.id
        // The rider accepts the offer over HTTP, which assigns the ride; the next poll opens the
        // active-ride card.
        assertTrue(fx.call(rider, "POST", "rides/$rideId/offers/$offerId", mapOf("action" to "accept"))["success"].asBoolean)
        a.pollNow()
        stub.waitUntil { a.shown(R.id.activeRideCard) }
        assertEquals(a.getString(R.string.d48_ev_chosen_t), dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        dialog().dismiss()

        // chat and call the rider
        fx.call(rider, "POST", "rides/$rideId/chat", mapOf("text" to "I'm at the gate"))
        a.pollNow()
        stub.waitUntil { a.shown(R.id.chatRiderBadge) }
        // The badge counts the rider's one unread message.
        assertEquals("1", a.v<TextView>(R.id.chatRiderBadge).text.toString())
        a.v<View>(R.id.callButton).performClick()
        // The call button opens the dialer with the rider's number; it does not place a call.
        val dial = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:${rider.phone}", dial.dataString)

        // the stages, each seen by the rider
        val labels = listOf("The driver has arrived", "The ride has started", "The ride is completed")
        val buttons = listOf(R.string.drv_stage_arrived, R.string.drv_stage_start, R.string.drv_stage_finish).map { a.getString(it) }
        // Each pass waits for the button to offer the next stage, taps it, and waits for the
        // ride's status on the server. It then checks that the last label in the rider's live feed
        // matches that stage.
        for ((i, status) in listOf("arrived", "ongoing", "completed").withIndex()) {
            stub.waitUntil { a.v<Button>(R.id.stageButton).text.toString() == buttons[i] }
            a.v<View>(R.id.stageButton).performClick()
            stub.waitUntil { stub.server.rides.rides[rideId]!!.status == status }
            val events = fx.call(rider, "GET", "rides/$rideId/live")["events"].asJsonArray.map { it.asJsonObject["label"].asString }
            assertEquals(labels[i], events.last())
        }
        stub.waitUntil { a.shown(R.id.payCard) }
        // After completion, the pay card shows the pay code the server made for this ride, and the
        // QR image is drawn from it.
        assertEquals(stub.server.fees.payFor(rideId)!!.code, a.v<TextView>(R.id.payCodeText).text.toString())
        assertNotNull(a.v<android.widget.ImageView>(R.id.qrImage).drawable)
        a.v<View>(R.id.paidDoneButton).performClick()
        // Tapping the done button hides the pay card at once, with no wait for the server.
        assertTrue(!a.shown(R.id.payCard))
    }

    @Test fun theProfileBannerNamesWhatIsStillMissing() {
        // Clearing two fields on the server makes the profile incomplete.
        driverProfileOf(stub.server, d).apply { plateNo = ""; photoUrl = "" }
        val a = open()
        stub.waitUntil { a.shown(R.id.f49ProfileBanner) }
        // The banner lists the missing fields in this order.
        assertTrue(a.v<TextView>(R.id.f49ProfileBannerText).text.contains("• Plate number • Photo"))
    }

    @Test fun duesAndKpisShowAndEachPlaceIsReachable() {
        // One completed ride at 10 000 leads to an unpaid fee of 1 000, 1 ride and 10 000 earned
        // in the KPIs below.
        fx.completedRide(d, fx.rider("0933400005"), 10000.0)
        val a = open()
        stub.waitUntil { a.shown(R.id.feesNotice) }
        assertEquals(1, a.v<android.widget.LinearLayout>(R.id.f49DueList).childCount)
        assertEquals("1,000 SYP", a.v<TextView>(R.id.kpiUnpaid).text.toString())
        assertEquals("1", a.v<TextView>(R.id.kpiRides).text.toString())
        assertEquals("10,000 SYP", a.v<TextView>(R.id.kpiEarned).text.toString())

        // Clicks a view and checks which activity it started.
        fun opens(id: Int, cls: Class<*>) {
            a.v<View>(id).performClick()
            assertEquals(cls.name, shadowOf(a).nextStartedActivity.component!!.className)
        }
        opens(R.id.feesNotice, FeesActivity::class.java)
        opens(R.id.settingsButton, DriverSettingsActivity::class.java)
        opens(R.id.vehicleButton, DriverProfileActivity::class.java)
        opens(R.id.rideAsRiderButton, RiderActivity::class.java)
        for ((item, cls) in listOf(0 to TripsActivity::class.java, 1 to StatementActivity::class.java)) {
            a.v<View>(R.id.menuButton).performClick()
            val list = dialog().listView
            // Clicks menu item 0 or 1 through the list, using a row view from the adapter, as a
            // tap would.
            list.performItemClick(list.adapter.getView(item, null, list), item, item.toLong())
            assertEquals(cls.name, shadowOf(a).nextStartedActivity.component!!.className)
        }
    }
}
