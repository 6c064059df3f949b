/*
 * Runs FeesActivity, StatementActivity and PayActivity against the server StubRule runs, with the
 * accounts and rides seeded by DriverFixture. driverWithDue sets up one completed ride at 12 000,
 * which gives a single invoice of 1 200, and then acts as that driver. The fee tests wait for the
 * screen's cards, report a payment, and read the invoice back from stub.server.fees. The pay tests
 * act as a rider and reach a pay code either through a link intent or through a scanner result fed
 * back to the activity.
 */
package sy.taxi.app.driver

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import java.time.Duration
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.zxing.client.android.Intents
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import sy.taxi.app.data.Session
import sy.taxi.app.ui.FeesActivity
import sy.taxi.app.ui.PayActivity
import sy.taxi.app.ui.StatementActivity
import sy.taxi.stub.fees

/** The fees, statement and pay screens against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class FeesScreenTest {
    @get:Rule val stub = StubRule()
    private val fx = DriverFixture(stub)

    private fun <V : View> Activity.v(id: Int): V = findViewById<V>(id)!!
    private fun Activity.text(id: Int) = v<TextView>(id).text.toString()
    private fun Activity.shown(id: Int) = v<View>(id).visibility == View.VISIBLE

    /**
     * Returns the driver and the rider so a test can add more completed rides between the same two
     * accounts.
     */
    private fun driverWithDue(): Pair<sy.taxi.stub.Account, sy.taxi.stub.Account> {
        val d = fx.driver("0944300001"); val rider = fx.rider("0933300001")
        fx.completedRide(d, rider, 12000.0)
        fx.use(d)
        return d to rider
    }

    @Test fun feesShowTheDueWithItsCountdown() {
        driverWithDue()
        val a = Robolectric.buildActivity(FeesActivity::class.java).setup().get()
        stub.waitUntil { a.shown(R.id.invoiceCard) }
        val card = a.v<LinearLayout>(R.id.f49DueList).getChildAt(0)!!
        assertEquals("1,200 SYP", card.findViewById<TextView>(R.id.f49DueAmount)!!.text.toString())
        val countdown = card.findViewById<TextView>(R.id.f49DueCountdown)!!.text.toString()
        // The countdown starts at 3 days. The test also accepts "2d 23h", because time passes
        // between creating the invoice and showing it.
        assertTrue(countdown, countdown.startsWith("2d 23h") || countdown.startsWith("3d 0h"))
        assertEquals("Unpaid: 1,200 SYP", a.text(R.id.unpaidTotalText))
        assertTrue(a.shown(R.id.payCard))
        assertTrue(a.v<android.widget.TableLayout>(R.id.ridesTable).childCount == 2)   // header + one ride
    }

    @Test fun aPaymentIsReportedByItsReference() {
        driverWithDue()
        val a = Robolectric.buildActivity(FeesActivity::class.java).setup().get()
        stub.waitUntil { a.shown(R.id.payCard) }
        a.v<Button>(R.id.submitButton).performClick()
        // An empty reference shows the form error and does not reach the server.
        assertTrue(a.shown(R.id.formError))
        a.v<EditText>(R.id.referenceInput).setText("TX123456")
        a.v<Button>(R.id.submitButton).performClick()
        stub.waitUntil { a.shown(R.id.reportedCard) }
        // There is exactly one invoice, so the report must have landed on it.
        val inv = stub.server.fees.invoices.values.single()
        assertEquals("reported", inv.status); assertEquals("TX123456", inv.reference)
        // Once reported, the pay card gives way to the reported card.
        assertFalse(a.shown(R.id.payCard))
    }

    @Test fun aPaymentIsReportedForTheInvoiceOnTheCard() {
        val (d, rider) = driverWithDue()
        // A second ride at 8 000 gives a second invoice, which is listed under the other invoices.
        fx.completedRide(d, rider, 8000.0)
        val a = Robolectric.buildActivity(FeesActivity::class.java).setup().get()
        stub.waitUntil { a.shown(R.id.othersCard) }
        a.v<LinearLayout>(R.id.othersList).getChildAt(0)!!.performClick()   // the second invoice
        a.v<EditText>(R.id.referenceInput).setText("TX654321")
        a.v<Button>(R.id.submitButton).performClick()
        stub.waitUntil { stub.server.fees.invoices.values.any { it.status == "reported" } }
        // The test expects of() to list the driver's invoices in creation order, so only the
        // second one, picked on the card, is reported.
        val (first, second) = stub.server.fees.of(d.id)
        assertEquals("open", first.status)
        assertEquals("reported", second.status); assertEquals("TX654321", second.reference)
    }

    @Test fun shamCashPaysAndTheReferenceIsPickedUpOnReturn() {
        driverWithDue()
        val ctl = Robolectric.buildActivity(FeesActivity::class.java).setup()
        val a = ctl.get()
        stub.waitUntil { a.shown(R.id.payCard) }
        // The button copies a payment detail to the clipboard, and the test checks it by its
        // contents.
        a.v<Button>(R.id.f49PayShamButton).performClick()
        val cm = a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertTrue(cm.primaryClip!!.getItemAt(0).text.toString().contains("0991000111"))
        assertNotNull(ShadowDialog.getLatestDialog())                 // no wallet app here: the instructions
        ShadowDialog.getLatestDialog().dismiss()
        // Pausing and stopping the activity stands for leaving the app to pay.
        ctl.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40))   // time spent in the wallet app
        cm.setPrimaryClip(ClipData.newPlainText("tx", "SC7788990"))   // what the wallet app copies
        // the clipboard stamps a clip on the wall clock (the stand-in clipboard uses its own clock)
        cm.primaryClipDescription!!.let { it.javaClass.getMethod("setTimestamp", Long::class.javaPrimitiveType).invoke(it, System.currentTimeMillis()) }
        // Coming back to the screen is what fills the reference field from the newer clip.
        ctl.restart().start().resume()
        assertEquals("SC7788990", a.v<EditText>(R.id.referenceInput).text.toString())
    }

    @Test fun theStatementIsShownAndShared() {
        driverWithDue()
        val a = Robolectric.buildActivity(StatementActivity::class.java).setup().get()
        stub.waitUntil { a.shown(R.id.stmtActions) }
        // The subtitle shows the invoice number of the driver's one invoice.
        assertEquals("INV-00001", a.text(R.id.stmtSubtitle))
        a.v<Button>(R.id.stmtShareButton).performClick()
        val chooser = shadowOf(a).nextStartedActivity
        // The share button starts a chooser, which carries the real send intent in EXTRA_INTENT.
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val text = sent.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("INV-00001") && text.contains("1,200 SYP"))
    }

    @Test fun aRiderPaysByCodeFromTheWalletOnlyWithEnoughBalance() {
        val d = fx.driver("0944300005"); val rider = fx.rider("0933300005")
        val code = stub.server.fees.payFor(fx.completedRide(d, rider, 9000.0).id)!!.code
        fx.use(rider)
        // opened by the link the driver's QR carries
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://taxi-service.example/pay?c=$code"))
        val a = Robolectric.buildActivity(PayActivity::class.java, link).setup().get()
        // Waits until both the ride's details and the wallet button have loaded.
        stub.waitUntil { a.shown(R.id.detailCard) && a.shown(R.id.payWalletButton) }
        assertEquals("9,000 SYP", a.text(R.id.amountText))
        // With the rider's starting balance, the wallet button is disabled and its label says the
        // balance is insufficient.
        assertFalse(a.v<Button>(R.id.payWalletButton).isEnabled)
        assertEquals(a.getString(R.string.pay_wallet_insufficient), a.text(R.id.payWalletButton))

        // The balance is set on the server's account object; a new PayActivity reads it when it
        // loads.
        rider.balance = 10000.0
        // scanned this time: the host hands the scanner's result back
        val b = Robolectric.buildActivity(PayActivity::class.java).setup().get()
        b.v<Button>(R.id.scanButton).performClick()
        val scan = shadowOf(b).nextStartedActivityForResult
        // Hands the scanned link back under the key the scanner library uses for its result.
        shadowOf(b).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra(Intents.Scan.RESULT, "https://taxi-service.example/pay?c=$code"))
        stub.waitUntil { b.v<Button>(R.id.payWalletButton).isEnabled }
        b.v<Button>(R.id.payWalletButton).performClick()
        stub.waitUntil { b.isFinishing }
        assertTrue(stub.server.fees.payFor(stub.server.fees.payCodes.getValue(code).rideId)!!.paid)
        // Paying 9 000 from 10 000 leaves 1 000.
        assertEquals(1000.0, rider.balance, 0.001)
    }

    @Test fun aRidersOwnRideCanBePaidByShamCashAfterAnotherRidersCode() {
        val d = fx.driver("0944300006"); val rider = fx.rider("0933300006"); val other = fx.rider("0933300007")
        val theirs = stub.server.fees.payFor(fx.completedRide(d, other, 5000.0).id)!!.code
        val mine = stub.server.fees.payFor(fx.completedRide(d, rider, 9000.0).id)!!.code
        fx.use(rider)
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://taxi-service.example/pay?c=$theirs"))
        val a = Robolectric.buildActivity(PayActivity::class.java, link).setup().get()
        // The first code belongs to another rider's ride, which the screen says in its breakdown.
        stub.waitUntil { a.text(R.id.breakdownText) == a.getString(R.string.pay_other_customer) }
        a.v<Button>(R.id.scanButton).performClick()
        val scan = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra(Intents.Scan.RESULT, "https://taxi-service.example/pay?c=$mine"))
        // Scanning the rider's own code switches the screen to that ride, worth 9 000, without
        // reopening it.
        stub.waitUntil { a.text(R.id.amountText) == "9,000 SYP" }
        // For the rider's own ride, this pay button is shown and enabled.
        assertTrue(a.shown(R.id.payShamCashButton) && a.v<Button>(R.id.payShamCashButton).isEnabled)
    }
}
