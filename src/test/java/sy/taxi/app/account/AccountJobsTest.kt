/*
 * Robolectric tests that drive the menu's account screens against the StubServer started by
 * StubRule, and check both what the screen shows and what the server stored. open builds and sets
 * up an activity and records its controller so restore can end it. tap finds a TextView with exact
 * text and clicks its nearest clickable ancestor. stub.waitUntil idles the main looper until
 * network results posted back have landed. The tests cover ride paging and detail refresh, the
 * driver upgrade, switching to Arabic with right-to-left layout, the legal link, saved places,
 * theme sync and the update card.
 */
package sy.taxi.app.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.app.LocaleManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.util.Locale
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import sy.taxi.app.R
import sy.taxi.app.StubRule
import sy.taxi.app.data.Session
import sy.taxi.app.ui.DriverActivity
import sy.taxi.app.ui.DriverProfileActivity
import sy.taxi.app.ui.InfoActivity
import sy.taxi.app.ui.account.BecomeDriverActivity
import sy.taxi.app.ui.account.MeCache
import sy.taxi.app.ui.account.OrderDetailActivity
import sy.taxi.app.ui.account.OrdersActivity
import sy.taxi.app.ui.account.SavedPlacesActivity
import sy.taxi.app.ui.account.SettingsActivity
import sy.taxi.app.ui.RiderActivity
import sy.taxi.app.ui.theme.ThemeManager
import sy.taxi.app.ui.theme.Ts
import sy.taxi.app.util.Lang
import sy.taxi.stub.Spot
import sy.taxi.stub.account
import sy.taxi.stub.favorites
import sy.taxi.stub.rides
import sy.taxi.app.views
import sy.taxi.app.texts

