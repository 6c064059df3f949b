/*
 * Exercises the SOS safety flow under Robolectric against the rule's server. It covers raising an
 * alert from the hold button, sending position updates, and stopping the alert. It also covers a
 * contact seeing an alert by polling and by push, retrying after a failed send, and saving and
 * testing emergency contacts. SosManager and SosIncoming keep state for the whole process, so init
 * loads MeCache before each test and end stops any live alert afterwards. Tests read SosManager's
 * flags alongside the server's safety records. Timed behaviour is driven by advancing the main
 * looper's clock, while stub.waitUntil waits for server answers.
 */
package sy.taxi.app.safety

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.MotionEvent
import com.google.firebase.messaging.RemoteMessage
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Session
import sy.taxi.app.data.api.Safety414Api
import sy.taxi.app.ui.account.MeCache
import sy.taxi.app.ui.safety.EmergencyContactsActivity
import sy.taxi.app.ui.safety.EmergencyPrompt
import sy.taxi.app.ui.safety.SafetyHooks
import sy.taxi.app.ui.safety.SosActiveActivity
import sy.taxi.app.ui.safety.SosAlertActivity
import sy.taxi.app.ui.safety.SosFlow
import sy.taxi.app.ui.safety.SosHoldButton
import sy.taxi.app.ui.safety.SosIncoming
import sy.taxi.app.ui.safety.SosManager
import sy.taxi.app.util.TaxiMessagingService
import sy.taxi.stub.SosAlert
import sy.taxi.stub.Spot
import sy.taxi.stub.rides
import sy.taxi.stub.safety
import sy.taxi.app.views
import sy.taxi.app.texts
import java.net.ServerSocket

/** SOS from the hold button to "I'm safe", incoming alerts, emergency contacts and their test. */
@RunWith(RobolectricTestRunner::class)
class SosTest {
    @get:Rule val stub = StubRule()
    private val app: Context get() = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * Each test starts with MeCache initialised on the application; later checks read its loaded
     * flag and cached emergency phone.
     */
    @Before fun init() { MeCache.init(app) }

    /** SosManager lives for the process: a test leaves no alert running for the next one. */
    @After fun end() {
        // stop answers through a callback, so the test waits for it before the next test can run.
        if (SosManager.live) { var done = false; SosManager.stop(app) { done = true }; stub.waitUntil { done } }
        SosManager.clearIfIdle()
    }

    /**
     * Matches the exact visible text; first throws when no view shows it.
     */
    private fun click(root: View, text: String) =
        views(root).filterIsInstance<TextView>().first { it.text.toString() == text }.performClick()
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** What the hold button does once held: the alert goes out and the live screen opens. */
    private fun sos(host: AppCompatActivity, ride: Int = 0) {
        // The alert is raised for the given ride (0 for none), and the live screen is started by
        // hand; 5 s of looper time lets the location lookup finish or time out.
        SosManager.trigger(host, ride)
        host.startActivity(SosActiveActivity.intent(host))
        looper.idleFor(Duration.ofSeconds(5))
    }

    /**
     * A GPS fix with 5 m accuracy, timestamped at the moment it is built.
     */
    private fun fix(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
    }

    @Test fun holdingSosShowsContactsAndNumbersSendsThePositionAndStopsWhenSafe() {
        val mum = stub.server.accounts.create("0944300002", "secret1", "Mum")
        stub.loginAs("0933300001", name = "Rami").apply { emergencyName = "Mum"; emergencyPhone = "0944300002" }
        // The location permission and a last known fix give the alert a position even when no
        // fresh fix arrives.
        shadowOf(app as android.app.Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(33.51, 36.27))
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

        // the home screen's SOS button opens the hold dialog; a held finger fills the ring
        SosFlow.smallButton(host).performClick()
        looper.idle()
        val hold = views(dialog().window!!.decorView).filterIsInstance<SosHoldButton>().single()
        // Only ACTION_DOWN is sent, so the finger stays down; 2.1 s of looper time then completes
        // the hold.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        looper.idleFor(Duration.ofMillis(2100))
        looper.idleFor(Duration.ofSeconds(5))   // the fresh fix times out; the last known one goes
        // alertId turns positive once the server has created the alert.
        stub.waitUntil { SosManager.alertId > 0 }
        val alert = stub.server.safety.alerts.single()
        assertEquals(33.51, alert.lat!!, 1e-6)
        // The account whose phone matches the emergency contact is among those notified.
        assertTrue(mum.id in alert.notified)
        val started = shadowOf(host).nextStartedActivity
        assertEquals(SosActiveActivity::class.java.name, started.component!!.className)
        // The live screen is built from the intent the host actually started.
        val screen = Robolectric.buildActivity(SosActiveActivity::class.java, started).setup().get()
        val shown = texts(screen.window.decorView)
        assertTrue(shown, shown.contains("Mum") && shown.contains("Police 112") && shown.contains("Ambulance 110"))

        // every 20 s the newest fix goes to the server
        lm.simulateLocation(fix(33.52, 36.29))
        looper.idleFor(Duration.ofSeconds(21))
        stub.waitUntil { alert.lat == 33.52 }

        click(screen.window.decorView, "I'm safe")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        stub.waitUntil { !alert.active }
        stub.waitUntil { screen.isFinishing }
        assertFalse(SosManager.live)
    }

