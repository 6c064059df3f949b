/*
 * Drives the rider screen through its real views under Robolectric, with the rule's server
 * answering ApiClient calls, covering each rider job from choosing a route to rating a finished
 * ride. Most tests log in, launch RiderActivity (sometimes with a share intent), act on views, and
 * then assert on both the screen and the server's ride store. The click and idle helpers run the
 * paused main looper after each action. The poll helper moves simulated time forward a second at a
 * time, so the screen's timers fire while stub.waitUntil checks a condition. Server records such
 * as RideRec and driver entries are changed directly to move a ride through its stages, and the
 * screen has to pick those changes up on a later poll. A test that seeds server data tied to the
 * rider must call login first, because launch only logs in when no account is set yet.
 */
package sy.taxi.app.rider

import android.Manifest
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaRecorder
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.materialswitch.MaterialSwitch
import java.io.File
import java.time.Duration
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import sy.taxi.app.R
import sy.taxi.app.StubRule
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.MyMap
import sy.taxi.app.texts
import sy.taxi.app.ui.RiderActivity
import sy.taxi.app.ui.account.OrderDetailActivity
import sy.taxi.app.ui.voice.VoiceRecorderView
import sy.taxi.app.util.Notify
import sy.taxi.app.util.Ui
import sy.taxi.stub.Account
import sy.taxi.stub.RideRec
import sy.taxi.stub.Spot
import sy.taxi.stub.StoredFile
import sy.taxi.stub.account
import sy.taxi.stub.driverProfileOf
import sy.taxi.stub.favorites
import sy.taxi.stub.rides

