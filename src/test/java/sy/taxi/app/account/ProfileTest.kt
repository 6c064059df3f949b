/*
 * Drives the profile screen under Robolectric against the server that StubRule runs, with one test
 * per account action. Each test logs in with stub.loginAs, which returns the server-side account,
 * then opens the screen with open(). It types and taps by view id, then polls with stub.waitUntil
 * until that account, the server's stores or Session show the change. Confirmation dialogs go
 * through confirm(), and the delete test drives its dialog by hand because it must fill in fields
 * first.
 */
package sy.taxi.app.account

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import sy.taxi.app.R
import sy.taxi.app.StubRule
import sy.taxi.app.data.Session
import sy.taxi.app.ui.LoginActivity
import sy.taxi.app.ui.ProfileActivity
import sy.taxi.app.ui.account.MeCache
import sy.taxi.app.ui.theme.ThemeManager
import sy.taxi.stub.account

/** The profile screen: details, password, phone by code, photo, log out and delete. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * A fresh rule for each test; all server state is read and changed through stub.server and the
     * account objects that loginAs returns.
     */
    @get:Rule val stub = StubRule()
    /**
     * A getter, so each use reads the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test, and so before any activity is built. ThemeManager is set up here
     * only when the running application class is not sy.taxi.app.TaxiApp.
     */
    @Before fun init() {
        MeCache.init(app)
        if (app.javaClass.name != "sy.taxi.app.TaxiApp") ThemeManager.init(app)
    }

    /**
     * setup() takes the activity through create, start and resume. The wait for the progress view
     * to become GONE means every test starts after the screen has hidden its loading indicator.
     */
    private fun open(): ProfileActivity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get().also { a ->
        stub.waitUntil { a.findViewById<View>(R.id.profileProgress)!!.visibility == View.GONE }
    }
    /**
     * Sets the text directly, with no key events, so only the field's final content counts.
     */
    private fun ProfileActivity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)
    private fun ProfileActivity.tap(id: Int) { findViewById<View>(id)!!.performClick() }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Idling first lets the dialog be shown before the latest dialog is read. Idling after the
     * positive click lets its callbacks run before the test goes on.
     */
    private fun confirm() { idle(); (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle() }

    @Test fun detailsAndEmergencyContactAreSaved() {
        val me = stub.loginAs("0933500001", name = "Rami Hasan")
        val a = open()
        // The first-name field holds only the first word of the full name given to loginAs.
        assertEquals("Rami", a.findViewById<EditText>(R.id.profileFirstName)!!.text.toString())
        a.type(R.id.profileFirstName, "Sami"); a.type(R.id.profileEmail, "sami@mail.sy")
        a.type(R.id.profileEmName, "Mum"); a.type(R.id.profileEmPhone, "0944500002")
        a.tap(R.id.profileSave)
        // The saved name joins the new first name with the unchanged last name, so the server
        // keeps one full-name field.
        stub.waitUntil { me.name == "Sami Hasan" }
        assertEquals(listOf("sami@mail.sy", "Mum", "0944500002"), listOf(me.email, me.emergencyName, me.emergencyPhone))
    }

    @Test fun passwordIsChanged() {
        val me = stub.loginAs("0933500011")
        val a = open()
        a.type(R.id.profilePassword, "newpass1"); a.type(R.id.profilePassword2, "newpass1")
        a.tap(R.id.profileSavePassword)
        stub.waitUntil { me.password == "newpass1" }
    }

    @Test fun phoneChangesOnlyWithTheCodeSentToTheNewNumber() {
        val me = stub.loginAs("0933500021")
        val a = open()
        a.type(R.id.profileNewPhone, "0955500022")
        a.tap(R.id.profileSendCode)
        stub.waitUntil { a.findViewById<View>(R.id.phoneStepCode)!!.visibility == View.VISIBLE }
        // The most recent code the server issued, together with the phone it was sent to.
        val sent = stub.server.account.phoneCodes.last()   // what the SMS carried
        val code = sent.code
        // Picks a six-digit value that cannot equal the real code: if the real code is 111111 it
        // types 222222, otherwise 111111.
        a.type(R.id.profileCode, if (code == "111111") "222222" else "111111")
        a.tap(R.id.profileConfirmCode)
        stub.waitUntil { ShadowToast.getTextOfLatestToast() == "Wrong code" }
        // A rejected code leaves the account's phone unchanged.
        assertEquals("0933500021", me.phone)
        a.type(R.id.profileCode, code)
        a.tap(R.id.profileConfirmCode)
        stub.waitUntil { me.phone == sent.phone }
        // Only the digits after the leading 0 are compared, so the stored form may differ in its
        // prefix from what was typed.
        assertTrue(sent.phone.endsWith("955500022"))
        stub.waitUntil { Session.phone == sent.phone }
    }

    @Test fun photoIsSetFromTheGalleryAndRemoved() {
        val me = stub.loginAs("0933500031")
        val a = open()
        // A real 64×48 JPEG is written, so the picked Uri points to an image the screen can decode
        // and upload.
        val file = File(app.cacheDir, "pick.jpg").apply {
            outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        a.tap(R.id.profilePhotoGallery)
        // The shadow records the pick request instead of launching a gallery; its result is fed
        // back by hand on the next line.
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        stub.waitUntil { me.photoUrl.isNotEmpty() }
        // The upload leaves exactly one stored file on the server, and deleting the photo removes
        // it.
        assertEquals(1, stub.server.account.files.size)
        stub.waitUntil { a.findViewById<View>(R.id.profilePhotoDelete)!!.visibility == View.VISIBLE }
        a.tap(R.id.profilePhotoDelete); confirm()
        stub.waitUntil { me.photoUrl.isEmpty() }
        assertTrue(stub.server.account.files.isEmpty())
    }

    @Test fun logOutEndsTheSessionOnBothSides() {
        val me = stub.loginAs("0933500041")
        // Read before logging out, because logging out clears it in Session.
        val token = Session.token
        val a = open()
        a.tap(R.id.profileLogout); confirm()
        assertFalse(Session.isLoggedIn())
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // The server forgets the token, but the account itself stays: byPhone still returns the
        // same object.
        stub.waitUntil { stub.server.accounts.byToken(token) == null }
        assertEquals(me, stub.server.accounts.byPhone("0933500041"))
    }

    @Test fun accountIsDeletedOnlyWithItsPassword() {
        stub.loginAs("0933500051")
        val a = open()
        a.tap(R.id.profileDelete); idle()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        // Finds a dialog field by its hint, searching the dialog's whole view tree with fields().
        fun field(hint: String) = fields(d.window!!.decorView).first { it.hint == hint }
        field("Confirmation word").setText("DELETE")
        field("Password").setText("wrong99")
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        stub.waitUntil { ShadowToast.getTextOfLatestToast() == "Wrong password" }
        // A wrong password keeps both the session and the dialog, so the same dialog can be
        // retried.
        assertTrue(Session.isLoggedIn() && d.isShowing)
        // The right password for the account created by loginAs.
        field("Password").setText("secret1")
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        stub.waitUntil { a.isFinishing }
        assertNull(stub.server.accounts.byPhone("0933500051"))
        assertFalse(Session.isLoggedIn())
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
    /**
     * Walks the view tree depth first and collects every EditText in layout order; a leaf that is
     * not an EditText adds nothing.
     */
    private fun fields(v: View): List<EditText> = if (v is ViewGroup) (0 until v.childCount).flatMap { fields(v.getChildAt(it)) } else listOfNotNull(v as? EditText)

}
