/*
 * Drives the login screen end to end against the stub server in Robolectric. Each test seeds
 * accounts, launches the activity, types and clicks, then polls with waitUntil for the next
 * started activity, a toast or a dialog. The private helpers wrap those polls. Session carries the
 * token, name, phone and server address between login, profile and the next launch. It stays set
 * until Session.clear or logout, which is why a later launch can skip the form.
 */
package sy.taxi.app.start

import android.app.Dialog
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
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
import org.robolectric.shadows.ShadowToast
import sy.taxi.app.R
import sy.taxi.app.StubRule

import sy.taxi.app.data.Session
import sy.taxi.app.ui.DriverActivity
import sy.taxi.app.ui.LoginActivity
import sy.taxi.app.ui.ProfileActivity
import sy.taxi.app.ui.RiderActivity
import sy.taxi.stub.StubServer
import sy.taxi.stub.registrations

@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    @get:Rule val stub = StubRule()

    /** The manifest's launcher, as Android starts it. */
    private fun launch(): LoginActivity {
        val app = RuntimeEnvironment.getApplication()
        
        // Uses the package's launcher intent rather than a hand-built one, so a change of launcher
        // in the manifest fails here.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    private fun LoginActivity.type(phone: String, password: String) {
        findViewById<EditText>(R.id.phoneInput)!!.setText(phone)
        findViewById<EditText>(R.id.passwordInput)!!.setText(password)
    }

    /**
     * Polls with peek so the wait does not consume the intent, then takes it. Each call consumes
     * exactly one started intent.
     */
    private fun LoginActivity.next(): Intent {
        stub.waitUntil { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Returns the latest toast text. Callers reset ShadowToast first whenever an earlier toast
     * would satisfy the wait too soon.
     */
    private fun toast(): String { stub.waitUntil { ShadowToast.getTextOfLatestToast() != null }; return ShadowToast.getTextOfLatestToast() }

    /**
     * Clicks the positive button of either an AndroidX or a platform AlertDialog. The main looper
     * is drained before and after, so setup listeners and the click's effects have run.
     */
    private fun positive(d: Dialog) {
        shadowOf(android.os.Looper.getMainLooper()).idle()   // OnShowListener
        ((d as? androidx.appcompat.app.AlertDialog)?.getButton(android.content.DialogInterface.BUTTON_POSITIVE)
            ?: (d as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE)).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * Only a dialog that is currently showing counts, since the latest dialog may already be
     * dismissed.
     */
    private fun dialog(): Dialog { stub.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }; return ShadowDialog.getLatestDialog() }

    @Test fun startShowsTheLoginScreen() {
        val a = launch()
        assertTrue(a.findViewById<Button>(R.id.submitButton)!!.isShown)
        assertTrue(a.findViewById<TextView>(R.id.serverText)!!.text.contains("127.0.0.1"))
    }

    @Test fun riderAndDriverLandOnTheirHomes() {
        stub.server.accounts.create("0933000001", "secret12", "Rami")
        stub.server.accounts.create("0944000002", "secret12", "Sami", role = "driver")
        launch().apply { type("0933000001", "secret12"); findViewById<Button>(R.id.submitButton)!!.performClick() }
            .let { assertEquals(RiderActivity::class.java.name, it.next().component!!.className) }
        assertEquals("Rami", Session.name)
        // Clearing the session makes the next launch show the form again instead of going straight
        // to the rider home.
        Session.clear()
        launch().apply { type("0944000002", "secret12"); findViewById<Button>(R.id.submitButton)!!.performClick() }
            .let { assertEquals(DriverActivity::class.java.name, it.next().component!!.className) }
        // من سجّل دخوله يذهب مباشرةً إلى شاشته
        launch().let { assertEquals(DriverActivity::class.java.name, it.next().component!!.className) }
    }

    @Test fun wrongPasswordAndTooManyTriesShowTheServersText() {
        stub.server.accounts.create("0933000001", "secret12", "Rami")
        val a = launch()
        a.type("0933000001", "nope1234")
        a.findViewById<Button>(R.id.submitButton)!!.performClick()
        assertEquals("Wrong phone number or password", toast())
        // Four more wrong attempts bring the total to five, each waiting for its own toast after a
        // reset. The sixth is refused with the server's limit text.
        repeat(4) { ShadowToast.reset(); a.findViewById<Button>(R.id.submitButton)!!.performClick(); toast() }
        ShadowToast.reset()
        a.findViewById<Button>(R.id.submitButton)!!.performClick()
        assertEquals("Too many attempts. Try again in 15 minutes", toast())
        // No token is stored after failed logins.
        assertEquals("", Session.token)
    }

    @Test fun forgotPasswordGivesAReferenceAndWhatsApp() {
        stub.server.accounts.create("0933000001", "secret12", "Rami")
        val a = launch()
        a.findViewById<EditText>(R.id.phoneInput)!!.setText("0933000001")
        a.findViewById<Button>(R.id.forgotButton)!!.performClick()
        val d = dialog() as androidx.appcompat.app.AlertDialog
        // The forgot request reached the server exactly once, and the dialog title carries the
        // reference the server created for it.
        val req = stub.server.registrations.forgot.single()
        assertEquals("0933000001", req.phone)
        assertTrue(d.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.contains(req.reference))
        assertEquals(a.getString(R.string.login_open_whatsapp), d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).text.toString())
    }

    @Test fun serverAddressChangesThroughTheDialog() {
        val other = StubServer().start()
        try {
            val a = launch()
            a.findViewById<Button>(R.id.testButton)!!.performClick()
            val d = dialog()
            // Walks the dialog's view tree level by level, each level being the children of the
            // last, and stops at an empty level. It then takes the first EditText found.
            val field = generateSequence(listOf(d.window!!.decorView)) { l -> l.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.ifEmpty { null } }
                .flatten().filterIsInstance<EditText>().first()
            field.setText("127.0.0.1:${other.port}")
            positive(d)
            // The positive button stores the new base URL at once. The toast confirming the server
            // answered comes later, hence the wait below.
            assertEquals(other.baseUrl, Session.baseUrl)
            assertEquals(a.getString(R.string.server_current, "127.0.0.1:${other.port}"), a.findViewById<TextView>(R.id.serverText)!!.text.toString())
            stub.waitUntil { ShadowToast.getTextOfLatestToast() == a.getString(R.string.server_ok, "127.0.0.1:${other.port}") }
        } finally { other.stop() }
    }

    @Test fun logoutReturnsToLoginWithTheLastPhone() {
        stub.loginAs("0933000001")
        // The token is copied before logout because Session.token is emptied by it.
        val token = Session.token
        val p = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        p.findViewById<android.view.View>(R.id.profileLogout)!!.performClick()
        // Logout asks for confirmation before leaving.
        positive(dialog())
        // Read directly, with no wait, after positive has drained the main looper.
        val next = shadowOf(p).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals("", Session.token)
        stub.waitUntil { stub.server.accounts.byToken(token) == null }   // الخادم أسقط الرمز
        // Building the login from the started intent shows that the intent fills the phone field.
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        assertEquals("0933000001", login.findViewById<EditText>(R.id.phoneInput)!!.text.toString())
    }
}
