/*
 * Robolectric tests that drive the account screens against the StubServer started by StubRule:
 * vouchers and invite codes, the first-run setup wizard, feedback, help and contact. Fields are
 * found by hint, buttons and labels by exact text, and messages are read with ShadowToast.
 * stub.waitUntil keeps idling the main looper until server replies posted back have been shown.
 * Checks read both the screen and the server's stored state, such as claims, owned vouchers,
 * feedback and the account's theme.
 */
package sy.taxi.app.account

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowToast
import sy.taxi.app.StubRule
import sy.taxi.app.ui.HelpActivity
import sy.taxi.app.ui.InfoActivity
import sy.taxi.app.ui.account.FeedbackActivity
import sy.taxi.app.ui.account.MeCache
import sy.taxi.app.ui.account.VouchersActivity
import sy.taxi.app.ui.map.MapSource
import sy.taxi.app.ui.RiderActivity
import sy.taxi.app.ui.theme.SetupWizard
import sy.taxi.app.ui.theme.ThemeChooser
import sy.taxi.app.ui.theme.ThemeManager
import sy.taxi.stub.account
import sy.taxi.stub.now
import sy.taxi.app.views
import sy.taxi.app.texts

/** The account screens against the stand-in server: vouchers and invites, look, setup, feedback, help. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * The rule starts a fresh server and resets the app's shared state around each test.
     */
    @get:Rule val stub = StubRule()
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * MeCache needs the application before any screen reads the cached account.
     */
    @Before fun init() {
        MeCache.init(app)
        // TaxiApp does this in the app; here the application may be the plain one.
        if (app.javaClass.name != "sy.taxi.app.TaxiApp") ThemeManager.init(app)
    }

    private fun withText(v: View, text: String) = views(v).filterIsInstance<TextView>().filter { it.text.toString() == text }
    /**
     * The hint is compared as a String because EditText hints are CharSequence; first throws if no
     * field has it.
     */
    private fun field(v: View, hint: String) = views(v).filterIsInstance<EditText>().first { it.hint?.toString() == hint }
    /**
     * The cast fails the test outright if the newest dialog is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Text of the newest toast, or null when none has been shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test fun aGiftCodeIsRedeemedAndAFriendsInviteClaimed() {
        // The friend exists only on the server and is never logged in; only its referral code is
        // used.
        val friend = stub.server.accounts.create("0933400002", "secret1", "Friend")
        val me = stub.loginAs("0933400001")
        // A 20 percent voucher valid for one day from the server's now(), shown as "20% off".
        stub.server.account.createVoucher("SPRING", 20.0, kind = "percent", title = "Spring gift", validTo = now() + 86400)
        val screen = Robolectric.buildActivity(VouchersActivity::class.java).setup().get()
        val root = screen.window.decorView
        stub.waitUntil { texts(root).contains(me.referralCode) }   // the invite card with my own code

        // Typed in lowercase, so redeeming must match the code regardless of case.
        field(root, "Gift code").setText("spring")
        // Both forms have a Redeem button; the first in layout order is the gift code and the last
        // is the invite.
        withText(root, "Redeem").first().performClick()
        stub.waitUntil { texts(root).contains("Spring gift") }
        assertTrue(texts(root).contains("20% off"))

        field(root, "Friend's code").setText(friend.referralCode.lowercase())
        withText(root, "Redeem").last().performClick()
        stub.waitUntil { toast()?.startsWith("Invite accepted") == true }
        // The server's claims map links the claimant's id to the inviter's id.
        assertEquals(friend.id, stub.server.account.claims[me.id])
    }

    @Test fun expiredUnknownAndRepeatedCodesAreRefused() {
        stub.loginAs("0933400011")
        val a = stub.server.account
        // Expired sixty seconds before the test runs.
        a.createVoucher("OLD", 1000.0, validTo = now() - 60)
        a.createVoucher("ONCE", 1000.0)
        val root = Robolectric.buildActivity(VouchersActivity::class.java).setup().get().window.decorView
        // Each expected toast text is distinct from the one before it, so waiting on exact text
        // proves a new reply arrived.
        fun redeem(code: String, expect: String) {
            field(root, "Gift code").setText(code)
            withText(root, "Redeem").first().performClick()
            stub.waitUntil { toast() == expect }
        }
        redeem("OLD", "This code has expired")
        redeem("NOPE", "This code is not valid")
        redeem("ONCE", "Voucher added")
        redeem("ONCE", "You already used this code")
        // Of four attempts only the first ONCE redeem gave a voucher.
        assertEquals(1, a.owned.size)
    }

    @Test fun aNewAccountsFirstHomeScreenWalksTheSetupWizard() {
        val me = stub.loginAs("0933400031")
        // The screen is given window focus, as a shown window has, before the wizard is looked
        // for.
        val host = Robolectric.buildActivity(RiderActivity::class.java).setup().windowFocusChanged(true).get()
        fun wizard() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .firstOrNull { it.isShowing && texts(it.window!!.decorView).contains("Step 1 of") }
        // Each round advances the clock by 200 ms so delayed posts run, until a dialog with the
        // wizard's step text is showing.
        stub.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200)); wizard() != null }
        val d = wizard()!!
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val offline = host.getString(sy.taxi.app.R.string.m4131_src_offline)
        // The offline map source is picked by the description the app takes from its own string
        // resource.
        views(d.window!!.decorView).first { it.contentDescription == offline }.performClick()
        // Pressing the positive button walks through the remaining steps until its label reads
        // Done; the next click finishes the wizard.
        while (d.getButton(AlertDialog.BUTTON_POSITIVE).text.toString() != "Done") d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(SetupWizard.mapDone(host))
        assertEquals("offline", MapSource.get(host))
        assertTrue(ThemeManager.getChosen())
        // The theme settled by the wizard must also be written to the server account.
        stub.waitUntil { me.uiTheme == ThemeManager.getTheme() }
    }

    @Test fun feedbackIsSentWithItsTypeAndMessage() {
        stub.loginAs("0933400041")
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java,
            FeedbackActivity.intent(app, "bug")).setup().get()
        val root = screen.window.decorView
        // An empty message is refused with a toast and nothing reaches the server.
        withText(root, "Send").single().performClick()
        assertEquals("Write your message", toast())
        field(root, "Your message").setText("The map froze")
        withText(root, "Send").single().performClick()
        stub.waitUntil { stub.server.account.feedback.isNotEmpty() }
        val f = stub.server.account.feedback.single()
        assertEquals("bug" to "The map froze", f.type to f.message)
        // Feedback carries the app's version name along with the type from the intent and the
        // message.
        assertEquals("2.8.0", f.appVersion)
        stub.waitUntil { screen.isFinishing }
    }

    @Test fun helpAnswersATopicAndContactShowsTheServersChannels() {
        val help = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        withText(help.window.decorView, "Password").single().performClick()
        // Advancing 400 ms lets the topic's answer, which appears after a delay, be drawn.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
        assertTrue(texts(help.window.decorView).contains("Forgot your password?"))

        // The support phone is set on the server before the contact page opens, so the page must
        // read it from there.
        stub.server.account.info["supportPhone"] = "0911222333"
        val info = Robolectric.buildActivity(InfoActivity::class.java, InfoActivity.intent(app, InfoActivity.PAGE_CONTACT)).setup().get()
        stub.waitUntil { texts(info.window.decorView).contains("0911222333") }
        assertEquals(View.VISIBLE, info.findViewById<View>(sy.taxi.app.R.id.contactPage)!!.visibility)
    }
}
