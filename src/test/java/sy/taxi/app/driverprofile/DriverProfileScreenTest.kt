/*
 * Drives the driver-side screens under Robolectric against the stub server that StubRule runs, and
 * checks both the views and the server records read through driverProfileOf and rides. Each test
 * logs in with its own phone number and builds either a real screen or a bare AppCompatActivity
 * host. It then types into views found by id or clicks buttons found by their text, and answers
 * dialogs through the latest dialog Robolectric recorded. Gallery results are produced by writing
 * a small JPEG to the cache dir and returning it as the result of the activity the screen started.
 * Every asynchronous step is followed by stub.waitUntil on a UI or server condition before the
 * next click.
 */
package sy.taxi.app.driverprofile

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.slider.Slider
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import sy.taxi.app.ui.DriverProfileActivity
import sy.taxi.app.ui.DriverSettingsActivity
import sy.taxi.app.ui.ProfileGate
import sy.taxi.app.ui.safety.DocsReminder
import sy.taxi.app.ui.safety.DriverDocsActivity
import sy.taxi.stub.StoredFile
import sy.taxi.stub.driverProfileOf
import sy.taxi.stub.rides

/** The driver's profile, settings, documents and the gate, driven through the screens against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DriverProfileScreenTest {
    @get:Rule val stub = StubRule()
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Depth-first walk that collects this view and every descendant matching type, in tree order.
     * Order matters: button(..., nth) and first() pick by position, so a LinearLayout holding two
     * Buttons yields them in child order.
     */
    private fun <T : View> View.all(type: Class<T>): List<T> = buildList {
        if (type.isInstance(this@all)) add(type.cast(this@all)!!)
        if (this@all is ViewGroup) for (i in 0 until childCount) addAll(getChildAt(i).all(type))
    }
    /**
     * Picks the nth button whose text equals the string resource, counted in tree order across the
     * whole window; fails with an index error if fewer than nth + 1 match.
     */
    private fun Activity.button(text: Int, nth: Int = 0) =
        window.decorView.all(Button::class.java).filter { it.text == getString(text) }[nth]
    /**
     * Casts the most recently shown dialog, so it must follow the click that opened the expected
     * AppCompat AlertDialog; with no dialog shown yet the cast of null fails.
     */
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Non-null lookup, so a missing id fails the test at the lookup instead of later.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()
    /**
     * Searches every TextView in the dialog for exact text, used for the title, which has no
     * accessor here.
     */
    private fun AlertDialog.shows(text: String) = window!!.decorView.all(TextView::class.java).any { it.text.toString() == text }

    /** A picture file as the gallery would hand it back. */
    private fun picture(name: String): Uri {
        // Writes a 32x24 all-black RGB JPEG so the screen receives a real decodable image; the
        // same name overwrites the earlier file.
        val f = File(app.cacheDir, name)
        ImageIO.write(BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", f)
        return Uri.fromFile(f)
    }
    /** Answers the photo picker the screen opened with [uri]. */
    private fun answerPicker(a: Activity, uri: Uri) {
        // Takes and consumes the next intent started for a result, so it must be called after the
        // click that opened the picker, and only once per picker.
        val started = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test fun driverFillsInAndSavesTheProfileWithAPhoto() {
        val me = stub.loginAs("0944300001", name = "Samer", role = "driver")
        val a = Robolectric.buildActivity(DriverProfileActivity::class.java).setup().get()
        // The form only becomes visible once the profile has loaded, so typing before this would
        // hit a form that is still hidden.
        stub.waitUntil { a.v<View>(R.id.profileForm).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, a.v<View>(R.id.noticeCard).visibility)
        // A freshly logged-in driver has empty fields, so the notice card lists what is missing.
        assertTrue(a.v<TextView>(R.id.missingList).text.contains("Plate number"))

        fun type(id: Int, s: String) = a.v<EditText>(id).setText(s)
        type(R.id.fullNameInput, "Samer Ali"); type(R.id.nationalIdInput, "0101"); type(R.id.licenseInput, "L-9")
        type(R.id.carMakeInput, "Kia"); type(R.id.carModelInput, "Rio"); type(R.id.carColorInput, "White")
        type(R.id.carYearInput, "2016"); type(R.id.plateInput, "123456"); type(R.id.seatsInput, "4")
        a.v<View>(R.id.cityInput).performClick()
        // Types "hama" into the city picker's search box and clicks row 0; the assertion at the
        // end expects that row to be the first result of Places.search for the same text.
        latestAlert().window!!.decorView.let { it.all(EditText::class.java).first().setText("hama"); it.all(ListView::class.java).first().performItemClick(null, 0, 0) }
        a.v<RadioGroup>(R.id.genderGroup).check(R.id.genderMale)
        a.v<Spinner>(R.id.vehicleTypeSpinner).setSelection(1)   // car
        a.v<Spinner>(R.id.conditionSpinner).setSelection(2)     // good

        a.v<View>(R.id.photoGalleryButton).performClick()
        answerPicker(a, picture("face.jpg"))
        // The upload ends when the status text changes, and the server record must already hold
        // the photo URL before any save.
        stub.waitUntil { a.v<TextView>(R.id.photoStatus).text == a.getString(R.string.p49_photo_uploaded) }
        assertTrue(driverProfileOf(stub.server, me).photoUrl.isNotBlank())

        // أول حفظ يفتح خدمات المركبة: تبقى الشاشة ويظهر أن الخدمات ناقصة.
        a.v<View>(R.id.saveButton).performClick()
        // The service checkboxes are only added after the first save answers, so the box is read
        // after that click.
        val services = a.v<LinearLayout>(R.id.servicesBox)
        // Waits for the save button to be enabled again too, so the second click is not made while
        // the first save is still running.
        stub.waitUntil { services.childCount > 0 && a.v<View>(R.id.saveButton).isEnabled }
        // After the first save, only one missing item remains; removePrefix drops the bullet when
        // present.
        assertEquals("Services", a.v<TextView>(R.id.missingList).text.toString().removePrefix("• "))
        (services.getChildAt(0) as CheckBox).isChecked = true
        a.v<View>(R.id.saveButton).performClick()
        // Finishing the screen is the sign that the second save was accepted.
        stub.waitUntil { a.isFinishing }
        val p = driverProfileOf(stub.server, me)
        assertEquals(Places.search(Places.all(app), "hama").first().name, p.city)
        assertEquals(listOf("taxi"), p.services)
        // The car label joins make, model and colour with spaces: "Kia", "Rio", "White" gives "Kia
        // Rio White".
        assertEquals("Kia Rio White", stub.server.rides.driver(me.id).car)
    }

    @Test fun gateLeadsToDocumentsWhenOnlyDocumentsAreMissingElseToTheProfile() {
        val me = stub.loginAs("0944300002", role = "driver")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Calls the availability API directly, as going online would, and turns the response into
        // the gate's error.
        fun goOnline(): ProfileGate.ApiError {
            val r = runBlocking { ApiClient.api.setAvailability(mapOf("available" to true)) }
            return ProfileGate.read(r)
        }
        // Shows the gate for the error on the bare host, accepts it and returns the started
        // screen's class; nextStartedActivity consumes that intent, so each call sees only its own
        // start.
        fun nextScreen(e: ProfileGate.ApiError): String {
            assertTrue(e.isProfileIncomplete)
            ProfileGate.show(host, e.missingFields, e.message)
            latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            stub.waitUntil { shadowOf(host).peekNextStartedActivity() != null }
            return shadowOf(host).nextStartedActivity.component!!.className
        }
        // With every field missing, the gate leads to the profile screen.
        assertEquals(DriverProfileActivity::class.java.name, nextScreen(goOnline()))

        // Fills every profile field directly in the server record, so that only the document
        // photos are still missing on the next try.
        driverProfileOf(stub.server, me).apply {
            fullName = "Rana"; nationalId = "1"; licenseNo = "2"; city = "حمص"; gender = "female"; vehicleType = "car"
            vehicleCondition = "good"; carMake = "Kia"; carModel = "Rio"; carColor = "Red"; carYear = 2015; plateNo = "9"
            services = listOf("taxi"); photoUrl = "x"
        }
        val docsOnly = goOnline()
        // Exactly these three keys remain, and with only document keys missing the gate leads to
        // the documents screen.
        assertEquals(setOf("licensePhoto", "idPhoto", "carPhoto"), docsOnly.missingFields.map { it.key }.toSet())
        assertEquals(DriverDocsActivity::class.java.name, nextScreen(docsOnly))
        // Empty key list: the profile, not the documents.
        ProfileGate.show(host, emptyList(), "x")
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        stub.waitUntil { shadowOf(host).peekNextStartedActivity() != null }
        assertEquals(DriverProfileActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test fun driverSetsRadiusAndBaseLocationAndSeesReadiness() {
        val me = stub.loginAs("0944300003", role = "driver")
        // The location permission is granted before the screen is built, so its location request
        // runs with the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val a = Robolectric.buildActivity(DriverSettingsActivity::class.java).setup().get()
        val status = a.v<TextView>(R.id.visStatus)
        stub.waitUntil { status.visibility == View.VISIBLE }
        // A new driver starts with the bad-visibility status and four readiness rows.
        assertEquals(a.getString(R.string.d48_vis_bad), status.text.toString())
        assertEquals(4, a.v<LinearLayout>(R.id.visList).childCount)

        a.v<Slider>(R.id.radiusSlider).value = 3.5f
        a.v<View>(R.id.saveRadiusButton).performClick()
        // Waits for both the stored radius and the re-enabled button, so the label check runs
        // after the save round trip.
        stub.waitUntil { driverProfileOf(stub.server, me).serviceRadius == 3.5 && a.v<View>(R.id.saveRadiusButton).isEnabled }
        // The label is formatted from the string "3.5", not from the float.
        assertEquals(a.getString(R.string.d48_radius_km, "3.5"), a.v<TextView>(R.id.radiusValue).text.toString())

        a.v<View>(R.id.useGpsButton).performClick()
        // Delivers a current GPS location at 33.51, 36.29 to the screen that the button started
        // listening.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 33.51; longitude = 36.29; time = System.currentTimeMillis() })
        stub.waitUntil { a.v<TextView>(R.id.pickedText).text.isNotBlank() }
        a.v<View>(R.id.saveLocationButton).performClick()
        // Saving goes to the rides record, whose stored latitude must equal the sent value within
        // 1e-9.
        stub.waitUntil { stub.server.rides.driver(me.id).hasLocation }
        assertEquals(33.51, stub.server.rides.driver(me.id).lat, 1e-9)
        val rows = a.v<LinearLayout>(R.id.visList)
        // After the save, the readiness list reloads and must contain a "Base location" row with
        // its progress spinner hidden.
        stub.waitUntil { rows.all(TextView::class.java).any { it.text == "Base location" } && !a.v<View>(R.id.visProgress).isShown }
    }

    @Test fun driverUploadsReplacesAndDeletesDocumentsAndCarPhotos() {
        val me = stub.loginAs("0944300004", role = "driver")
        val a = Robolectric.buildActivity(DriverDocsActivity::class.java).setup().get()
        // The gallery buttons appear only after the document list has loaded.
        stub.waitUntil { a.window.decorView.all(Button::class.java).any { it.text == a.getString(R.string.s414_gallery) } }
        // This is the server's live record, re-read by each ready check after an action.
        val docs = driverProfileOf(stub.server, me)
        // ready = the upload or delete finished on the screen too (its subtitle is back).
        fun ready(done: () -> Boolean) = stub.waitUntil { done() && a.v<TextView>(R.id.u413Subtitle).text == a.getString(R.string.s414_docs_sub) }

        a.button(R.string.s414_gallery, 0).performClick()                 // licence
        answerPicker(a, picture("licence.jpg"))
        ready { docs.license != null }
        // Kept by reference so the replace step can be detected by identity (!==) rather than by
        // content.
        val first: StoredFile = docs.license!!

        a.button(R.string.s414_replace).performClick()
        // Picks the first entry of the replace dialog, which must open the picker that
        // answerPicker then answers.
        latestAlert().listView.performItemClick(null, 0, 0)
        answerPicker(a, picture("licence2.jpg"))
        ready { docs.license !== first }

        a.button(R.string.s414_gallery, 1).performClick()                 // first car photo (ID stays missing)
        answerPicker(a, picture("car.jpg"))
        ready { docs.cars.size == 1 }
        // Only the licence and the car photo have files, so there are exactly two delete buttons;
        // the missing ID document has none.
        assertEquals(2, a.window.decorView.all(Button::class.java).count { it.text == a.getString(R.string.s414_delete) })
        // In tree order, delete index 1 is the car photo; once it is gone, index 0 is the licence.
        a.button(R.string.s414_delete, 1).performClick()                  // the car photo
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ready { docs.cars.isEmpty() }
        a.button(R.string.s414_delete, 0).performClick()                  // the licence
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ready { docs.license == null }
        // The ID document was never uploaded and stays null through all the deletes.
        assertNull(docs.idDoc)
    }

    @Test fun driverWithMissingDocumentsIsRemindedOnceADay() {
        stub.loginAs("0944300005", role = "driver")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The reminder needs only a host activity; the driver has no documents, so a dialog is
        // expected.
        DocsReminder.check(host)
        stub.waitUntil { ShadowDialog.getLatestDialog() != null }
        val d = latestAlert()
        assertTrue(d.shows(host.getString(R.string.s414_reminder_title)))
        // Formats the deadline template with an empty argument and compares only the text before
        // its first space, so the argument the screen passes does not affect the check.
        assertTrue(d.message().startsWith(host.getString(R.string.s414_deadline, "").substringBefore(" ")))
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        stub.waitUntil { shadowOf(host).peekNextStartedActivity() != null }
        assertEquals(DriverDocsActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        // Accepting the reminder both opens the documents screen and dismisses the dialog.
        assertFalse(d.isShowing)
        // Shown once: a second check the same day asks nothing.
        DocsReminder.check(host)
        // Runs any work the second check posted before the identity check.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Still the same dialog object, so the second check showed nothing new.
        assertTrue(ShadowDialog.getLatestDialog() === d)
    }
}