/** The menu's account jobs against the stand-in server: rides, driver upgrade, language, saved places, about. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * The rule starts a fresh server and resets the app's shared state before each test, and stops
     * the server after it.
     */
    @get:Rule val stub = StubRule()
    /**
     * A getter, so each use reads the application Robolectric set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Captured when the test instance is built, before any test changes the locale, so restore can
     * put it back.
     */
    private val locale = Locale.getDefault()

    /**
     * Every controller opened by open; restore ends them in order.
     */
    private val opened = ArrayList<ActivityController<*>>()

    /**
     * MeCache needs the application before any screen reads the cached account.
     */
    @Before fun init() = MeCache.init(app)
    /** Screens end as the user leaves them (MyMap and AppCompat keep live ones); Lang and the locale go back to English. */
    @After fun restore() {
        // runCatching lets teardown go on when a controller was already recreated or cannot step
        // through pause, stop and destroy.
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        Lang.set("en"); Locale.setDefault(locale)
    }

    /**
     * setup() takes the activity through create, start and resume so its views exist and it is
     * visible.
     */
    private fun <A : Activity> open(cls: Class<A>, intent: Intent? = null): ActivityController<A> =
        (if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)).setup().also { opened += it }

    /**
     * Matches whole text exactly, so "Home 1" does not match "Home 11" or "Home 21".
     */
    private fun withText(v: View, text: String) = views(v).filterIsInstance<TextView>().filter { it.text.toString() == text }
    /** Clicks the row or card that holds [text]. */
    private fun tap(v: View, text: String) {
        // Walks parents until a clickable view is found; at the root it returns null, and
        // firstNotNullOf throws if no match has a clickable ancestor.
        fun up(x: View): View? = if (x.isClickable) x else (x.parent as? View)?.let(::up)
        // Idling after the click runs the work the click posted to the main looper.
        withText(v, text).firstNotNullOf(::up).performClick(); idle()
    }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Robolectric's most recently shown dialog, used for confirm boxes and sheets.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()

    /**
     * 21 rides are more than the first page shows: the newest, Home 21, appears at once, while
     * Home 1 appears only after Show more, and then the button disappears.
     */
    @Test fun ridesArePagedAndOneOpensWithItsLatestState() {
        val me = stub.loginAs("0933600001")
        val store = stub.server.rides
        // The 21 rides share one owner and fixed points; only the labels carry the ride number.
        val rides = (1..21).map { store.create(me, Spot(33.51, 36.27, "Home $it"), Spot(33.52, 36.31, "Souq $it"), "taxi", 1, false) }
        val screen = open(OrdersActivity::class.java).get()
        val root = screen.window.decorView
        stub.waitUntil { texts(root).contains("Home 21") }
        assertTrue(withText(root, "Home 1").isEmpty())
        tap(root, "Show more")                                  // الصفحة التالية: before = آخر معرّف
        stub.waitUntil { withText(root, "Home 1").isNotEmpty() }
        assertTrue(withText(root, "Show more").isEmpty())

        // New rides show the pending status in the list.
        assertTrue(texts(root).contains(app.getString(R.string.st_pending)))
        // The ride is cancelled on the server after the list is loaded, so the detail screen must
        // fetch again to show Cancelled.
        store.cancel(rides[0], "rider", "")                     // تغيّر على السيرفر بعد القائمة
        tap(root, "Home 1")
        // The intent the list fired on tap is reused to open the detail screen, so it carries
        // whatever the list put in it.
        val shown = shadowOf(screen).nextStartedActivity
        val detail = open(OrderDetailActivity::class.java, shown).get()
        val box = detail.findViewById<View>(R.id.odContent)!!
        stub.waitUntil { texts(box).contains("Cancelled") }     // refreshed from rides/{id}
        assertTrue(texts(box).contains("Souq 1"))
    }

    @Test fun aRiderBecomesADriverAndLandsOnTheDriverProfile() {
        val me = stub.loginAs("0933600011")
        val screen = open(BecomeDriverActivity::class.java).get()
        tap(screen.window.decorView, "Become a driver")
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        stub.waitUntil { screen.isFinishing }
        // me is the server's account object, so this checks the role stored on the server, and the
        // next line checks the app's Session.
        assertEquals("driver", me.role)
        assertTrue(Session.isDriver)
        // As the test relies on, started intents come back newest first, so the profile was
        // started after DriverActivity.
        val started = shadowOf(screen)
        // the last one started is on top
        assertEquals(DriverProfileActivity::class.java.name, started.nextStartedActivity.component!!.className)
        assertEquals(DriverActivity::class.java.name, started.nextStartedActivity.component!!.className)
    }

    @Test fun arabicChosenInSettingsShowsRightToLeft() {
        val c = open(SettingsActivity::class.java)
        tap(c.get().window.decorView, "Language")
        (dialog() as AlertDialog).listView.performItemClick(null, Lang.NAMES.keys.indexOf("ar"), 0)
        idle()
        assertEquals("ar", Lang.current())
        // Robolectric's LocaleManager only keeps the app's language; the system then applies it.
        assertEquals("ar", app.getSystemService(LocaleManager::class.java)!!.applicationLocales.toLanguageTags())
        // Resource qualifiers are switched by hand so the recreated screen resolves the Arabic
        // strings and RTL direction.
        RuntimeEnvironment.setQualifiers("ar")
        val root = c.recreate().get().window.decorView
        assertTrue(texts(root).contains("الإعدادات"))
        assertTrue(texts(root).contains("العربية"))
        assertEquals(View.LAYOUT_DIRECTION_RTL, root.layoutDirection)
    }

    @Test fun aLegalPageOpensOnTheServersSite() {
        val screen = open(SettingsActivity::class.java).get()
        val root = screen.window.decorView
        // The terms row appears only after the screen has loaded data from the server.
        stub.waitUntil { texts(root).contains("Terms of use") }
        tap(root, "Terms of use")
        // The link is built from the server's origin, so it follows whatever server the app points
        // at.
        assertEquals(stub.server.origin + "/legal/terms", shadowOf(screen).nextStartedActivity.dataString)
    }

    @Test fun aPlaceIsAddedAtMyLocationAndRemovedFromTheList() {
        val me = stub.loginAs("0933600031")
        // Fine location is granted so the permission checks pass before a fix is read.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The simulated GPS fix carries the current time, so it counts as the newest cached fix.
        shadowOf(app.getSystemService(LocationManager::class.java)!!).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 33.5; longitude = 36.3; time = System.currentTimeMillis() })
        val screen = open(SavedPlacesActivity::class.java).get()
        val root = screen.window.decorView
        assertTrue(texts(root).contains("No saved places yet"))
        tap(root, "Add my current location")
        val sheet = dialog().window!!.decorView
        // The name field is found by its hint, since the sheet is a dialog outside the activity's
        // view tree.
        views(sheet).filterIsInstance<EditText>().first { it.hint == "Name" }.setText("Gym")
        tap(sheet, "Save")
        val fav = stub.server.favorites
        // Waits for the server's favorites store to hold the label for this owner, proving the
        // upload reached it.
        stub.waitUntil { fav.all.values.any { it.owner == me.id && it.label == "Gym" } }
        // single() also checks that exactly one place was saved; its latitude is the simulated
        // 33.5.
        assertEquals(33.5, fav.all.values.single().lat, 1e-6)
        // The row first shows a not-synced mark, which clears once the server has confirmed the
        // place.
        stub.waitUntil { texts(root).contains("Gym") && !texts(root).contains("not synced yet") }

        tap(root, "Gym")
        // Delete on the row's sheet still needs the confirm dialog's positive button.
        tap(dialog().window!!.decorView, "Delete")
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        stub.waitUntil { fav.all.isEmpty() }
        stub.waitUntil { texts(root).contains("No saved places yet") }
    }

    @Test fun themeAndModeChosenInSettingsStyleTheAppAndReachTheServer() {
        val me = stub.loginAs("0933600041")
        val root = open(SettingsActivity::class.java).get().window.decorView
        // The theme swatch is found by a description that starts with its name, and the mode
        // button by its exact description.
        views(root).first { it.contentDescription?.startsWith("Fresh") == true }.performClick()
        views(root).first { it.contentDescription == "Light" }.performClick()
        stub.waitUntil { me.uiTheme == "fresh" && me.uiMode == "light" }
        // A newly created screen must pick up the chosen theme when it is built.
        val next = open(SettingsActivity::class.java).get()
        // Colours resolved from the Fresh Light style are the expected values for the new screen's
        // theme attributes.
        val freshLight = ContextThemeWrapper(app, R.style.Theme_Taxi_Fresh_Light)
        assertEquals(Ts.color(freshLight, R.attr.tsPrimary), Ts.color(next, R.attr.tsPrimary))
        assertEquals(Ts.color(freshLight, R.attr.tsBg), Ts.color(next, R.attr.tsBg))
    }

    /** Rule: the first main screen after login takes the account's look, unless the device holds a change not yet sent. */
    @Test fun theServersThemeIsAppliedOnTheMainScreen() {
        // The look is set on the server account before the main screen opens, so the app must take
        // it from there.
        val me = stub.loginAs("0933600051").apply { uiTheme = "fresh"; uiMode = "light" }
        val c = open(RiderActivity::class.java)
        stub.waitUntil { ThemeManager.getTheme() == "fresh" }
        assertEquals("light", ThemeManager.getMode())
        assertTrue(ThemeManager.getChosen())

        // Logged out, the user picks gold on the device: the next login sends it instead of taking the server's.
        c.pause(); Session.token = ""; ThemeManager.onLoggedOut()
        // A choice made on the device while logged out counts as a change not yet sent.
        ThemeManager.set(app, "gold", "light")
        Session.token = stub.server.accounts.issue(me)
        // Resuming with a new token makes the screen sync again, and the device's gold must win
        // over the server's fresh.
        c.resume()
        stub.waitUntil { me.uiTheme == "gold" }
        assertEquals("gold", ThemeManager.getTheme())
    }

    @Test fun aboutShowsTheUpdateTheServerOffers() {
        // The update offer lives under the "app" key of the server's info map; the card shows its
        // version.
        stub.server.account.info["app"] = mapOf("version" to "2.9.1", "size" to "18 MB", "date" to "", "url" to "https://taxi.example/app.apk")
        val info = open(InfoActivity::class.java, InfoActivity.intent(app)).get()
        val card = info.findViewById<View>(R.id.aboutUpdateCard)!!
        stub.waitUntil { card.visibility == View.VISIBLE }
        assertTrue(texts(card).contains("2.9.1"))
        // The about page itself stays visible alongside the update card.
        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.aboutPage)!!.visibility)
    }
}