    @Test fun aContactWhoIsAUserSeesTheAlertByPollingAndByPushAndOpensIt() {
        val mum = stub.loginAs("0944300062", name = "Mum")
        val rami = stub.server.accounts.create("0933300061", "secret1", "Rami")
        // The alert already lists the logged-in user as notified, so it is due on this user's next
        // poll.
        val alert = SosAlert(stub.server.safety.next(), rami.id, 0, 33.51, 36.27).also { it.notified += mum.id; stub.server.safety.alerts += it }
        // The notification permission lets the push handler post its notification.
        shadowOf(app as android.app.Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

        // polling on the home screen's resume opens the alert
        SafetyHooks.onMainResume(home)
        stub.waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals(SosAlertActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // the push message: a full-screen notification, and the screen comes forward
        Robolectric.setupService(TaxiMessagingService::class.java).onMessageReceived(RemoteMessage(Bundle().apply {
            mapOf("kind" to "sos", "alertId" to "${alert.id}", "name" to "Rami", "phone" to rami.phone,
                "shareUrl" to "${stub.server.baseUrl}share/${alert.token}", "lat" to "33.51", "lng" to "36.27")
                .forEach { (k, v) -> putString(k, v) }
        }))
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The push posts exactly one notification and starts the alert screen from the application
        // context.
        assertEquals(1, nm.allNotifications.size)
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(SosAlertActivity::class.java.name, opened.component!!.className)

        val screen = Robolectric.buildActivity(SosAlertActivity::class.java, opened).setup().get()
        assertTrue(texts(screen.window.decorView).contains("Rami needs help"))
        // Opening the alert screen removes the notification.
        assertEquals(0, nm.allNotifications.size)
        click(screen.window.decorView, "Call")
        // Each action starts a view intent: a tel: dial, a geo: map position, and the share URL
        // for live location.
        assertEquals("tel:${rami.phone}", shadowOf(screen).nextStartedActivity.data.toString())
        click(screen.window.decorView, "Open in maps")
        assertTrue(shadowOf(screen).nextStartedActivity.data.toString().startsWith("geo:33.51,36.27"))
        click(screen.window.decorView, "Live location")
        assertEquals("${stub.server.baseUrl}share/${alert.token}", shadowOf(screen).nextStartedActivity.data.toString())

        // share/{token} refreshes it: Rami stopped the alert
        alert.active = false
        // 16 s of looper time lets the screen's next refresh see that the alert has ended.
        looper.idleFor(Duration.ofSeconds(16))
        stub.waitUntil { texts(screen.window.decorView).contains("The alert has ended") }
    }

    @Test fun anAlertThatAnswersAfterTheAppLeftTheScreenOpensOnTheNextResume() {
        val mum = stub.loginAs("0944300064", name = "Mum")
        val rami = stub.server.accounts.create("0933300063", "secret1", "Rami")
        SosAlert(stub.server.safety.next(), rami.id, 0, 33.51, 36.27).also { it.notified += mum.id; stub.server.safety.alerts += it }
        val ctl = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val home = ctl.get()
        SafetyHooks.onMainResume(home)
        // The host is paused and stopped while the poll is still in flight, and its answer must
        // not start a screen while the app is away.
        ctl.pause().stop()                                      // left before the poll answered
        // polling goes false once that in-flight poll has finished.
        stub.waitUntil { !SosIncoming.polling }
        assertEquals(null, shadowOf(home).peekNextStartedActivity())

        ctl.restart().start().resume()
        // the 15 s poll gap has passed (it runs on the wall clock)
        SosIncoming::class.java.getDeclaredField("lastPoll").apply { isAccessible = true }.setLong(null, 0L)
        SafetyHooks.onMainResume(home)
        stub.waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals(SosAlertActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test fun aFailedAlertIsRetriedFromTheLiveScreen() {
        stub.loginAs("0933300011")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The working address is saved so it can be restored before the retry.
        val good = Session.baseUrl
        // ServerSocket(0) asks the system for a free port, and use closes the socket before sos
        // runs.
        Session.baseUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/api/taxi/v1/"   // a port just freed: no connection
        sos(host)
        // The send fails on the refused connection, and the live screen shows the failure with a
        // retry.
        stub.waitUntil { SosManager.failed }
        val screen = Robolectric.buildActivity(SosActiveActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        assertTrue(texts(screen.window.decorView).contains("The alert could not be sent"))
        // The address is restored before pressing retry, so the second attempt reaches the server.
        Session.baseUrl = good
        click(screen.window.decorView, "Try again")
        looper.idleFor(Duration.ofSeconds(5))
        stub.waitUntil { SosManager.alertId > 0 }
        // Only the retried alert exists on the server, because the failed attempt created none.
        assertEquals(1, stub.server.safety.alerts.size)
        stub.waitUntil { texts(screen.window.decorView).contains("I'm safe") }
    }

    @Test fun aRefusedRideIsDroppedAndAnAlertTheServerEndedStops() {
        val me = stub.loginAs("0933300021")
        val ride = stub.server.rides.create(me, Spot(33.51, 36.27, "A"), Spot(33.52, 36.30, "B"), "taxi", 1, false)
        ride.status = "completed"   // SOS on a finished ride: 409, sent again without the ride
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        sos(host, ride.id)
        stub.waitUntil { SosManager.alertId > 0 }
        val alert = stub.server.safety.alerts.single()
        // rideId 0 shows the alert that got through was sent without the finished ride.
        assertEquals(0, alert.rideId)

        // stopped elsewhere: the stop answers 409 and still ends it here
        alert.active = false
        var stopped: Boolean? = null
        // stop reports true and sets ended even though the server had already ended the alert.
        SosManager.stop(host) { stopped = it }
        stub.waitUntil { stopped != null }
        assertTrue(stopped!!)
        assertTrue(SosManager.ended)
    }

    @Test fun contactsAreSavedAndTestedAndTooManyTestsAreRefused() {
        stub.server.accounts.create("0944300042", "secret1", "Mum")
        val me = stub.loginAs("0933300041")
        val screen = Robolectric.buildActivity(EmergencyContactsActivity::class.java).setup().get()
        // The first two EditTexts in tree order are taken as the name and then the phone.
        val fields = views(screen.window.decorView).filterIsInstance<android.widget.EditText>()
        fields[0].setText("Mum"); fields[1].setText("0944300042")
        click(screen.window.decorView, "Save")
        // The contact is saved on the server first and then reflected into MeCache.
        stub.waitUntil { me.emergencyPhone == "0944300042" }
        assertEquals("Mum", me.emergencyName)
        stub.waitUntil { MeCache.emergencyPhone == "0944300042" }

        // each answer is awaited (its toast) before the next tap, so answers can't overtake each other
        val test = {
            val n = ShadowToast.shownToastCount()
            views(screen.window.decorView).filterIsInstance<TextView>().first { it.text == "Send a test message" }.performClick()
            stub.waitUntil { ShadowToast.shownToastCount() > n }
            ShadowToast.getTextOfLatestToast()
        }
        // The first test names the contact; the fourth is refused, and only three tests are
        // recorded on the server.
        assertEquals("Test sent to Mum", test())
        repeat(2) { test() }
        assertTrue(test().startsWith("Too many test messages"))
        assertEquals(3, stub.server.safety.tests.size)
    }

    @Test fun withoutContactsTheHomeScreenOffersToAddThem() {
        stub.loginAs("0933300051")
        // Writes map_done = true into the setup preferences before the host activity is built.
        app.getSharedPreferences("taxi_setup4132", Context.MODE_PRIVATE).edit().putBoolean("map_done", true).apply()
        // The host gets window focus, as a visible screen would.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().windowFocusChanged(true).get()
        EmergencyPrompt.maybeShow(host)
        // The prompt needs MeCache loaded; 3 s of looper time then lets its delayed dialog appear.
        stub.waitUntil { MeCache.loaded }
        looper.idleFor(Duration.ofSeconds(3))
        val d = dialog()
        assertTrue(d.isShowing)
        // The dialog's positive button opens EmergencyContactsActivity from the host.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        looper.idle()
        assertEquals(EmergencyContactsActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }
}