/** The rider's jobs, driven through RiderActivity's views against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class RiderJobsTest {
    /**
     * Every test reaches server state, logins and waiting through this rule, so it must exist
     * before any helper below runs.
     */
    @get:Rule val stub = StubRule()

    /**
     * Set together with the activity by launch; withRoute sends new intents through it and settle
     * tears the activity down through it.
     */
    private lateinit var c: ActivityController<RiderActivity>
    private lateinit var a: RiderActivity
    /**
     * The logged-in rider, set once by login; myRide and acceptedRide use its id to find or create
     * this rider's rides.
     */
    private lateinit var me: Account
    /**
     * A getter, so each access reads the rule's current server rather than a copy held from
     * construction.
     */
    private val store get() = stub.server.rides
    /**
     * The !! turns a view id missing from the current layout into an immediate
     * NullPointerException, so the test fails at the lookup.
     */
    private fun <V : View> v(id: Int): V = a.findViewById<V>(id)!!
    private fun text(id: Int) = v<TextView>(id).text.toString()
    private fun shown(id: Int) = v<View>(id).visibility == View.VISIBLE
    /**
     * Running the looper after every click lets posted work, such as dialogs and view updates,
     * finish before the next assertion reads the screen.
     */
    private fun click(id: Int) { v<View>(id).performClick(); idle() }
    /**
     * With ms = 0 only tasks that are already due run; a positive ms advances the paused looper's
     * clock, which fires delayed callbacks such as polling timers and debounces.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /** Waits through the screen's polling (5 s live, 15 s idle) until [done] holds. */
    private fun poll(done: () -> Boolean) = stub.waitUntil(20_000) { idle(1000); done() }

    /** The screen's saved-places sync finishes before the server stops, so no later test waits on it. */
    @After fun settle() {
        // A test that failed before launch has no activity, and reading the lateinit property
        // would throw UninitializedPropertyAccessException.
        if (!::a.isInitialized) return
        c.pause().stop().destroy()
    }
    /**
     * Builds an explicit ACTION_SEND text intent aimed at RiderActivity, as another app sharing a
     * place would; the tests pass bare "lat,lng" text, map URLs with a q parameter, and URLs
     * embedded in a sentence.
     */
    private fun share(text: String) = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        .setClassName("sy.taxi.app", RiderActivity::class.java.name)
    /**
     * Casts the most recently shown dialog, so it throws ClassCastException when the latest one is
     * a date or time picker.
     */
    private fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    private fun login() { me = stub.loginAs("0933200001", name = "Rana") }

    private fun launch(intent: Intent? = null): RiderActivity {
        // Logging in only when no account exists lets tests that already called login keep their
        // rider and the data seeded for it.
        if (!::me.isInitialized) login()
        // Passing the intent to buildActivity makes it the activity's launch intent, so the shared
        // text is available from the first lifecycle step.
        c = if (intent == null) Robolectric.buildActivity(RiderActivity::class.java)
        else Robolectric.buildActivity(RiderActivity::class.java, intent)
        // setup() walks create, start, postCreate, resume and visible; the idle that follows
        // flushes whatever those steps posted.
        a = c.setup().get()
        idle()
        return a
    }

    /** Pickup at Umayyad Square by a shared link, destination at Abbasiyyin by a second share. */
    private fun withRoute() {
        // The first share carries only a coordinate pair and is expected to set the pickup.
        launch(share("33.5130,36.2766"))
        // newIntent delivers a second share to the running activity, and its map link is expected
        // to fill the destination.
        c.newIntent(share("https://maps.google.com/?q=33.5200,36.3170")); idle()
        // The fare box and a non-blank destination together mean both ends are resolved and the
        // quote has returned.
        stub.waitUntil { shown(R.id.fareBox) && text(R.id.destText).isNotBlank() }
    }

    /**
     * Creates the driver account, then marks its server record available near the pickup with a
     * fresh ping and a car, so the rider's screen counts it as a nearby online driver.
     */
    private fun driver(phone: String, name: String, female: Boolean = false): Account =
        stub.server.accounts.create(phone, "secret1", name, "driver").also {
            store.driver(it.id).apply { available = true; lat = 33.515; lng = 36.28; lastPing = sy.taxi.stub.now(); this.female = female; car = "Kia Rio"; plate = "123456" }
        }

    private fun intercity() {
        // Clicks the row whose index matches the first intercity tariff, which holds only while
        // serviceList lists tariffs in the store's order; indexOfFirst gives -1 when none is
        // intercity, and getChildAt(-1) returns null.
        v<LinearLayout>(R.id.serviceList).getChildAt(store.tariffs.indexOfFirst { it.intercity }).performClick(); idle()
        assertTrue(shown(R.id.intercityBox))
    }

    /**
     * single throws unless this rider has exactly one ride, so each test creates at most one.
     */
    private fun myRide(): RideRec = store.rides.values.single { it.customerId == me.id }

    @Test fun job1_pickupFromASharedLinkDestinationFromSearchThenSwap() {
        // The link sits inside other words, so the screen has to find the URL within the shared
        // message.
        launch(share("meet me https://maps.google.com/?q=33.5130,36.2766"))
        // الرابط يعطي الانطلاق، والعنوان من geo/reverse
        stub.waitUntil { text(R.id.pickupText).contains("Umayyad Square") }
        click(R.id.destRow)
        assertTrue(shown(R.id.searchOverlay))
        val field = v<EditText>(R.id.searchDest)
        // Typing into the focused destination field drives the suggestion search.
        field.requestFocus(); field.setText("Abbasiyyin")
        val list = v<RecyclerView>(R.id.suggestionList)
        // Looked up again on each call, because the list's rows are rebound as search results
        // arrive.
        fun row() = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.sugTitle)!!.text == "Abbasiyyin Square" }
        // Each check advances 400 ms, letting any typing delay on the search elapse before the
        // rows are read.
        stub.waitUntil { idle(400); row() != null }
        row()!!.performClick(); idle()
        assertFalse(shown(R.id.searchOverlay))
        // The shown destination joins the suggestion's title with its area and city.
        assertEquals("Abbasiyyin Square, Abbasiyyin, Damascus", text(R.id.destText))
        // After the swap the pickup begins with the former destination, and the destination holds
        // the former pickup.
        click(R.id.swapButton)
        assertTrue(text(R.id.pickupText).startsWith("Abbasiyyin Square"))
        assertTrue(text(R.id.destText).contains("Umayyad Square"))
    }

    @Test fun job2_servicesFaresNearbyDriversAndMyPriceWithinBounds() {
        login(); driver("0944200001", "Samer")
        withRoute()
        val services = v<LinearLayout>(R.id.serviceList)
        // One service row per tariff in the store.
        assertEquals(store.tariffs.size, services.childCount)
        // The expected fare comes from the same road distance and quote function the server uses;
        // quote yields the fare, the minimum and a third value ignored here.
        val km = sy.taxi.stub.Geo.roadKm(33.5130, 36.2766, 33.5200, 36.3170)
        val (fare, min, _) = store.quote(store.tariff("taxi"), km)
        // Prices are formatted with grouping separators, so a fare of 12345 appears as 12,345 in
        // an English default locale.
        assertTrue(text(R.id.priceText), text(R.id.priceText).contains("%,d".format(fare.toInt())))
        // Only the one driver created above is nearby, and the count arrives on a later poll.
        poll { text(R.id.driversCount) == "1" }
        // One plus step raises the shown price by 500.
        click(R.id.pricePlus)
        assertTrue(text(R.id.priceText).contains("%,d".format(fare.toInt() + 500)))
        // لا يقلّ السعر عن الحدّ الأدنى
        repeat(20) { if (v<Button>(R.id.priceMinus).isEnabled) click(R.id.priceMinus) }
        // At the floor the price equals the quoted minimum and minus stays disabled.
        assertTrue(text(R.id.priceText).contains("%,d".format(min.toInt())))
        assertFalse(v<Button>(R.id.priceMinus).isEnabled)
    }

    @Test fun job3_optionsIntercitySeatsAndAVoucherGoWithTheRequest() {
        login()
        // A voucher worth 1000 is given to the rider before the screen loads, so the form can
        // offer it.
        val voucher = stub.server.account.createVoucher("RIDE10", 1000.0, title = "Ride 10")
        stub.server.account.give(me.id, voucher)
        withRoute()
        click(R.id.optionsButton)
        val d = dialog()
        // The options are set directly on the dialog's views, and the positive button commits them
        // to the form.
        d.findViewById<RadioButton>(R.id.modeAuto)!!.isChecked = true
        d.findViewById<MaterialSwitch>(R.id.femaleSwitch)!!.isChecked = true
        d.findViewById<EditText>(R.id.notesInput)!!.setText("Gate 3")
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        // بين المدن: مقعدان
        intercity()
        // Starting from one seat, a single plus press gives 2.
        click(R.id.seatsPlus)
        assertEquals("2", text(R.id.seatsText))
        // The voucher chip appears only after the rider's vouchers have been fetched.
        stub.waitUntil { idle(); shown(R.id.voucherChip) }
        click(R.id.payRow)
        val pick = dialog()
        // Picks row 1 of the payment list, which this test expects to be the voucher.
        pick.listView.performItemClick(null, 1, 1L); idle()
        // The request button's label names the intercity service once the form reflects the
        // change.
        stub.waitUntil { idle(); v<Button>(R.id.requestButton).text.contains("Intercity") }
        click(R.id.requestButton)
        stub.waitUntil { store.rides.isNotEmpty() }
        val r = myRide()
        // The server's ride must carry every choice: the options, per-seat intercity pricing for
        // two seats, and the voucher id.
        assertTrue(r.autoAccept); assertTrue(r.femaleOnly); assertEquals("Gate 3", r.notes)
        assertEquals("intercity", r.service); assertEquals(2, r.seatsNeeded); assertEquals("seat", r.priceUnit)
        assertEquals(voucher.id, r.voucherId)
        // the ride's detail shows the voucher's discount and what is left to pay
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, OrderDetailActivity.intent(a, r.id, "{}")).setup().get()
        val box = detail.findViewById<View>(R.id.odContent)!!
        // texts collects every text under the content view; the discount line is the money string
        // for 1000 after a minus sign and a space.
        stub.waitUntil { idle(); texts(box).contains("− " + Ui.money(1000.0, r.currency)) }
        // What is left to pay is the total less the 1000 discount, so a total of 6000 would show
        // 5000.
        assertTrue(texts(box).contains(Ui.money(r.totalPrice - 1000.0, r.currency)))
    }

    @Test fun job3_aDepartureTimeGoesWithTheRequest() {
        withRoute(); intercity()
        click(R.id.departButton)
        // Two days ahead keeps the chosen time in the future whatever time the test runs.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 2) }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // Calendar months are zero-based, as the date picker also expects, so they pass
            // through unchanged.
            updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }; idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            // Sets 07:30 on the chosen day.
            updateTime(7, 30); getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }; idle()
        // Once a time is chosen the button no longer shows the as-soon-as-possible label.
        assertNotEquals(a.getString(R.string.rd_depart_asap), text(R.id.departButton))
        click(R.id.requestButton)
        stub.waitUntil { store.rides.isNotEmpty() }
        // The expected departure is 07:30:00.000 local time on that day, divided down to epoch
        // seconds to match departAt.
        day.apply { set(Calendar.HOUR_OF_DAY, 7); set(Calendar.MINUTE, 30); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        assertEquals(day.timeInMillis / 1000, myRide().departAt)
    }

    @Test fun job3_theWholeCarIsPricedAsOneRide() {
        withRoute(); intercity()
        // Two seats are chosen before the whole-car switch, which then disables the seat stepper.
        click(R.id.seatsPlus)
        v<View>(R.id.wholeCarSwitch).performClick(); idle()
        assertFalse(v<Button>(R.id.seatsPlus).isEnabled)
        // The expected price is a single intercity quote for the route, not multiplied by seats.
        val (fare, _, _) = store.quote(store.tariff("intercity"), sy.taxi.stub.Geo.roadKm(33.5130, 36.2766, 33.5200, 36.3170))
        // السعر للسيارة كاملة، لا للمقعد
        stub.waitUntil { idle(); v<Button>(R.id.requestButton).text.contains("%,d".format(fare.toInt())) }
        click(R.id.requestButton)
        stub.waitUntil { store.rides.isNotEmpty() }
        val r = myRide()
        // The ride still records two seats, but it is priced per ride, with fare and total each
        // equal to one quote within 0.1.
        assertTrue(r.wholeCar); assertEquals("ride", r.priceUnit); assertEquals(2, r.seatsNeeded)
        assertEquals(fare, r.fare, 0.1); assertEquals(fare, r.totalPrice, 0.1)
    }

    @Test fun job4_requestFollowOffersNegotiateAcceptAndTheRideToItsEnd() {
        login(); val samer = driver("0944200002", "Samer"); val omar = driver("0944200003", "Omar")
        // Samer's documents are approved and carry his car's photo
        val carPhoto = stub.server.baseUrl + "files/car.jpg"
        // Approves the first driver's documents and stores one car photo under key 1; the track
        // box should then show a verified badge and that photo.
        driverProfileOf(stub.server, samer).apply { docsReview = "approved"; cars += 1 to StoredFile(carPhoto) }
        withRoute()
        click(R.id.requestButton)
        // After the request, the live section shows the pending box and the negotiation price.
        stub.waitUntil { idle(); shown(R.id.liveSection) && shown(R.id.pendingBox) && text(R.id.negoPrice).isNotBlank() }
        val r = myRide()
        assertEquals("pending", r.status)
        // while the rider waits, a driver who comes online nearby is counted
        val hadi = driver("0944200007", "Hadi")
        poll { text(R.id.driversCount) == "3" }
        // التفاوض: +500 ثم تطبيق
        val before = r.effectivePrice
        click(R.id.negoPlus); click(R.id.negoApply)
        stub.waitUntil { idle(); r.customerPrice == before + 500 }
        // A zero time-to-live creates this offer already expired, and restoring it to 120 keeps
        // the next two offers valid.
        store.offerTtlSeconds = 0; store.offer(r, hadi.id, before + 500, ""); store.offerTtlSeconds = 120   // lapsed at once: not listed
        store.offer(r, samer.id, before + 1000, "5 min away")
        store.offer(r, omar.id, before + 1500, "")
        val offers = v<RecyclerView>(R.id.offerList)
        // Two of the three offers are live, and the count badge agrees.
        poll { offers.childCount == 2 }
        assertEquals("2", text(R.id.offersCount))
        // أفضل عرض أولاً (البطاقة الكبيرة)
        offers.getChildAt(0).findViewById<Button>(R.id.acceptOffer)!!.performClick()
        // The first card holds the lower offer at before + 1000, so accepting it assigns that
        // driver at that price.
        poll { shown(R.id.trackBox) }
        assertEquals("accepted", r.status); assertEquals(samer.id, r.driverId); assertEquals(before + 1000, r.agreedPrice, 0.1)
        assertEquals("Samer", text(R.id.driverName))
        assertTrue(shown(R.id.driverVerified))
        // The car photo's URL is kept as a tag on the image view, so the check does not depend on
        // the image loading.
        assertEquals(carPhoto, v<View>(R.id.driverCarPhoto).getTag(R.id.p49_image_url))
        assertTrue(text(R.id.etaLabel).contains("Samer"))
        // Each stage set on the server changes the ETA label on the next poll; at completed the
        // screen returns to the request form.
        store.stage(r, samer.id, "arrived")
        poll { text(R.id.etaLabel) == a.getString(R.string.rd_driver_arrived) }
        store.stage(r, samer.id, "ongoing")
        poll { text(R.id.etaLabel) == a.getString(R.string.rd_to_destination) }
        store.stage(r, samer.id, "completed")
        poll { shown(R.id.formSection) && !shown(R.id.liveSection) }
    }

    @Test fun job4_genderDecisionThenCancelWithAReason() {
        // A zero female-only window lets the gender decision box appear without waiting.
        login(); store.femaleWindowSeconds = 0
        withRoute()
        click(R.id.optionsButton)
        // Both calls return the same latest dialog, the options dialog opened just above.
        dialog().findViewById<MaterialSwitch>(R.id.femaleSwitch)!!.isChecked = true
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        click(R.id.requestButton)
        poll { shown(R.id.genderBox) }
        // Choosing all drivers records genderDecision as open on the server's ride.
        click(R.id.openAllDriversButton)
        stub.waitUntil { idle(); myRide().genderDecision == "open" }
        poll { !shown(R.id.genderBox) }
        click(R.id.searchCancel)
        val d = dialog()
        val group = d.findViewById<RadioGroup>(R.id.reasonGroup)!!
        (group.getChildAt(1) as RadioButton).isChecked = true
        // Child 1 of the reason group is expected to map to the driver_late reason.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        stub.waitUntil { idle(); shown(R.id.formSection) }
        assertEquals("cancelled", myRide().status); assertEquals("driver_late", myRide().cancelReason)
    }

    /** A ride already accepted by [d] when the screen opens. */
    private fun acceptedRide(d: Account): RideRec {
        // Builds the ride entirely on the server, skipping the form; the created event and the
        // assignment at the ride's own fare leave it accepted.
        val r = store.create(me, Spot(33.5130, 36.2766, "Umayyad Square"), Spot(33.5200, 36.3170, "Abbasiyyin"), "taxi", 1, false)
        store.event(r, "created", "Request sent")
        store.assign(r, d.id, r.fare)
        return r
    }

    @Test fun job5_chatCallAndShareDuringTheRide() {
        login(); val d = driver("0944200004", "Nour")
        val r = acceptedRide(d)
        // A driver message sent before launch, so the unread badge starts at 1.
        store.chat(r, d, "I am at the gate")
        launch()
        poll { shown(R.id.chatDriverBox) && shown(R.id.chatDriverBadge) }
        assertEquals("1", text(R.id.chatDriverBadge))
        assertFalse(shown(R.id.driverVerified))                  // Nour's documents aren't approved
        click(R.id.chatDriverButton)
        val chat = ShadowDialog.getLatestDialog()
        val list = chat.findViewById<RecyclerView>(R.id.chatList)!!
        stub.waitUntil { idle(); list.childCount == 1 }
        assertEquals("I am at the gate", list.getChildAt(0).findViewById<TextView>(R.id.msgText)!!.text.toString())
        chat.findViewById<EditText>(R.id.chatInput)!!.setText("Coming")
        chat.findViewById<View>(R.id.chatSend)!!.performClick()
        // The reply lands in the ride's chat as the second message, sent by the rider.
        stub.waitUntil { idle(); r.chat.size == 2 }
        assertEquals("Coming", r.chat.last().text); assertEquals(me.id, r.chat.last().senderId)
        chat.dismiss(); idle()
        click(R.id.callDriverButton)
        // Drains started activities until one is not a permission request; generateSequence ends
        // at null, and first then throws.
        val dial = generateSequence { shadowOf(a).nextStartedActivity }.first { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }
        assertEquals(Intent.ACTION_DIAL, dial.action); assertEquals("tel:0944200004", dial.dataString)
        click(R.id.shareRideButton)
        var chooser: Intent? = null
        // The chooser may start only after a server round trip, so started activities are drained
        // until one is ACTION_CHOOSER.
        stub.waitUntil { idle(); chooser = shadowOf(a).nextStartedActivity; chooser?.action == Intent.ACTION_CHOOSER }
        // The wrapped share intent's text must include the ride's share token.
        val sent = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains(r.shareToken))
    }

    @Test fun job5_aPickupVoiceNoteIsUploadedWithTheRequest() {
        withRoute()
        // Granting the microphone first lets the recorder dialog record without a permission
        // request.
        shadowOf(a.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        click(R.id.voicePickupButton)
        val d = dialog()
        // Finds a button by its label anywhere in the dialog's view tree.
        fun button(name: Int) = all(d.window!!.decorView).filterIsInstance<Button>().first { it.text == a.getString(name) }
        button(R.string.v411_record).performClick(); idle()
        // الميكروفون: ما يكتبه المسجّل في ملفه
        val rec = all(d.window!!.decorView).filterIsInstance<VoiceRecorderView>().single()
        // The private recorder field is read by reflection so the test can find the file the
        // shadowed MediaRecorder writes to.
        val recorder = VoiceRecorderView::class.java.getDeclaredField("recorder").apply { isAccessible = true }.get(rec) as MediaRecorder
        // Fixed bytes are written to that output file so the uploaded file can be compared byte
        // for byte.
        val sound = byteArrayOf(0, 0, 0, 24, 102, 116, 121, 112)
        File(shadowOf(recorder).outputPath).writeBytes(sound)
        // 2.1 s of looper time passes before stop, and the stored duration is expected to come out
        // as 2.0.
        idle(2100)
        button(R.string.v411_stop).performClick(); idle()
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        // The badge shows that a note is attached to the pending request.
        assertTrue(shown(R.id.voicePickupBadge))
        click(R.id.requestButton)
        stub.waitUntil { idle(); store.rides.values.any { it.voiceNote != null } }
        val note = myRide().voiceNote!!
        assertEquals(2.0, note["duration"] as Double, 0.0)
        // The stored media is looked up by the last path segment of the note's url, and its bytes
        // must match exactly.
        assertArrayEquals(sound, store.media[(note["url"] as String).substringAfterLast('/')]!!.second)
        // The badge clears once the request has gone out with the note.
        stub.waitUntil { idle(); !shown(R.id.voicePickupBadge) }
    }

    @Test fun job6_rateTheLastRideAndTheBlockedBanner() {
        login(); val d = driver("0944200005", "Fadi")
        val r = acceptedRide(d)
        // The stages run in order up to completed, leaving a finished ride that has not been
        // rated.
        listOf("arrived", "ongoing", "completed").forEach { store.stage(r, d.id, it) }
        me.blocked = true; me.blockReason = "unpaid cancel fees"
        launch()
        // On launch both the block banner and the rating dialog must show.
        stub.waitUntil { idle(); shown(R.id.blockBanner) && ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(text(R.id.blockBanner).contains("unpaid cancel fees"))
        val rate = dialog()
        assertTrue(rate.findViewById<TextView>(R.id.rateQuestion)!!.text.contains("Fadi"))
        // Four stars are saved on the ride; as the driver's only rating, they make the average
        // 4.0.
        rate.findViewById<android.widget.RatingBar>(R.id.rateStars)!!.rating = 4f
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        stub.waitUntil { idle(); r.stars == 4 }
        assertEquals(4.0, store.driver(d.id).rating, 0.01)
    }

    @Test fun job7_favouriteChipsHomeAndSavingAPlace() {
        login()
        runBlocking {
            // Favourites are added through the app's own API as the logged-in rider before launch,
            // inside runBlocking because the calls suspend.
            ApiClient.api.addFavorite(mapOf("label" to "Home", "lat" to 33.50, "lng" to 36.25, "address" to "Mezzeh", "icon" to "🏠"))
            ApiClient.api.addFavorite(mapOf("label" to "Work", "lat" to 33.5111, "lng" to 36.2881, "address" to "Damascus University", "icon" to "⭐"))
        }
        launch()
        val chips = v<LinearLayout>(R.id.quickChipRow)
        // One chip per favourite.
        stub.waitUntil { idle(); chips.childCount == 2 }
        (0 until chips.childCount).map { chips.getChildAt(it) as TextView }.first { it.text.contains("Work") }.performClick(); idle()
        assertEquals("Damascus University", text(R.id.pickupText))
        val work = stub.server.favorites.all.values.first { it.label == "Work" }
        // Using a chip raises that favourite's use count on the server by one.
        stub.waitUntil { idle(); work.useCount == 1 }
        // إلى المنزل من أدوات البحث
        click(R.id.destRow); click(R.id.toolToHome)
        // The home tool fills the destination with the Home favourite's address.
        assertEquals("Mezzeh", text(R.id.destText))
        // حفظ نقطة جديدة
        click(R.id.pickupRow); click(R.id.toolSave)
        // The save dialog's first EditText takes the new place's name.
        val d = dialog()
        all(d.window!!.decorView).filterIsInstance<EditText>().first().setText("Uni")
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        stub.waitUntil { idle(); stub.server.favorites.all.values.any { it.label == "Uni" } }
    }

    /**
     * Walks a view tree depth-first, root first; the sequence is lazy, so first() and single()
     * stop or check without visiting every view.
     */
    private fun all(v: View): Sequence<View> = sequenceOf(v) +
        ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { all(g.getChildAt(it)) } } ?: emptySequence())

    @Test fun job8_aPushMessageTriggersAnImmediatePoll() {
        // The screen starts with no ride; 100 ms lets its startup work run before the ride is
        // created.
        launch()
        idle(100)
        val d = driver("0944200006", "Hadi")
        acceptedRide(d)
        // دون انتظار دورة الـ15 ثانية
        Notify.listener!!.invoke("ride", me.id)
        // No clock is advanced here, so the live section can only appear if the push listener made
        // the screen poll at once.
        stub.waitUntil { idle(); shown(R.id.liveSection) }
        assertEquals("Hadi", text(R.id.driverName))
    }
}
