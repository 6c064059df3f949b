/*
 * Walks the registration screen's three steps, phone, code and complete, against the stub server's
 * registration store. Each step's layout becomes visible in turn, and the helpers type, click and
 * wait for the next one. verified reads the code the server placed in its outbox. fill sets the
 * name, the password twice and the first city from the picker dialog. The tests cover a full rider
 * signup, a wrong and a resent code with a cooldown, an expired confirmation that returns to the
 * phone step, and a taken phone that offers login.
 */
package sy.taxi.app.start

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import sy.taxi.app.R
import sy.taxi.app.StubRule
import sy.taxi.app.data.Session
import sy.taxi.app.ui.LoginActivity
import sy.taxi.app.ui.RegisterActivity
import sy.taxi.app.ui.RiderActivity
import sy.taxi.stub.registrations

@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    @get:Rule val stub = StubRule()
    /**
     * A getter, so it always follows the current test's stub server.
     */
    private val reg get() = stub.server.registrations

    /** From the login screen's "create an account". */
    private fun open(): RegisterActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<Button>(R.id.registerButton)!!.performClick()
        // The activity is built from the intent the login screen started, so it receives what a
        // real navigation would pass.
        return Robolectric.buildActivity(RegisterActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
    }

    private fun RegisterActivity.click(id: Int) = findViewById<View>(id)!!.performClick()
    private fun RegisterActivity.type(id: Int, s: String) = findViewById<EditText>(id)!!.setText(s)
    private fun RegisterActivity.shown(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE
    /**
     * Resets after reading, so the next call waits for a fresh toast instead of returning this
     * one.
     */
    private fun toast(): String { stub.waitUntil { ShadowToast.getTextOfLatestToast() != null }; return ShadowToast.getTextOfLatestToast().also { ShadowToast.reset() } }

    /** Phone step → the code the server sent → complete step. */
    private fun RegisterActivity.verified(phone: String) {
        // Types the phone in international form by dropping the leading 0 and prefixing +963. For
        // example, 0933000001 becomes +963933000001.
        type(R.id.regPhone, "+963" + phone.drop(1))
        click(R.id.regStart)
        stub.waitUntil { shown(R.id.stepCode) }
        // lastCode is keyed by the national form, with the leading zero.
        type(R.id.regCode, reg.lastCode(phone)!!)
        click(R.id.regVerify)
        stub.waitUntil { shown(R.id.stepComplete) }
    }

    private fun RegisterActivity.fill(name: String, password: String) {
        type(R.id.regName, name); type(R.id.regPassword, password); type(R.id.regPassword2, password)
        click(R.id.regCity)
        val picker = ShadowDialog.getLatestDialog()
        // Searches the picker's view tree level by level for its ListView.
        val list = generateSequence(listOf(picker.window!!.decorView)) { level -> level.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.takeIf { it.isNotEmpty() } }
            .flatten().filterIsInstance<ListView>().first()
        // Picks the first city in the list.
        list.performItemClick(null, 0, 0)
    }

    @Test fun newRiderRegistersWithTheCodeAndLandsHome() {
        val a = open()
        a.verified("0933000001")
        a.fill("Rami", "secret123")
        // The type buttons come from the server, so the test waits for both before completing.
        stub.waitUntil { a.findViewById<RadioGroup>(R.id.regTypeGroup)!!.childCount == 2 }   // مجموعات الخادم
        a.click(R.id.regComplete)
        stub.waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(RiderActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        val user = stub.server.accounts.byPhone("0933000001")!!
        assertEquals("Rami" to "rider", user.name to user.role)
        // The city chosen in the picker reached the server.
        assertNotEquals("", user.city)
        // Session holds the phone in national form even though it was typed in international form.
        assertEquals("0933000001", Session.phone)
    }

    @Test fun wrongCodeResendAndExpiredGrant() {
        val a = open()
        a.type(R.id.regPhone, "+963933000001")
        a.click(R.id.regStart)
        stub.waitUntil { a.shown(R.id.stepCode) }
        val first = reg.lastCode("0933000001")!!
        // Picks a code that differs from the real one, whatever the real one is.
        a.type(R.id.regCode, if (first == "111111") "222222" else "111111")
        a.click(R.id.regVerify)
        assertEquals("The code is not correct", toast())
        assertEquals(false, a.findViewById<Button>(R.id.regResend)!!.isEnabled)   // 60 ث قبل إعادة الإرسال
        // Advances the main looper's clock past the cooldown instead of sleeping through it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61))
        a.click(R.id.regResend)
        // Two codes in the outbox show the resend reached the server.
        stub.waitUntil { reg.outbox.size == 2 }
        // Consumes the resend toast so the next toast read is fresh.
        toast()
        // الرمز القديم لم يعد صالحاً
        if (reg.lastCode("0933000001") != first) {
            a.type(R.id.regCode, first); a.click(R.id.regVerify)
            assertEquals("The code is not correct", toast())
        }
        // A negative grant lifetime makes the confirmation from the next verify already expired by
        // the time complete is sent.
        reg.grantSeconds = -1
        a.type(R.id.regCode, reg.lastCode("0933000001")!!)
        a.click(R.id.regVerify)
        stub.waitUntil { a.shown(R.id.stepComplete) }
        a.fill("Rami", "secret123")
        a.click(R.id.regComplete)
        stub.waitUntil { a.shown(R.id.stepPhone) }   // تأكيد منتهٍ ⇒ خطوة الرقم
        assertEquals(a.getString(R.string.acc_session_expired), toast())
    }

    @Test fun takenPhoneOffersLoginWithIt() {
        stub.server.accounts.create("0933000001", "secret12", "Rami")
        val a = open()
        a.type(R.id.regPhone, "+963933000001")
        a.click(R.id.regStart)
        stub.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        assertEquals("0933000001", login.findViewById<EditText>(R.id.phoneInput)!!.text.toString())
        // No code was sent for a phone that is already taken.
        assertEquals(0, reg.outbox.size)
    }
}
