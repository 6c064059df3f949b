/*
 * The rider's main screen, which builds the map, its overlays, search, live-ride views, driver
 * chat and notices in a fixed order inside onCreate. It then loads places, favorites, config and
 * vouchers, and asks for permissions. Text shared into the app, at launch or later through
 * onNewIntent, is resolved into the pickup or the destination. Layout listeners keep the map's
 * padding and the floating buttons in step with the bottom sheet and the top card. Push messages
 * either re-check notices or trigger an immediate poll, and polling starts last, once every helper
 * exists.
 */
package sy.taxi.app.ui

import android.Manifest
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ClipboardManager
import android.content.Intent
import android.content.res.ColorStateList
import android.media.AudioManager
import android.media.ToneGenerator
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.materialswitch.MaterialSwitch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.osmdroid.util.GeoPoint
import sy.taxi.app.BuildConfig
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.ChatSummary
import sy.taxi.app.data.DriverInfo
import sy.taxi.app.data.Favorite
import sy.taxi.app.data.LiveResponse
import sy.taxi.app.data.MyMap
import sy.taxi.app.data.Offer
import sy.taxi.app.data.Places
import sy.taxi.app.data.Ride
import sy.taxi.app.data.ServiceOption
import sy.taxi.app.data.Session
import sy.taxi.app.data.api.MapVoiceApi
import sy.taxi.app.data.api.Ride413Api
import sy.taxi.app.data.api.RideApi
import sy.taxi.app.data.model.CancelReason
import sy.taxi.app.data.model.EmergencyNumbers
import sy.taxi.app.data.model.RiderUser
import sy.taxi.app.data.model.UnratedDriver
import sy.taxi.app.data.model.UnratedRide
import sy.taxi.app.data.model.Voucher
import sy.taxi.app.databinding.ActivityRiderBinding
import sy.taxi.app.databinding.ItemServiceBinding
import sy.taxi.app.databinding.ItemSuggestionBinding
import sy.taxi.app.ui.map.MapChooser
import sy.taxi.app.ui.map.MapStyles
import sy.taxi.app.ui.map.MyMapLayer
import sy.taxi.app.ui.menu.RiderMenu
import sy.taxi.app.ui.safety.SafetyHooks
import sy.taxi.app.ui.safety.SosFlow
import sy.taxi.app.ui.safety.SosManager
import sy.taxi.app.ui.voice.MicPermission
import sy.taxi.app.ui.voice.VoiceDialogs
import sy.taxi.app.ui.voice.VoiceNoteView
import sy.taxi.app.ui.voice.VoicePlayback
import sy.taxi.app.util.Edge
import sy.taxi.app.util.Geo
import sy.taxi.app.util.ImageLoader
import sy.taxi.app.util.Lang
import sy.taxi.app.util.Loc
import sy.taxi.app.util.Logout
import sy.taxi.app.util.Notify
import sy.taxi.app.util.Push
import sy.taxi.app.util.Ui

class RiderActivity : AppCompatActivity() {

    /**
     * Both lateinit fields must be assigned before renderDriver or cancelRide runs; reading them
     * earlier throws.
     */
    internal lateinit var binding: ActivityRiderBinding
    internal lateinit var mapHelper: MapHelper
    private lateinit var myMap: MyMapLayer
    private var tickJob: Job? = null
    private var sosDialog: AlertDialog? = null
    private var sos414Button: View? = null

    /**
     * Cleared in enterLive so offers seen on an earlier ride don't count for the new one.
     */
    private val seenOffers = HashSet<String>()

    /**
     * Offer notifications fire only when this is above zero, so while it stays 0 new offers are
     * recorded in seenOffers without sound.
     */
    private var lastEvent = 0
    private var searchJob: Job? = null
    private var nearbyCount = 0

    // Which field the search panel is editing, and the addresses of both points.
    internal var searchKind = "pickup"

    /* الإشعارات داخل التطبيق. ===== */
    private lateinit var notices: NoticeCenter

    /**
     * The current ride. When isActive() is true, swapping and chip taps do nothing; chip taps also
     * show a busy toast.
     */
    internal var activeRide: Ride? = null
    internal var autoAccept = false
    private lateinit var chatWatcher: ChatWatcher

    // Pre-book date/time (unix seconds, 0 = take now) and whole-car booking.
    internal var departAt = 0L
    internal var destination: GeoPoint? = null

    /**
     * These route and fare values come from the latest estimate; renderPrice reads them all on
     * every redraw.
     */
    internal var distanceKm = 0.0
    internal var durationMin = 0

    /**
     * Used only as a gate: the priced button label needs both this and price above zero.
     */
    internal var estimateFare = 0.0
    internal var femaleOnly = false

    /**
     * Set on the first render so the map is fitted to all points only once.
     */
    private var fittedOnce = false

    // Last time the map was re-fitted around the live driver position.
    private var lastLiveFit = 0L
    private var locating = false

    /**
     * A maxPrice of zero or less means no upper limit in every bound check.
     */
    internal var maxPrice = 0.0
    internal var minPrice = 0.0

    /**
     * True while the rider holds a locally chosen price that is not yet applied; it stops server
     * refreshes from overwriting negoPrice.
     */
    internal var negoDirty = false
    internal var negoPrice = 0.0
    private lateinit var offerAdapter: OfferAdapter

    /**
     * pickup and destination stay null until a point is chosen; pick and openSearch test them to
     * decide the next step and the prefilled field text.
     */
    internal var pickup: GeoPoint? = null

    /**
     * Zero means the pickup did not come from a saved favorite. quickChip stores positive favorite
     * ids here, and a swap resets it to zero.
     */
    internal var pickupFavoriteId = 0

    /** Pickup voice note, uploaded with the ride. */
    private var pickupVoice: File? = null

    /**
     * Kept at 0 whenever pickupVoice is cleared, so the badge and upload never carry a stale
     * length.
     */
    private var pickupVoiceSec = 0
    private var pollJob: Job? = null

    /**
     * Changed in steps of 500 by the minus and plus buttons, for example 3000 becomes 3500 after
     * one tap on plus.
     */
    internal var price = 0.0

    /* نافذة التقييم مفتوحة الآن (لمنع فتح ثانٍ فوقها). ===== */
    internal var ratingDialog: AlertDialog? = null

    /**
     * Overwritten only by a positive value from the config, so a zero or negative server value
     * keeps the current radius.
     */
    private var searchRadiusKm = 0.0
    internal var selectedVoucher: Voucher? = null

    /**
     * 0 together with a null shareUrl is the state exitLive leaves behind.
     */
    private var shareRideId = 0

    /**
     * shareUrl and shareRideId together cache the last link, which is reused only for the same
     * ride id.
     */
    private var shareUrl: String? = null

    /**
     * Created on the first ding and reused after that; it is reset to null if tone generation
     * throws, so the next call tries again.
     */
    private var tone: ToneGenerator? = null
    internal var wholeCar = false
    private val suggestionAdapter = SuggestionAdapter()
    private var pickupSource = ""

    /**
     * A blank address makes renderFields show the formatted coordinates instead.
     */
    internal var pickupAddress = ""
    internal var destAddress = ""

    /**
     * True until the rider sets a price by hand; selectService turns it back on, and setPrice
     * turns it off.
     */
    internal var priceAuto = true

    /**
     * Passed to Ui.money when formatting the cancel fee.
     */
    internal var currency = ""
    internal var services: List<ServiceOption> = emptyList()

    /**
     * The service is sent to both the nearby lookup and the ride request, and keys the ETA cache.
     */
    internal var service = "taxi"
    internal var notes = ""

    /**
     * Multiplies price only when isPerSeat() is true, both on the button label and in voucherBase.
     */
    internal var seatsNeeded = 1

    // Every change to the favorites list refreshes the quick chips
    internal var favorites: List<Favorite> = emptyList()
        set(value) {
            field = value
            renderQuickChips()
        }

    /**
     * Driver ETA in minutes, keyed by service key; a missing key means no ETA is shown and that
     * service cannot win the quickest badge.
     */
    private val etaByService = HashMap<String, Int>()
    private var vouchers: List<Voucher> = emptyList()

    // رقم الطوارئ حسب الدولة — يأتي من الإعدادات العامة.
    private var emergency: EmergencyNumbers = EmergencyNumbers.SYRIA
    internal var chatPreviewKey = ""

    // كتالوج الخدمات من الإعدادات العامة.
    private var catalog: List<ServiceOption> = emptyList()

    /**
     * When this is empty, cancelRide falls back to the plain confirm that sends the fixed reason
     * "customer".
     */
    private var riderReasons: List<CancelReason> = emptyList()

    /**
     * The callback ignores the result map, so useMyLocation("pickup", true) runs whether the user
     * grants or denies location.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            useMyLocation("pickup", true)
        }

    /**
     * The answer is not used; the request only lets the system show the prompt.
     */
    private val notifyPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    /**
     * Built during field initialization, so it exists before onCreate; activity results go to
     * handleActivityResult and a granted permission runs handleVoiceGranted.
     */
    private val mic = MicPermission(this)

    /**
     * A push of kind "notice" re-checks notices and any other kind polls. The Int argument is
     * ignored. This listener reads the lateinit notices field, so it must not fire before onCreate
     * assigns it.
     */
    private val pushListener: (String, Int) -> Unit = { kind, _ ->
        if (kind == "notice") notices.checkNow() else pollNow()
    }

    /**
     * These getters call ApiClient.service on every access instead of holding an instance in a
     * field.
     */
    private val ride413: Ride413Api
        get() = ApiClient.service(Ride413Api::class.java)
    internal val rideApi: RideApi
        get() = ApiClient.service(RideApi::class.java)
    private val voiceApi: MapVoiceApi
        get() = ApiClient.service(MapVoiceApi::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRiderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Edge.apply(this)

        // mapHelper must exist before MyMapLayer is built, because the layer receives it in its
        // constructor.
        mapHelper = MapHelper(binding.map)
        mapHelper.lock()
        mapHelper.bindStyleButton(binding.mapStyleButton)
        myMap = MyMapLayer(
            this,
            mapHelper,
            mic,
            { fav -> requestFromFavorite(fav) },
        )
        // Assigning through the favorites setter also re-renders the quick chips.
        myMap.onItemsChanged = { list -> favorites = list }

        // The listeners registered here use mapHelper, so this call has to come after mapHelper is
        // assigned.
        measureOverlays()

        setupTop()
        setupSheet()
        setupSearch()
        setupLive()
        chatWatcher = ChatWatcher(this, binding.chatDriverBox, binding.chatDriverButton, binding.chatDriverBadge)
        binding.chatPreview.setOnClickListener { chatWatcher.open() }
        // notices is created before any intent is handled, because both onCreate and onNewIntent
        // route intents through it.
        notices = NoticeCenter(this); notices.start(); notices.handleIntent(intent)
        Push.refresh(this)

        lifecycleScope.launch { Places.refresh(this@RiderActivity) }
        loadFavorites()
        loadConfig()
        loadVouchers()

        // The notification permission is asked only once; a shared link skips the location request
        val askNotif = Notify.shouldAskPermission(this)
        // The asked flag is recorded before the prompt launches. Whichever branch runs below, the
        // notification prompt therefore appears at most once.
        if (askNotif) Notify.markPermissionAsked(this)
        val shared = incomingSharedText(intent)
        // A shared link fills in the pickup directly. No location permission is requested, so the
        // permission callback never overwrites that pickup with the current location.
        if (shared != null) {
            resolveText(shared, "pickup")
            if (askNotif) notifyPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            // Location and, when due, notifications are requested in one system dialog. The
            // callback then uses the device location as the pickup.
            val perms = mutableListOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            )
            if (askNotif) perms += Manifest.permission.POST_NOTIFICATIONS
            permissionLauncher.launch(perms.toTypedArray())
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Outside search, the callback disables itself and re-dispatches the press, so the
                // next handler in line or the default back action runs.
                if (binding.searchOverlay.visibility == View.VISIBLE) closeSearch()
                else { isEnabled = false; onBackPressedDispatcher.onBackPressed(); isEnabled = true }
            }
        })

        startPolling()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        notices.handleIntent(intent)
        // While no pickup is set, the shared text fills the pickup; after that it fills the
        // destination.
        incomingSharedText(intent)?.let { resolveText(it, if (pickup == null) "pickup" else "dest") }
    }

    /** رابط خارجي دخل التطبيق — نظام المشاركة (ACTION_SEND) أو التطبيقات التي
     *  ترسل الرابط رأساً عبر نية العرض (ACTION_VIEW). null إن لم يكن نية مشاركة. */
    private fun incomingSharedText(intent: Intent?): String? = when (intent?.action) {
        // A blank extra or a blank data string counts as no share and yields null, just like any
        // other action.
        Intent.ACTION_SEND -> intent.getStringExtra(Intent.EXTRA_TEXT)?.takeIf { it.isNotBlank() }
        Intent.ACTION_VIEW -> intent.dataString?.takeIf { it.isNotBlank() }
        else -> null
    }

    /** يقيس المطلوب فوق الشريت (الأزرار+البطاقة+لوحة السحب) ويدخله في حشوة الخريطة. */
    private fun measureOverlays() {
        // For example, with a 300px sheet at a density where dp(12) is 24px, the floating buttons
        // get a bottom margin of 324px and the map's bottom pad becomes 300 plus dp(8). When the
        // top card is hidden, the top pad falls back to a fixed dp(16).
        val apply = {
            mapHelper.setPadTop(if (binding.topCard.visibility == View.VISIBLE) binding.topCard.bottom + dp(8) else dp(16))
            mapHelper.setPadBottom(binding.sheet.height + dp(8))
            // الأزرار العائمة تلتصق فوق الشريت دون مسافة زائدة
            val lp = binding.mapUi.layoutParams as ViewGroup.MarginLayoutParams
            val need = binding.sheet.height + dp(12)
            if (lp.bottomMargin != need) { lp.bottomMargin = need; binding.mapUi.layoutParams = lp }
        }
        // Any layout change of the sheet or the top card recomputes both pads and the margin, so
        // the map tracks the sheet as it resizes.
        binding.sheet.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> apply() }
        binding.topCard.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> apply() }
        // Changes in the sheet's content or in the whole window re-run limitSheet.
        binding.sheetContent.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> limitSheet() }
        binding.root.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> limitSheet() }
    }

    /*
     * Runs the rider's main screen. It holds the pickup and destination points with their addresses,
     * shows them in the top card, lets the rider swap them, builds a row of favorite-place chips, and
     * opens an account and settings dialog. Several methods read and write the same fields: pickup,
     * destination, both addresses, pickupFavoriteId, activeRide and favorites. binding must be
     * assigned before setupTop, renderFields or limitSheet run. renderQuickChips is the only method
     * that checks binding first. After a swap, the map, the text fields, nearby drivers, the map
     * frame, the estimate and the submit state are refreshed in that order.
     */

    /**
     * Caps the scroll area at the room left in 62% of the screen height. Example: root 2000px,
     * density 2, form footer 200px visible, live footer gone. room = 1240 − 200 − 48 = 992, which
     * is above dp(160) = 320. Content 1500px then gets 992, and content of 900px stays
     * WRAP_CONTENT.
     */
    private fun limitSheet() {
        // Before the first layout the height is 0, and room would turn negative.
        if (binding.root.height <= 0) {
            return
        }
        val footerH = (if (binding.formFooter.visibility == View.VISIBLE) binding.formFooter.height else 0) +
            (if (binding.liveFooter.visibility == View.VISIBLE) binding.liveFooter.height else 0)
        // المساحة المتاحة للمحتوى القابل للتمرير
        val room = (binding.root.height * 0.62f).toInt() - footerH - dp(24)
        val content = binding.sheetContent.height
        val target = if (room > dp(160) && content > room) room
        else ViewGroup.LayoutParams.WRAP_CONTENT
        if (binding.sheetScroll.layoutParams.height != target) {
            val t = target
            // The change is applied after the current layout pass. The post re-checks the height
            // so queued posts do not set the same value twice.
            binding.sheetScroll.post {
                val lp = binding.sheetScroll.layoutParams
                if (lp.height != t) {
                    lp.height = t
                    binding.sheetScroll.layoutParams = lp
                }
            }
        }
    }

    /**
     * The result is truncated, so 6dp at density 2.75 becomes 16px, not 17.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    private fun setupTop() {
        binding.pickupRow.setOnClickListener { openSearch("pickup") }
        binding.destRow.setOnClickListener { openSearch("dest") }
        binding.gpsButton.setOnClickListener { useMyLocation("pickup") }
        binding.swapButton.setOnClickListener { swapPoints() }
        binding.menuButton.setOnClickListener { RiderMenu.open(this) }
        binding.langButton.setOnClickListener { chooseLanguage() }
        // زر 414 صغير بنفس الصف، قبل عدّاد السائقين
        val s414 = SosFlow.smallButton(this, { activeRide?.id ?: 0 }, { pickup }) as View
        sos414Button = s414
        // indexOfChild returns −1 when the counter is not a child. Clamping to 0 then puts the
        // button first.
        val idx = binding.topCard.indexOfChild(binding.driversCount as View).coerceAtLeast(0)
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.marginEnd = dp(6)
        binding.topCard.addView(s414, idx, lp)
        renderFields()
    }

    fun renderFields() {
        // The stored address is preferred, with coordinates as the fallback. A null point shows an
        // empty field.
        binding.pickupText.text = pickup?.let { pickupAddress.ifBlank { Geo.format(it) } } ?: ""
        binding.destText.text = destination?.let { destAddress.ifBlank { Geo.format(it) } } ?: ""
        // The dimmed button stays clickable. swapPoints shows the toast when a point is missing.
        binding.swapButton.alpha = if (pickup != null && destination != null) 1f else 0.4f
    }

    /**
     * زر التبديل بين الحقلين يعكس النقطتين مع العناوين ثم يعيد تحميل
     * السائقين القريبين والتقدير. لا يعمل أثناء رحلة نشطة، وينبّه إن لم
     * تُحدَّد النقطتان.
     */
    private fun swapPoints() {
        if (activeRide?.isActive == true) return
        val from = pickup
        val to = destination
        if (from != null && to != null) {
            // Saved before pickupAddress is overwritten two lines below.
            val fromAddress = pickupAddress
            pickup = to
            destination = from
            pickupAddress = destAddress
            destAddress = fromAddress
            pickupSource = "swap"
            // After a swap the pickup is the old destination, so it is no longer tied to a
            // favorite.
            pickupFavoriteId = 0
            mapHelper.setPoint("pickup", to, false)
            mapHelper.setPoint("dest", from, false)
            renderFields()
            loadNearby()
            frame()
            loadEstimate()
            updateSubmit()
            return
        }
        Ui.toast(this, getString(R.string.rd_set_points))
    }

    // ─── شريط الخدمات السريعة — chips فوق بطاقة الحقول ───────────
    // يستخدم قائمة المفضلة فقط. الصف يُخفى تلقائياً عند عدم وجود مفضلة.

    /**
     * بناء شريط الخدمات السريعة: البيت ثم العمل، وبعدها حتى ثماني مفضّلات
     * أخرى ذات اسم. الملصقات نصية صريحة مع الرمز وليست مجرد رموز.
     */
    private fun renderQuickChips() {
        // Favorites may arrive before the layout is bound. Then there is nothing to draw into.
        if (!::binding.isInitialized) return
        val row = binding.quickChipRow
        row.removeAllViews()
        val ordered = mutableListOf<Favorite>()
        fun addQuick(favorite: Favorite?) {
            if (favorite != null) {
                ordered += favorite
            }
        }
        addQuick(favorites.firstOrNull { it.kind == "home" })
        addQuick(favorites.firstOrNull { it.kind == "work" })
        // The other favorites must be labeled and not already listed. Newest ids come first,
        // capped at eight, so the row holds at most ten chips.
        favorites.filter {
            !ordered.contains(it) &&
                it.kind != "home" &&
                it.kind != "work" &&
                it.label.isNotBlank()
        }
            .sortedByDescending { it.id }
            .take(8)
            .forEach { addQuick(it) }
        ordered.forEach { f ->
            val chip = LayoutInflater.from(this)
                .inflate(R.layout.item_r413_chip, row, false) as TextView
            // An unlabeled home chip shows the localized "home" text. Any other unlabeled chip
            // shows its address.
            val label = if (f.kind == "home") f.label.ifBlank { getString(R.string.rd_home) }
            else f.label.ifBlank { f.address }
            chip.text = "${MyMap.emoji(f.kind)} $label"
            // Blank parts are dropped, so a chip without an address is read as its label alone.
            chip.contentDescription = listOf(label, f.address).filter { it.isNotBlank() }
                .joinToString(" · ")
            chip.setOnClickListener { quickChip(f) }
            // A long press requests a ride at once, while a tap only fills a field. Returning true
            // consumes the press so no click follows.
            chip.setOnLongClickListener {
                requestFromFavorite(f)
                true
            }
            row.addView(chip)
        }
        // The row is hidden when no favorite qualified.
        binding.quickChipScroll.visibility = if (ordered.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /** نقرة chips: تعبئة حقل واحد (pickup إذا فارغ وإلا dest). لا يستدعي
     *  requestRide — يترك للراكب ضغط «إرسال الطلب». */
    private fun quickChip(f: Favorite) {
        if (activeRide?.isActive == true) {
            Ui.toast(this, getString(R.string.m412_busy))
            return
        }
        val p = GeoPoint(f.lat, f.lng)
        // Address comes first, then label, then the home text for home favorites. Otherwise it is
        // empty.
        val text = f.address.ifBlank { f.label.ifBlank { if (f.kind == "home") getString(R.string.rd_home) else "" } }
        if (pickup == null) {
            // Non-positive ids are stored as 0, the "no favorite" value.
            pickupFavoriteId = f.id.takeIf { it > 0 } ?: 0
            setPoint("pickup", p, source = "favorite", address = text)
        } else {
            setPoint("dest", p, source = "favorite", address = text)
        }
        // Only favorites with a positive id are reported. lifecycleScope cancels the call if the
        // activity is destroyed.
        if (f.id > 0) lifecycleScope.launch { sendFavoriteUse(f) }
    }

    /** قائمة الحساب والإعدادات؛ عنوانها تحية الراكب مع رقمه إن وُجد */
    private fun menu() {
        // A user with the driver role also sees an entry for returning to the driver screen, which
        // finishes this activity.
        val isDual = Session.role == "driver"
        data class MenuItem(val title: String, val action: () -> Unit)
        val items = buildList {
            if (isDual) {
                add(
                    MenuItem(getString(R.string.rd_back_driver)) {
                        startActivity(Intent(this@RiderActivity, DriverActivity::class.java))
                        finish()
                    },
                )
            }
            add(MenuItem(getString(R.string.r48_menu_trips)) {
                startActivity(TripsActivity.intent(this@RiderActivity))
            })
            add(MenuItem(getString(R.string.r48_menu_account)) {
                startActivity(ProfileActivity.intent(this@RiderActivity))
            })
            add(MenuItem(getString(R.string.notices_title)) {
                notices.showList()
            })
            if (MapStyles.chooserAvailable(this@RiderActivity)) {
                add(MenuItem(getString(R.string.m411_menu_style)) {
                    MapChooser.show(this@RiderActivity)
                })
            }
            if (MapStyles.offlineAvailable(this@RiderActivity)) {
                add(MenuItem(getString(R.string.m412_off_title)) {
                    MapChooser.showOffline(this@RiderActivity)
                })
            }
            add(MenuItem(getString(R.string.r48_menu_help)) {
                startActivity(HelpActivity.intent(this@RiderActivity))
            })
            add(MenuItem(getString(R.string.r48_menu_about)) {
                startActivity(InfoActivity.intent(this@RiderActivity))
            })
            /**
             * The label shows the current language's name, or nothing if Lang.NAMES has no entry
             * for it.
             */
            add(MenuItem(getString(R.string.language) + " · " + (Lang.NAMES[Lang.current()] ?: "")) {
                chooseLanguage()
            })
            add(MenuItem(getString(R.string.server_title) + " · " + Session.displayHost()) {
                ServerDialog.show(this@RiderActivity)
            })
            add(MenuItem(getString(R.string.logout)) { confirmLogout() })
        }
        // A blank name is passed as empty text, and trim removes the spacing the format leaves
        // around it.
        val who = getString(R.string.rd_hello, Session.name.ifBlank { "" }).trim()
        val phone = Session.phone.trim()
        AlertDialog.Builder(this)
            .setTitle(if (phone.isBlank()) who else "$who · \u2066$phone\u2069")
            .setItems(items.map { it.title }.toTypedArray()) { _, index ->
                items[index].action()
            }
            .show()
    }

    /*
     * Drives a rider screen where a pickup and a destination are chosen from GPS, pasted or typed
     * coordinates and links, saved places or the search panel. Every route into a point ends in
     * setPoint, which stores it, marks it on the map, fills or looks up its address, then refreshes
     * fields, nearby data (pickup only), map framing, estimate and submit state in that order.
     * Location fixes, reverse geocoding and link resolution run as coroutines on lifecycleScope and
     * call back into setPoint or renderFields when they finish. The search fields and tool buttons
     * share searchKind to know which point they act on, and activeRide blocks logout and location
     * updates.
     */

    /**
     * Codes and names are read from the same map, so the dialog index maps straight back to
     * codes[which]; if the current code is absent, indexOf gives -1 and no item starts checked.
     */
    private fun chooseLanguage() {
        val codes = Lang.NAMES.keys.toList()
        val names = Lang.NAMES.values.toTypedArray()
        AlertDialog.Builder(this).setTitle(R.string.language)
            .setSingleChoiceItems(names, codes.indexOf(Lang.current())) { dialog, which ->
                dialog.dismiss()
                Lang.set(codes[which])
            }.show()
    }

    private fun confirmLogout() {
        // Any non-null ride blocks logout, even one whose isActive is false.
        if (activeRide != null) {
            Ui.toast(this, getString(R.string.rd_active_first))
            return
        }
        AlertDialog.Builder(this).setTitle(R.string.logout)
            .setMessage(R.string.logout_confirm).setNegativeButton(R.string.back, null)
            .setPositiveButton(R.string.logout) { _, _ ->
                Logout.signOut()
                // The flags clear the task, so Back cannot return here after signing out.
                startActivity(
                    Intent(this, LoginActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
                finish()
            }.show()
    }

    /**
     * Only "pickup" sets the pickup; any other kind, such as "dest", sets the destination.
     */
    fun setPoint(kind: String, p: GeoPoint, source: String, address: String = "") {
        if (kind == "pickup") {
            pickup = p
            pickupSource = source
        } else {
            destination = p
        }
        // A favorite source keeps pickupFavoriteId as the caller set it; every other pickup source
        // resets it to 0.
        if (kind == "pickup" && source != "favorite") {
            pickupFavoriteId = 0
        }
        mapHelper.setPoint(kind, p, false)
        // A blank address clears the old one and starts an async lookup, so fields first render
        // empty and fill in when reverseGeocode returns.
        if (address.isNotBlank()) {
            if (kind == "pickup") pickupAddress = address else destAddress = address
        } else {
            if (kind == "pickup") pickupAddress = "" else destAddress = ""
            reverseGeocode(kind, p)
        }
        renderFields()
        // Only pickup changes reload nearby data; the estimate and submit state follow every
        // change.
        if (kind == "pickup") {
            loadNearby()
        }
        frame()
        loadEstimate()
        updateSubmit()
    }

    /**
     * Both points set fits the map to all; one set focuses on it; none leaves the map as it is.
     */
    fun frame() {
        // Local copies let the mutable properties smart-cast to non-null.
        val pickup = pickup
        val destination = destination
        if (pickup != null && destination != null) {
            mapHelper.fitAll()
        } else if (pickup != null) {
            mapHelper.focus(pickup)
        } else if (destination != null) {
            mapHelper.focus(destination)
        }
    }

    private fun reverseGeocode(kind: String, p: GeoPoint) {
        // A failed or blank lookup keeps the empty address set by setPoint.
        lifecycleScope.launch { reverseGeocodeLookup(p, kind) }
    }

    /**
     * Silent mode shows no toast for missing permission and lets a fresh fix refine an earlier
     * one.
     */
    private fun useMyLocation(kind: String, silent: Boolean = false) {
        if (activeRide?.isActive == true) return
        // A cached fix fills an empty pickup at once while the fresh fix is on its way.
        val quick = Loc.lastKnown(this)
        // The cached fix is used only in silent mode while no pickup exists.
        if (quick != null && silent && pickup == null) {
            setPoint(kind, quick, "gps")
        }
        if (!Loc.hasPermission(this)) {
            if (!silent) Ui.toast(this, getString(R.string.rd_no_location))
            return
        }
        // locating drops repeat requests until Loc.current returns.
        if (locating) return
        locating = true
        lifecycleScope.launch {
            val point = Loc.current(this@RiderActivity)
            locating = false
            if (point == null) {
                // A failed fix warns unless the call was silent and a pickup already exists.
                if (!silent || pickup == null) {
                    Ui.toast(this@RiderActivity, getString(R.string.rd_no_location))
                }
                return@launch
            }
            // Silent, no cached fix, but a pickup was set meanwhile by other means: that choice is
            // kept.
            if (silent && pickup != null && quick == null) return@launch
            // Example: a silent start sets pickup from a cached fix with source "gps"; the fresh
            // fix replaces it, but if the rider picked a favorite before it arrived, source is
            // "favorite" and nothing changes.
            if (silent && quick != null && pickup != null && kind == "pickup") {
                // Only refine a pickup that still comes from GPS.
                if (pickupSource == "gps") setPoint(kind, point, "gps")
                return@launch
            }
            setPoint(kind, point, "gps")
        }
    }

    /**
     * Coordinates parsed offline need no network; only text containing "http" goes to Geo.resolve,
     * so "hello" fails at once.
     */
    private fun resolveText(text: String, kind: String) {
        val point = Geo.parse(text)
        if (point != null) {
            setPoint(kind, point, "share")
            Ui.toast(this, getString(R.string.rd_link_ok))
            return
        }
        if (!text.contains("http", ignoreCase = true)) {
            Ui.toast(this, getString(R.string.rd_link_fail))
            return
        }
        // setLoading brackets the network call and is cleared before either outcome.
        setLoading(true)
        lifecycleScope.launch { resolveTextLookup(text, kind) }
    }

    private fun setupSearch() {
        binding.suggestionList.layoutManager = LinearLayoutManager(this)
        binding.suggestionList.adapter = suggestionAdapter
        binding.searchBack.setOnClickListener { closeSearch() }
        binding.clearPickup.setOnClickListener {
            binding.searchPickup.setText("")
            binding.searchPickup.requestFocus()
        }
        binding.clearDest.setOnClickListener {
            binding.searchDest.setText("")
            binding.searchDest.requestFocus()
        }
        // Both fields get the same listeners, each tagged with the kind it edits.
        for ((field, kind) in listOf(binding.searchPickup to "pickup", binding.searchDest to "dest")) {
            field.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    searchKind = kind
                    suggest(field.text.toString())
                }
            }
            // Suggestions follow typing only in the focused field; the clear buttons set
            // text first, then focus triggers suggest.
            field.addTextChangedListener(SearchTextWatcher(field, this))
            // Search is consumed even when the text is neither coordinates nor a link, so nothing
            // else handles it.
            field.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val typed = field.text.toString().trim()
                    // Coordinates or a link resolve straight to a point.
                    if (Geo.parse(typed) != null || typed.contains("http", ignoreCase = true)) {
                        closeSearch()
                        resolveText(typed, kind)
                    }
                    true
                } else {
                    false
                }
            }
        }
        binding.toolGps.setOnClickListener {
            // searchKind is read when the button is clicked, not when the listener is set.
            pick(searchKind) { useMyLocation(searchKind) }
        }
        binding.toolPaste.setOnClickListener {
            // Any null step, such as an empty clipboard, ends in the failure toast below.
            val pasted = getSystemService(ClipboardManager::class.java)
                ?.primaryClip
                ?.getItemAt(0)
                ?.coerceToText(this)
                ?.toString()
                ?.trim()
            if (!pasted.isNullOrBlank()) {
                // The kind is read before closeSearch runs, so resolveText targets the field that
                // was being edited.
                val kind = searchKind
                closeSearch()
                resolveText(pasted, kind)
                return@setOnClickListener
            }
            Ui.toast(this, getString(R.string.rd_link_fail))
        }
        binding.toolSave.setOnClickListener { saveFavorite(searchKind) }
        binding.toolShare.setOnClickListener { sharePoint(searchKind) }
        binding.toolFromHome.setOnClickListener { useHome("pickup") }
        binding.toolToHome.setOnClickListener { useHome("dest") }
    }

    private fun sharePoint(kind: String) {
        val point = if (kind == "pickup") pickup else destination
        if (point == null) {
            Ui.toast(this, getString(R.string.rd_set_point_first))
            return
        }
        // The label and address follow the same kind as the point, so the shared text describes
        // one place.
        val address = if (kind == "pickup") pickupAddress else destAddress
        val label = getString(if (kind == "pickup") R.string.rd_pickup_point else R.string.rd_destination)
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.r48_share_title))
        intent.putExtra(Intent.EXTRA_TEXT, Geo.shareText(label, point, address))
        // Starting the chooser can throw, for example when no app accepts the intent; that becomes
        // a generic toast.
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.r48_share_title)))
        } catch (e: Exception) {
            Ui.toast(this, getString(R.string.error_generic))
        }
    }

    /**
     * Home is the first saved place with the house icon; null when there is none.
     */
    private fun homeFavorite(): Favorite? = favorites.firstOrNull { it.icon == "🏠" }

    /*
     * Drives the rider screen's pickup and destination search overlay, plus requesting a ride from a
     * saved favorite or the home favorite. openSearch shows the overlay and seeds it with suggest("").
     * Tapping any suggestion runs through pick, which applies the point and then either moves on to
     * the destination field or closes the overlay. suggest shows local items at once, then after a
     * short delay adds server results that are not near an existing item. searchKind, pickupAddress
     * and destAddress are shared by these steps, and searchJob holds the one pending server search,
     * which each new query or closeSearch cancels.
     */

    /** طلب رحلة بانطلاق من مفضّلة؛ مرفوض أثناء رحلة نشطة. */
    private fun requestFromFavorite(f: Favorite) {
        // A ride in progress blocks this call, so the pickup cannot change under it.
        if (activeRide?.isActive == true) {
            Ui.toast(this, getString(R.string.m412_busy))
            return
        }
        // Closing the overlay through closeSearch also cancels any pending server search.
        if (binding.searchOverlay.visibility == android.view.View.VISIBLE) closeSearch()
        pickupFavoriteId = if (f.id > 0) f.id else 0
        // A blank label falls back to the home string for kind "home", otherwise to the address;
        // the toast falls back further to formatted coordinates if that is still blank.
        val label = f.label.ifBlank { if (f.kind == "home") getString(R.string.rd_home) else f.address }
        setPoint("pickup", GeoPoint(f.lat, f.lng), "favorite", f.address.ifBlank { label })
        if (f.id > 0) {
            // The usage report runs in the background and its failures are swallowed, so the
            // pickup is set whatever the network does.
            lifecycleScope.launch { requestFromFavoriteCall(f) }
        }
        Ui.toast(this, getString(R.string.m412_pickup_set, label.ifBlank { Geo.format(GeoPoint(f.lat, f.lng)) }))
    }

    /** استخدام مفضّلة «المنزل» للحقل المطلوب، أو تلميح إن لم تُحفظ بعد. */
    private fun useHome(kind: String) {
        val home = homeFavorite()
        if (home == null) {
            Ui.toast(this, getString(R.string.r48_home_hint))
            return
        }
        // Records which field is being filled, as openSearch does, before pick decides whether to
        // advance to the destination.
        searchKind = kind
        pick(kind) {
            if (kind == "pickup") pickupFavoriteId = home.id
            setPoint(kind, GeoPoint(home.lat, home.lng), "favorite", home.address.ifBlank { getString(R.string.rd_home) })
            lifecycleScope.launch { requestFromFavoriteCall(home) }
        }
    }

    private fun openSearch(kind: String) {
        if (activeRide?.isActive == true) return  // الوجهة مقفلة بعد الطلب
        searchKind = kind
        // Each field shows its stored address only when its point exists; otherwise it is empty.
        binding.searchPickup.setText(if (pickup != null) pickupAddress else "")
        binding.searchDest.setText(if (destination != null) destAddress else "")
        binding.searchOverlay.visibility = android.view.View.VISIBLE
        // Focusing and selecting all on the requested field makes typing replace its text.
        val field = if (kind == "pickup") binding.searchPickup else binding.searchDest
        field.requestFocus()
        field.selectAll()
        showKeyboard(field)
        suggest("")  // إظهار فوري: موقعي + مفضّلاتي
    }

    private fun closeSearch() {
        hideKeyboard()
        binding.searchOverlay.visibility = android.view.View.GONE
        // Cancelling stops a delayed server search from submitting results after the overlay is
        // hidden.
        searchJob?.cancel()
        frame()
    }

    /**
     * بعد اختيار قيمة لأي حقل: خطوة لاحقة تلقائية.
     * انطلاق مُختار دون وجهة → حقل الوجهة واقتراحاته تظهر فوراً.
     * غير ذلك → إغلاق البحث.
     */
    private fun pick(kind: String, action: () -> Unit) {
        // action runs first, so the destination test below sees the updated point.
        action()
        // Example: picking a pickup while destination is null switches searchKind to "dest" and
        // reloads suggestions for an empty query. Picking a pickup when a destination exists, or
        // picking a destination, closes the overlay.
        if (kind == "pickup" && destination == null) {
            searchKind = "dest"
            binding.searchPickup.setText(pickupAddress)  // الانطلاقة ثابتة فوقاً
            binding.searchDest.requestFocus()
            suggest("")  // مفضّلاتي فوراً للوجهة الجديدة
        } else {
            closeSearch()
        }
    }

    /** اقتراح فوري من: موقعي + المفضّلة + أماكن المدينة،
     *  ثم بحث على الخادم بعد مهلة قصيرة. */
    internal fun suggest(query: String) {
        // Each call cancels the previous server search, so only the latest query's results can
        // arrive.
        searchJob?.cancel()
        val q = query.trim()
        // Captured now, so taps resolve to the field that was active when this list was built,
        // even if searchKind changes later.
        val kind = searchKind
        val items = mutableListOf<Suggestion>()

        // 1) «موقعي الآن» — يظهر عند فراغ النص أو عند كونه عنوان الانطلاق/الوجهة نفسه.
        if (q.isEmpty() || q == pickupAddress || q == destAddress) {
            items.add(Suggestion(
                R.drawable.ic_gps,
                getString(R.string.rd_my_location), getString(R.string.rd_via_gps)
            ) {
                pick(kind) { useMyLocation(kind) }
            })
        }

        // 2) المفضّلة مُصفّاة بالاسم أو العنوان.
        val matchingFavorites = favorites.sortedByDescending { it.id }
            .filter { q.isEmpty() || matches(it.label, q) || matches(it.address, q) }
        // Favorites are ordered by descending id. For a non-empty q, one is kept when its
        // normalized label or address contains q.
        for (f in matchingFavorites) {
            // A favorite counts as home when its icon equals this fixed string; it then gets the
            // home drawable and the home title.
            val isHome  = f.icon == "\uD83C\uDFE0"
            val icon    = if (isHome) R.drawable.ic_home else R.drawable.ic_star
            val title   = if (isHome) getString(R.string.rd_home) else f.label
            val note    = f.note ?: ""
            // The subtitle joins the non-blank address and note with " · "; for example, address
            // "A" with a blank note gives just "A".
            items.add(Suggestion(icon, title, listOf(f.address, note).filter { it.isNotBlank() }.joinToString(" · "), f.lat, f.lng,
                onDelete = { confirmDeleteFavorite(f) }, onVoice = { favoriteVoice(f) },
                hasVoice = f.voiceNote != null) { pick(kind) {
                if (kind == "pickup") pickupFavoriteId = f.id
                setPoint(kind, GeoPoint(f.lat, f.lng), "favorite", f.address.ifBlank { f.label })
                lifecycleScope.launch { requestFromFavoriteCall(f) }
            } })
        }

        // 3) أماكن المدينة المحلية (حتى 5).
        if (q.length >= 2) {
            // Local places need at least two characters and are capped at five.
            for (p in Places.search(Places.all(this), q).take(5)) {
                val label = Places.label(p)
                items.add(Suggestion(R.drawable.ic_flag, label, "", p.lat, p.lng) { pick(kind) {
                    setPoint(kind, GeoPoint(p.lat, p.lng), "place", Places.label(p))
                } })
            }
        }

        // Local items appear immediately; a later server response resubmits the whole list.
        suggestionAdapter.submit(items)

        // 4) بحث على الخادم، يُجرى حتى لو وُجدت نتائج محلية.
        if (q.length >= 2 && Geo.parse(q) == null && !q.contains("http", ignoreCase = true)) {
            // Runs only for 2+ characters that Geo.parse does not read as coordinates and that do
            // not contain "http".
            searchJob = lifecycleScope.launch {
                // delay is cancellable, so a new keystroke within 320 ms cancels this job before
                // any request is made.
                kotlinx.coroutines.delay(320)  // مهلة حتى يستقرّ الإدخال
                try {
                    // Results are centered on the pickup, else on the last known location; if both
                    // are absent, null coordinates are sent.
                    val center = pickup ?: Loc.lastKnown(this@RiderActivity)
                    val res = ApiClient.api.searchPlaces(q, 6, center?.latitude, center?.longitude).body()
                    // The isActive check drops results when the job was cancelled while the
                    // request was running.
                    if (!isActive || res == null || !res.success) return@launch
                    // نتيجة قريبة بالإحداثيات من اقتراح موجود لا تُكرَّر.
                    val nwSorted = res.results.filter { nw ->
                        items.none { loc ->
                            loc.lat != null &&
                            abs(loc.lat - nw.lat) < 0.0015 &&
                            abs((loc.lng ?: 0.0) - nw.lng) < 0.0015
                        }
                    }.map {
                        Suggestion(R.drawable.ic_pin, it.name, it.address, it.lat, it.lng) {
                            pick(kind) {
                                // The stored label is "name, address", or just the name when the
                                // address is blank.
                                setPoint(kind, GeoPoint(it.lat, it.lng),
                                    "search", if (it.address.isNotBlank()) "${it.name}, ${it.address}" else it.name)
                            }
                        }
                    }
                    // The filter above keeps a server result only if no existing item with a
                    // latitude lies within 0.0015 of it in both latitude and longitude; items
                    // built without coordinates never match.
                    val merged = items + nwSorted
                    suggestionAdapter.submit(merged)
                    // When both local and server lists are empty, a single no-results row with an
                    // empty tap action is shown.
                    if (merged.isEmpty()) suggestionAdapter.submit(listOf(Suggestion(
                        R.drawable.ic_search,
                        getString(R.string.rd_no_results),
                        ""
                    ) {}))
                } catch (_: Exception) { /* دون اتصال: تبقى الاقتراحات المحلية. */ }
            }
        }
    }

    /** تطابق بعد تطبيع النصّين. */
    private fun matches(text: String, q: String): Boolean =
        Places.normalize(text).contains(Places.normalize(q))

    private fun showKeyboard(view: android.view.View) {
        // Posting to the view's queue makes the keyboard request run after the current work, not
        // during it.
        view.post {
            getSystemService(android.view.inputmethod.InputMethodManager::class.java)
                ?.showSoftInput(view, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun hideKeyboard() {
        // Does nothing when no view has focus.
        currentFocus?.let {
            (getSystemService(android.view.inputmethod.InputMethodManager::class.java))
                ?.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    /*
     * Runs the rider's booking screen: it holds the chosen pickup and destination points, the selected
     * service and the price, seat and whole-car settings, and wires the sheet's buttons to them in
     * setupSheet. loadConfig fetches server settings in a coroutine and refreshes the currency, search
     * radius, cancel reasons, emergency numbers and service catalog. mergePrices then combines the
     * catalog with the priced services. Saved places flow through the MyMap helpers, and every
     * successful create, update or delete is followed by loadFavorites so the cached list is
     * refreshed.
     */

    /**
     * Any exception is swallowed and leaves the previous list in place; MyMap.syncSoon runs
     * whether or not the fetch succeeded.
     */
    internal fun loadFavorites() {
        lifecycleScope.launch {
            try {
                val r = ApiClient.api.favorites()
                // The list is replaced only when a body exists and its success flag is true.
                r.body()?.takeIf { it.success }?.let { favorites = it.favorites }
            } catch (_: Exception) {}
            MyMap.syncSoon(this@RiderActivity)
        }
    }

    /**
     * Any kind other than "pickup" selects the destination. The point and address are captured
     * when the dialog opens, so later map changes do not affect what is saved.
     */
    private fun saveFavorite(kind: String) {
        val point = if (kind == "pickup") pickup else destination
        if (point == null) {
            Ui.toast(this, getString(R.string.rd_set_point_first))
            return
        }
        val addr = if (kind == "pickup") pickupAddress else destAddress
        val input = EditText(this).apply {
            hint = getString(R.string.rd_place_name)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            setPadding(dp(20), dp(12), dp(20), dp(12))
        }
        val builder = AlertDialog.Builder(this)
            .setTitle(R.string.rd_save_place)
            .setView(input)
            .setNegativeButton(R.string.back, null)
            .setPositiveButton(R.string.save) { _, _ ->
                val name = input.text.toString().trim()
                // A blank or all-whitespace name is dropped without any message.
                if (name.isNotBlank()) addFavorite(name, "\u2b50", point, addr)
            }
        // The neutral button saves the point as home and ignores whatever name was typed.
        builder.setNeutralButton(R.string.rd_set_home) { _, _ -> saveHome(point, addr) }
        builder.show()
    }

    private fun saveHome(p: GeoPoint, addr: String) {
        // Looked up before the coroutine starts, so an existing home is updated rather than
        // duplicated.
        val home = homeFavorite()
        val body = mapOf(
            "label" to getString(R.string.rd_home),
            "lat" to p.latitude,
            "lng" to p.longitude,
            "address" to addr,
            "icon" to "\ud83c\udfe0"
        )
        // المنزل موجود مسبقاً: يُحدَّث بدل إنشاء مكان ثانٍ
        lifecycleScope.launch { saveHomeRequest(home, body) }
    }

    private fun addFavorite(label: String, icon: String, p: GeoPoint, addr: String) {
        lifecycleScope.launch { addFavoriteRequest(label, p, addr, icon) }
    }

    private fun confirmDeleteFavorite(f: Favorite) {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.rd_delete_place, f.label))
            .setNegativeButton(R.string.back, null)
            .setPositiveButton(R.string.rd_delete) { _, _ ->
                lifecycleScope.launch { confirmDeleteFavoriteRequest(f) }
            }
            .show()
    }

    private fun setupSheet() {
        // binding must already be inflated, because every listener and render call here goes
        // through it.
        binding.requestButton.setOnClickListener { requestRide() }
        binding.optionsButton.setOnClickListener { showOptions() }
        // صوت الوصول: ضغطة للتسجيل، ضغطة مطوّلة للشرح.
        binding.voicePickupButton.setOnClickListener { recordPickupVoice() }
        binding.voicePickupButton.setOnLongClickListener {
            Ui.toast(this, getString(R.string.v411_pickup_title)); true
        }
        renderPickupVoice()
        binding.priceMinus.setOnClickListener { setPrice(price - 500.0) }
        binding.pricePlus.setOnClickListener { setPrice(price + 500.0) }
        binding.priceTap.setOnClickListener { askPrice { setPrice(it) } }
        binding.payRow.setOnClickListener { pickVoucher() }  // قسيمة تخفيض
        binding.departButton.setOnClickListener { pickDepartTime() }  // حجز بموعد مسبق
        binding.seatsMinus.setOnClickListener { setSeats(seatsNeeded - 1) }
        binding.seatsPlus.setOnClickListener { setSeats(seatsNeeded + 1) }
        // Whole-car mode changes the fare, so the seats view is redrawn and a new estimate is
        // requested.
        binding.wholeCarSwitch.setOnCheckedChangeListener { _, on ->
            wholeCar = on
            renderSeats()
            loadEstimate()  // تغيّر التسعيرة
        }
        renderServices()
        updateSubmit()
    }

    /** يجلب الإعدادات العامة والخدمات من الخادم. */
    private fun loadConfig() {
        // Any exception is swallowed, and every field keeps its earlier value or default.
        lifecycleScope.launch {
            try {
                val r = rideApi.config()
                val body = r.body()
                if (body != null && body.success) {
                    // A null or blank currency keeps the existing one.
                    body.currency?.takeIf { it.isNotBlank() }?.let { currency = it }
                    if (body.searchRadiusKm > 0.0) searchRadiusKm = body.searchRadiusKm
                    // Reasons with a null or blank key are discarded.
                    riderReasons = body.cancelReasons?.rider.orEmpty().filter { !it.key.isNullOrBlank() }
                    body.emergency?.let { emergency = it.or(EmergencyNumbers.SYRIA) }
                    SosManager.numbers = emergency
                    val fresh = body.services.orEmpty().filter { !it.key.isNullOrBlank() }
                    // An empty service list leaves the catalog, the services and the selection
                    // untouched.
                    if (fresh.isNotEmpty()) {
                        catalog = fresh
                        services = mergePrices(services)
                        // services cannot be empty here, because mergePrices returns a list the
                        // same size as a non-empty catalog; the selection falls back to the first
                        // key.
                        if (services.none { it.key == service }) service = services.first().key
                        // The intercity box shows only when current() returns a service whose
                        // intercity flag is true.
                        binding.intercityBox.visibility = if (current()?.intercity == true) View.VISIBLE else View.GONE
                        renderServices()
                        loadNearby()
                    }
                }
            } catch (_: Exception) { }
        }
    }

    /**
     * يدمج الخدمات المسعّرة مع كتالوج الإعدادات: النصوص الفارغة والمقاعد تُكمَّل من الكتالوج،
     * وcargo/intercity تُفعَّل إن فُعّلت في أيٍّ منهما.
     */
    internal fun mergePrices(priced: List<ServiceOption>): List<ServiceOption> {
        // The result follows catalog order, and priced entries whose key is not in the catalog are
        // dropped. For example, a catalog of taxi and moto with priced taxi (blank label, 0 seats)
        // and truck yields taxi with the catalog label and seats, then the catalog's moto; truck
        // is lost.
        if (catalog.isEmpty()) return priced // لا كتالوج: نعرض المسعّرة كما هي
        if (priced.isEmpty()) return catalog // لا أسعار: نعرض الكتالوج بلا أسعار
        val byKey = priced.associateBy { it.key }
        return catalog.map { c ->
            val p = byKey[c.key] ?: return@map c
            p.copy(
                label = p.label.ifBlank { c.label },
                hint = p.hint.ifBlank { c.hint },
                icon = p.icon.ifBlank { c.icon },
                cargo = p.cargo || c.cargo, intercity = p.intercity || c.intercity,
                seats = if (p.seats > 0) p.seats else c.seats // المقاعد من الخدمة المسعّرة أولاً، وإلا من الكتالوج
            )
        }
    }

    /**
     * Unrecognized keys fall back to the taxi drawable.
     */
    private fun serviceIcon(key: String): Int = when (key) {
        "moving" -> R.drawable.ic_moving
        "shipping" -> R.drawable.ic_shipping
        "moto" -> R.drawable.ic_moto
        "taxi" -> R.drawable.ic_taxi
        "cargo" -> R.drawable.ic_cargo
        "ebike" -> R.drawable.ic_ebike
        "truck" -> R.drawable.ic_truck
        "taxi_plus" -> R.drawable.ic_taxi_plus
        "intercity" -> R.drawable.ic_intercity
        "comfort" -> R.drawable.ic_comfort
        else -> R.drawable.ic_taxi
    }

    /*
     * Drives the rider's booking screen, which includes the service cards, the fare adjuster, the
     * intercity seat and departure controls, and the ride options dialog. All state lives in private
     * fields. Every control writes to those fields and then redraws through renderServices,
     * renderSeats or renderPrice. Picking a service resets price and intercity choices before it
     * redraws and requests a new estimate. Pickup and destination must both be set before an estimate
     * is requested. A price change redraws the fare text, the route line, the step buttons and the
     * seat total from the current fields.
     */

    /**
     * Renders the service list: one card per option with its icon, fare, meta line
     * and a best-value / quickest badge where more than one option can be compared.
     */
    fun renderServices() {
        // The list is rebuilt from scratch on each call, so cards never pile up across redraws.
        binding.serviceList.removeAllViews()
        binding.serviceList.isVisible = services.isNotEmpty()
        // The options header hides together with the list.
        binding.optionsHeader.isVisible = services.isNotEmpty()

        val primary = attrColor(R.attr.tsPrimary)
        val onPrimary = attrColor(R.attr.tsOnPrimary)

        // Best value = cheapest priced option that's actually quoted.
        val priced = services.filter { it.shownFare > 0.0 }
        // The badge needs at least two quoted fares to compare: fares 5000, 4000 and 0 give two
        // priced options, and the 4000 option gets it.
        val bestKey = if (priced.size > 1) priced.minByOrNull { it.shownFare }?.key else null

        // Quickest = the option with the lowest driver ETA.
        val eta = services.mapNotNull { svc -> etaByService[svc.key]?.let { svc.key to it } }
        // As with the best-value badge, a single option with an ETA gets no badge.
        val quickestKey = if (eta.size > 1) eta.minByOrNull { it.second }?.first else null

        services.forEach { option ->
            val item = ItemServiceBinding.inflate(layoutInflater, binding.serviceList, false)
            val selected = option.key == service
            item.root.isSelected = selected
            item.root.setBackgroundResource(
                if (selected) R.drawable.r413_bg_card_selected else R.drawable.r413_bg_card
            )

            item.svcIcon.setImageResource(serviceIcon(option.key))
            // The icon tile inverts with its card.
            item.svcIcon.setBackgroundResource(
                if (selected) R.drawable.r413_bg_icon_tile_on else R.drawable.r413_bg_icon_tile
            )
            ImageViewCompat.setImageTintList(
                item.svcIcon,
                ColorStateList.valueOf(if (selected) onPrimary else primary)
            )
            item.svcLabel.text = option.label

            // Best value is checked first, so an option that is both cheapest and quickest shows
            // only the best-value badge.
            val badge = when (option.key) {
                bestKey -> getString(R.string.r413_badge_best_value)
                quickestKey -> getString(R.string.r413_badge_quickest)
                else -> ""
            }
            item.svcBadge.text = badge
            item.svcBadge.isGone = badge.isBlank()

            // One meta line: ETA, available seats, then the hint.
            val meta = mutableListOf<String>()
            etaByService[option.key]?.let { meta += getString(R.string.r413_svc_eta, Ui.minutes(it)) }
            if (option.seats > 0) meta += getString(R.string.r413_svc_seats, option.seats)
            if (option.hint.isNotBlank()) meta += option.hint
            item.svcMeta.text = meta.joinToString(" • ")
            item.svcMeta.isGone = meta.isEmpty()

            // Per-service fare; blank when no main fare.
            val fare = option.shownFare
            item.svcPrice.text = if (fare > 0.0) Ui.money(fare, currency) else ""
            item.svcPrice.isVisible = fare > 0.0
            // The per-seat label is used only for intercity options with a positive seat fare; all
            // others are labelled as an estimate.
            item.svcPriceSub.text = getString(
                if (option.intercity && option.seatFare > 0.0) R.string.r413_svc_per_seat
                else R.string.r413_svc_estimate
            )
            // The sub-label follows the fare, so it is hidden too when there is no fare to show.
            item.svcPriceSub.isVisible = item.svcPrice.isVisible

            item.root.setOnClickListener { selectService(option.key) }
            // The whole row is one control - merge it for assistive tech.
            item.root.contentDescription = listOf(option.label, option.hint, item.svcPrice.text.toString())
                .filter { it.isNotBlank() }.joinToString(" · ")
            binding.serviceList.addView(item.root)
        }
    }

    /** A theme colour by attribute, falling back to ink when the attribute is missing. */
    private fun attrColor(attr: Int): Int {
        val out = TypedValue()
        // Passing true resolves references. A non-zero resourceId means the attribute points at a
        // colour resource to load; otherwise out.data already holds the colour.
        return if (theme.resolveAttribute(attr, out, true)) {
            if (out.resourceId != 0) ContextCompat.getColor(this, out.resourceId) else out.data
        } else ContextCompat.getColor(this, R.color.ink)
    }

    private fun current(): ServiceOption? = services.firstOrNull { it.key == service }

    /** Per-seat (intercity) pricing applies, so the fare scales with seats. */
    private fun isPerSeat(): Boolean = current()?.intercity == true && !wholeCar

    private fun selectService(key: String) {
        // Tapping the already-selected card does nothing, so the price and seat choices survive
        // the tap.
        if (service == key) return
        service = key
        priceAuto = true
        val cur = current()
        binding.intercityBox.isVisible = cur?.intercity == true
        // Leaving intercity clears the departure time, seat count and whole-car flag, so none of
        // them carry over to a city ride.
        if (cur?.intercity != true) {
            departAt = 0L
            seatsNeeded = 1
            wholeCar = false
        }
        // The service must be assigned before these calls, because each one reads service or
        // current().
        renderServices()
        renderSeats()
        loadEstimate()
        loadNearby()
    }

    private fun loadEstimate() {
        val from = pickup ?: return
        val to = destination ?: return
        // The key is captured before launching, so the coroutine keeps the service chosen at call
        // time even if the rider switches again.
        val svc = service
        lifecycleScope.launch {
            loadEstimate(from, to, svc)
        }
    }

    /** Rounds the price to 500 steps and clamps it to the allowed range. */
    private fun setPrice(value: Double) {
        // Does nothing until an estimate exists, so the bounds below are never applied to an
        // unquoted fare.
        if (estimateFare <= 0) return
        // For example, 12740 gives 25.48 steps, which rounds to 25 and becomes 12500.
        var v = Math.round(value / 500.0) * 500.0
        if (v < minPrice) {
            Ui.toast(this, getString(R.string.rd_min_price, Ui.money(minPrice, currency)))
            v = minPrice
        }
        // A maxPrice of zero or less means no upper bound.
        if (maxPrice > 0 && v > maxPrice) {
            Ui.toast(this, getString(R.string.rd_max_price, Ui.money(maxPrice, currency)))
            v = maxPrice
        }
        price = v
        priceAuto = false
        renderPrice()
    }

    fun renderPrice() {
        binding.priceText.text = Ui.money(price, currency)
        val baseHint = getString(
            R.string.rd_fare_meta,
            Ui.money(minPrice, currency),
            Ui.money(estimateFare, currency)
        )
        // Per-seat pricing also shows the total for all seats.
        binding.priceHint.text = if (isPerSeat()) {
            // The total is the per-seat price times the seats, so 10000 with 3 seats shows 30000.
            baseHint + " · " + getString(
                R.string.rd_seat_total,
                Ui.money(price * seatsNeeded, currency),
                seatsNeeded
            )
        } else baseHint
        // Without a duration only the distance is shown.
        binding.routeMeta.text = if (durationMin > 0)
            getString(R.string.rd_route_meta, Ui.km(distanceKm), Ui.minutes(durationMin))
        else Ui.km(distanceKm)
        // The step buttons stop at the bounds set by setPrice; plus stays enabled whenever there
        // is no maximum.
        binding.priceMinus.isEnabled = price > minPrice
        binding.pricePlus.isEnabled = maxPrice <= 0 || price < maxPrice
        updateSubmit()
        renderVoucher()
    }

    /** Asks the rider for a price amount. */
    private fun askPrice(onValue: (Double) -> Unit) {
        val input = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            setPadding(dp(20), dp(12), dp(20), dp(12))
        }
        // Text that does not parse as a number is dropped, and onValue is not called.
        AlertDialog.Builder(this)
            .setTitle(R.string.rd_price_title)
            .setView(input)
            .setPositiveButton(R.string.ok) { _, _ ->
                input.text.toString().toDoubleOrNull()?.let(onValue)
            }
            .setNegativeButton(R.string.back, null)
            .show()
    }

    // ---- Seats & departure (intercity) -----------------------------------

    private fun setSeats(n: Int) {
        // The 1 to 20 range matches the limits renderSeats uses to enable the minus and plus
        // buttons.
        seatsNeeded = n.coerceIn(1, 20)
        renderSeats()
        renderPrice() // seat total derives from seats
    }

    fun renderSeats() {
        binding.seatsText.text = seatsNeeded.toString()
        // The switch is written only when it differs from wholeCar, so redraws leave a matching
        // switch alone.
        if (binding.wholeCarSwitch.isChecked != wholeCar) binding.wholeCarSwitch.isChecked = wholeCar
        // Booking the whole car locks the seat count, so both step buttons are disabled.
        binding.seatsMinus.isEnabled = seatsNeeded > 1 && !wholeCar
        binding.seatsPlus.isEnabled = seatsNeeded < 20 && !wholeCar
        binding.seatHint.text = if (wholeCar) getString(R.string.rd_seat_hint_whole)
        else getString(R.string.rd_seat_hint_seat, seatsNeeded)
        binding.departButton.text = if (departAt > 0)
            // departAt is in seconds and Date needs milliseconds. The format follows the app
            // language from Lang.current().
            getString(R.string.rd_depart_at, SimpleDateFormat("EEE dd/MM HH:mm", Locale.forLanguageTag(Lang.current())).format(Date(departAt * 1000)))
        else getString(R.string.rd_depart_asap)
    }

    private fun pickDepartTime() {
        val cal = Calendar.getInstance()
        // The date is picked first, then the time, and departAt changes only after both dialogs
        // are confirmed.
        DatePickerDialog(this,
            { _, y, m, d ->
                TimePickerDialog(this,
                    { _, hh, mm ->
                        val chosen = Calendar.getInstance().apply {
                            set(Calendar.YEAR, y); set(Calendar.MONTH, m); set(Calendar.DAY_OF_MONTH, d)
                            set(Calendar.HOUR_OF_DAY, hh); set(Calendar.MINUTE, mm); set(Calendar.SECOND, 0)
                        }
                        // Milliseconds are cut to whole seconds to match departAt; seconds were
                        // set to 0 above.
                        departAt = chosen.timeInMillis / 1000
                        renderSeats()
                    },
                    cal.get(Calendar.HOUR_OF_DAY), 0, true
                ).show()
            },
            cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)
        ).apply {
            // The one-minute allowance keeps today selectable even though the current time is a
            // little past the moment the picker opened.
            datePicker.minDate = System.currentTimeMillis() - 60_000
        }.show()
    }

    private fun showOptions() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_ride_options, null)
        val manual = view.findViewById<RadioButton>(R.id.modeManual)!!
        val auto = view.findViewById<RadioButton>(R.id.modeAuto)!!
        val female = view.findViewById<MaterialSwitch>(R.id.femaleSwitch)!!
        val notesInput = view.findViewById<EditText>(R.id.notesInput)!!
        (if (autoAccept) auto else manual).isChecked = true
        female.isChecked = femaleOnly
        notesInput.setText(notes)
        AlertDialog.Builder(this)
            .setTitle(R.string.rd_options)
            .setView(view)
            .setPositiveButton(R.string.ok) { _, _ ->
                val wasFemaleOnly = femaleOnly
                autoAccept = auto.isChecked
                femaleOnly = female.isChecked
                notes = notesInput.text.toString().trim()
                // The old value is captured before the update, so the toast appears only when
                // female-only is switched on, not each time it is confirmed.
                if (femaleOnly && !wasFemaleOnly) {
                    Ui.toast(this, getString(R.string.rd_female_toast))
                }
                // The new options are applied to an existing ride only; with no active ride they
                // just stay stored for the next booking.
                activeRide?.let { ride ->
                    lifecycleScope.launch { pushAutoAccept(ride.id, autoAccept) }
                }
                loadNearby()
            }
            .show()
    }

    /*
     * Drives the rider's booking screen: it holds the chosen pickup and destination, the service, seat
     * count, fare and voucher, and turns them into the request button's label, a nearby-driver count
     * and map markers, the voucher card and a ride request. Nearby drivers, vouchers and the ride
     * request are fetched in lifecycleScope coroutines, so results land on the main thread and stop
     * with the activity. Each refresh writes its shared fields first and then redraws the views that
     * read them. The request runs only once both points and a service are set, and its success
     * registers an active ride that blocks further requests and voucher changes.
     */

    private fun updateSubmit() {
        // A ride can be requested once both points are set and no ride is active.
        val canRequest = pickup != null &&
            destination != null && activeRide?.isActive != true
        // Only the alpha changes here; the button is dimmed but its enabled state is not touched.
        binding.requestButton.alpha = if (canRequest) 1f else 0.55f
        val catName = current()?.label.orEmpty()
        val priced = canRequest && catName.isNotBlank() &&
            estimateFare > 0 && price > 0
        binding.requestButton.text =
            if (priced) {
                // With per-seat pricing, price 2000 and 3 seats gives 6000 on the label; otherwise
                // the label shows price as is.
                val btnTotal = if (isPerSeat()) price * seatsNeeded else price
                getString(R.string.r413_request_btn, catName,
                    Ui.money(btnTotal, currency))
            } else {
                getString(R.string.rd_find_driver)
            }
    }

    private fun loadNearby() {
        val p = pickup ?: return
        lifecycleScope.launch {
            try {
                // Captured before the call so the result is filed under the service it was asked
                // for, even if the user switches service while it is in flight.
                val svcAtLoad = service
                val r = rideApi.nearby(p.latitude, p.longitude,
                    searchRadiusKm.takeIf { it > 0 } ?: 7.0,
                    if (femaleOnly) 1 else 0, svcAtLoad)
                val body = r.body() ?: return@launch
                // Results are dropped whenever any ride object is held, not only an active one.
                // Failures in the catch below leave the count, markers and ETAs as they were.
                if (body.success && activeRide == null) {
                    renderNearby(body.drivers)
                    // Re-render the services only when the nearest ETA changed.
                    val minEta = body.drivers
                        .filter { it.isAvailable && it.etaMinutes > 0 }
                        .minOfOrNull { it.etaMinutes }
                    val prev = etaByService[svcAtLoad]
                    if (minEta == null) etaByService.remove(svcAtLoad)
                    else etaByService[svcAtLoad] = minEta
                    // Comparing old and new values avoids redrawing the services on every poll.
                    // Both null (no ETA before or after) also counts as unchanged.
                    if (prev != etaByService[svcAtLoad]) renderServices()
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun renderNearby(drivers: List<DriverInfo>) {
        // Only available drivers are counted, but every driver returned is handed to the map.
        val free = drivers.count { it.isAvailable }
        nearbyCount = free
        binding.driversCount.text = "$free"
        binding.driversCount.contentDescription =
            getString(R.string.rd_drivers_near, free)
        mapHelper.setDrivers(drivers)
    }

    private fun requestRide() {
        // When a point is missing, a message is shown and the search opens for pickup if it is
        // unset, otherwise for the destination.
        val p = pickup ?: return Ui.toast(this, getString(R.string.rd_set_points)).also { openSearch(if (pickup == null) "pickup" else "dest") }
        val d = destination ?: return Ui.toast(this, getString(R.string.rd_set_points)).also { openSearch(if (pickup == null) "pickup" else "dest") }
        if (service.isBlank()) return Ui.toast(this, getString(R.string.rd_pick_service))
        sendRequest(p, d)
    }

    private fun sendRequest(pickup: GeoPoint, destination: GeoPoint) {
        // sendRequestCall switches loading off on success, on an API error and on an exception
        // alike.
        setLoading(true)
        lifecycleScope.launch { sendRequestCall(pickup, destination) }
    }

    /** Fetches the usable vouchers and drops a selection that is no longer
     *  among them. */
    private fun loadVouchers() {
        lifecycleScope.launch {
            // Any failure or unsuccessful body yields an empty list, which also clears a selection
            // in the next step.
            vouchers = try {
                val r = ride413.vouchers()
                if (r.isSuccessful && r.body()?.success == true)
                    r.body()!!.getUsableList()
                else emptyList()
            } catch (e: Exception) { emptyList() }
            selectedVoucher?.let { sel ->
                if (vouchers.none { it.id == sel.id }) selectedVoucher = null
            }
            renderVoucher()
        }
    }

    /** The fare a voucher's discount is computed on: the total for all seats
     *  when priced per seat, otherwise the price. */
    private fun voucherBase(): Double =
        if (isPerSeat()) price * seatsNeeded else price

    /** Render the payment card's voucher slot. The row is tappable and the chip
     *  shown only when at least one usable voucher exists; the subtitle shows the
     *  discount for this fare, or the number of vouchers when none is chosen. */
    private fun renderVoucher() {
        val sel = selectedVoucher
        val n = vouchers.size
        // With no vouchers the row cannot be tapped and the chip is hidden.
        binding.payRow.isClickable = n > 0
        binding.voucherChip.visibility = if (n > 0) View.VISIBLE else View.GONE
        binding.voucherChip.text =
            if (sel != null) "🎟 ${voucherName(sel)}"
            else getString(R.string.r413_voucher)
        binding.voucherSub.text = when {
            n == 0 -> ""
            sel == null -> getString(R.string.r413_voucher_count, n)
            else -> {
                val fare = voucherBase()
                val off = sel.discountFor(fare)
                // Order matters. With no fare yet the terms are shown. A positive discount shows
                // its amount. For example, with minFare 3000, a fare of 2500 and a zero discount,
                // the below-minimum note is shown. Anything else falls back to the terms.
                when {
                    fare <= 0.0 -> describeVoucher(sel)
                    off > 0 -> getString(R.string.r413_voucher_est,
                        Ui.money(off, currency))
                    sel.minFare > 0 && fare < sel.minFare ->
                        getString(R.string.r413_voucher_below_min,
                            Ui.money(sel.minFare, currency))
                    else -> describeVoucher(sel)
                }
            }
        }
        // The subtitle is hidden whenever the branch above produced blank text, as when there are
        // no vouchers.
        binding.voucherSub.visibility =
            if (binding.voucherSub.text.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /** The voucher's title, else its code, else "#id". */
    private fun voucherName(v: sy.taxi.app.data.model.Voucher): String =
        v.title?.trim()?.takeIf { it.isNotBlank() }
            ?: v.code?.trim()?.takeIf { it.isNotBlank() }
            ?: "#${v.id}"

    /** One line for the voucher's terms: face value (with the ceiling for
     *  percentage vouchers), the minimum fare, and the expiry when present.
     *  Used by the card and the selection dialog. */
    private fun describeVoucher(v: sy.taxi.app.data.model.Voucher): String {
        val parts = ArrayList<String>(3)
        // Whole values drop the decimal: 10.0 becomes "10", while 12.5 stays "12.5".
        val face = if (v.value == Math.floor(v.value)) "${v.value.toLong()}" else "${v.value}"
        parts.add(when {
            v.isPercent && v.maxDiscount > 0 ->
                getString(R.string.r413_voucher_percent, face, Ui.money(v.maxDiscount, currency))
            v.isPercent -> getString(R.string.r413_voucher_off, face + "%")
            else -> getString(R.string.r413_voucher_off, Ui.money(v.value, currency))
        })
        if (v.minFare > 0) parts.add(getString(R.string.r413_voucher_min, Ui.money(v.minFare, currency)))
        voucherUntil(v)?.let { parts.add(getString(R.string.r413_voucher_until, it)) }
        return parts.joinToString(" · ")
    }

    /** Formats `validTo` for display: an epoch number (seconds or milliseconds)
     *  as dd/MM/yyyy, or the first ten characters of a string; null when absent,
     *  not positive, blank or unreadable. */
    private fun voucherUntil(v: sy.taxi.app.data.model.Voucher): String? {
        val el = v.validTo ?: return null
        return try {
            when {
                el.isJsonNull -> null
                el.isJsonPrimitive && el.asJsonPrimitive.isNumber -> {
                    val n = el.asLong
                    if (n <= 0) null
                    else {
                        // Values below 100,000,000,000 are taken as seconds. For example,
                        // 1,700,000,000 is multiplied by 1000, while a 13-digit value is already
                        // milliseconds.
                        val ms = if (n < 100_000_000_000L) n * 1000 else n // sec vs ms
                        // Locale.US keeps the digits Western. The date is formatted in the
                        // device's default time zone.
                        val sdf = java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US)
                        sdf.format(java.util.Date(ms))
                    }
                }
                else -> el.asString.trim().take(10).takeIf { it.isNotBlank() } // ISO date prefix
            }
        } catch (e: Exception) { null }
    }

    /** Open the voucher picker: "none" plus each usable voucher with its terms.
     *  Does nothing when there are no vouchers or a ride is active. */
    private fun pickVoucher() {
        if (vouchers.isEmpty() || activeRide?.isActive == true) return
        // A snapshot is kept so the click handler indexes the same list the labels were built
        // from, even if vouchers is reloaded meanwhile.
        val list = vouchers
        val labels = ArrayList<String>(list.size + 1)
        labels.add(getString(R.string.r413_voucher_none))
        list.forEach { labels.add("${voucherName(it)}\n${describeVoucher(it)}") }
        // Item 0 is "none", so a voucher at list index 2 is item 3. A selection no longer in the
        // list maps back to 0.
        val checked = selectedVoucher?.let { sel ->
            list.indexOfFirst { it.id == sel.id }.let { if (it < 0) 0 else it + 1 }
        } ?: 0
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(R.string.r413_voucher_pick_title)
            .setSingleChoiceItems(labels.toTypedArray(), checked) { dialog, which ->
                dialog.dismiss()
                // which is shifted by one to undo the "none" entry. getOrNull keeps an
                // out-of-range index from throwing.
                selectedVoucher = if (which <= 0) null else list.getOrNull(which - 1)
                renderVoucher()
                if (selectedVoucher != null)
                    Ui.toast(this, getString(R.string.r413_voucher_note))
            }
            .setNegativeButton(R.string.back, null)
            .show()
    }

    /*
     * Lets a rider attach voice notes to a pickup and to saved places. Notes are recorded through
     * VoiceDialogs and sent from lifecycleScope coroutines. The pickup note stays as a local file in
     * pickupVoice, with its length in pickupVoiceSec, until uploadPickupVoice is called with a ride
     * id, and renderPickupVoice mirrors that state onto the badge and button. Favorite notes are
     * uploaded or deleted at once, and each success reloads the favorites so the list, map sync and
     * any open search suggestions follow the change. Network failures are only reported with a toast.
     */

    /**
     * Records the pickup voice note. Does nothing while a ride is active.
     */
    private fun recordPickupVoice() {
        // The local copy lets the null check smart-cast; only an active ride blocks recording, so
        // a finished ride still allows a new note.
        val active = activeRide
        if (active != null && active.isActive) return

        // On done, the old file is deleted only when it differs from the returned one, so
        // confirming the same recording keeps it; a null file clears the note and resets the
        // length to 0.
        VoiceDialogs.record(
            ctx = this,
            mic = mic,
            title = getString(R.string.v411_pickup_title),
            hint = getString(R.string.v411_pickup_hint),
            existing = pickupVoice,
            existingSec = pickupVoiceSec,
            positive = R.string.ok,
            onDone = { file, sec ->
                pickupVoice?.takeIf { it != file }?.delete()
                pickupVoice = file
                pickupVoiceSec = if (file == null) 0 else sec
                renderPickupVoice()
            }
        )
    }

    private fun renderPickupVoice() {
        // Checks isFile, not just non-null, so a note whose file vanished from disk shows as
        // absent.
        val has = pickupVoice?.isFile == true
        binding.voicePickupBadge.visibility = if (has) View.VISIBLE else View.GONE
        binding.voicePickupBadge.text = if (has) "✓ " + VoiceNoteView.format(pickupVoiceSec) else ""
        // Background and content description switch together, keeping the visual state and the
        // accessibility label in step.
        binding.voicePickupButton.setBackgroundResource(
            if (has) R.drawable.r413_bg_circle_on else R.drawable.r413_bg_circle
        )
        binding.voicePickupButton.contentDescription = getString(
            if (has) R.string.v411_pickup_ready else R.string.v411_pickup_title
        )
    }

    /** Uploads the pickup voice note for [rideId]; the local file is deleted once it is sent. */
    internal fun uploadPickupVoice(rideId: Int) {
        val file = pickupVoice ?: return
        // Read before launching, so the length sent belongs to the note present at call time.
        val seconds = pickupVoiceSec
        // A file gone from disk is dropped and the UI refreshed instead of attempting an upload.
        if (!file.isFile) {
            pickupVoice = null
            renderPickupVoice()
            return
        }
        lifecycleScope.launch {
            try {
                val resp = voiceApi
                    .uploadRideVoice(rideId, VoiceDialogs.part(file), VoiceDialogs.seconds(seconds))
                val body = resp.body()
                // Success needs an HTTP success, a parsed body and its success flag; otherwise the
                // server's error or a fallback is shown and the file stays for another try.
                if (resp.isSuccessful && body != null && body.success) {
                    Ui.toast(this@RiderActivity, getString(R.string.v411_pickup_sent))
                    file.delete()
                    // The sent file is always deleted, but state is cleared only if the rider has
                    // not recorded a replacement meanwhile, so a newer note survives.
                    if (pickupVoice == file) {
                        pickupVoice = null
                        pickupVoiceSec = 0
                    }
                    renderPickupVoice()
                    pollNow()
                } else {
                    Ui.toast(
                        this@RiderActivity,
                        body?.error ?: ApiClient.reportedError(resp, getString(R.string.v411_upload_failed))
                    )
                }
            } catch (e: Exception) {
                // Any failure, including no network, is only reported with a toast.
                Ui.toast(this@RiderActivity, getString(R.string.v411_upload_failed))
            }
        }
    }

    /** Records a voice note for the saved place. */
    private fun favoriteVoice(f: Favorite) {
        hideKeyboard()
        val name = (if (f.icon == "\ud83c\udfe0") getString(R.string.rd_home) else f.label)!!
        // Each favorite recording starts empty; the saved note is referenced by URL and a cacheKey
        // from the id, so id 7 gives "fav:7". A null file on done uploads nothing.
        VoiceDialogs.record(
            ctx = this,
            mic = mic,
            title = getString(R.string.v411_fav_title, name),
            hint = getString(R.string.v411_fav_hint),
            existing = null,
            existingSec = 0,
            positive = R.string.save,
            current = f.voiceNote,
            currentKey = "fav:${f.id}",
            onDeleteCurrent = { deleteFavoriteVoice(f) },
            onDone = { file, sec ->
                if (file == null) return@record
                uploadFavoriteVoice(f, file, sec)
            }
        )
    }

    private fun uploadFavoriteVoice(f: Favorite, file: File, sec: Int) {
        lifecycleScope.launch {
            try {
                val resp = voiceApi.uploadFavoriteVoice(
                    f.id, VoiceDialogs.part(file), VoiceDialogs.seconds(sec)
                )
                val body = resp.body()
                if (resp.isSuccessful && body != null && body.success) {
                    Ui.toast(this@RiderActivity, getString(R.string.v411_fav_saved))
                    // The local file is removed only after a confirmed save and stays on disk
                    // after any failure.
                    file.delete()
                    reloadFavoritesAndSuggest()
                } else {
                    Ui.toast(
                        this@RiderActivity,
                        body?.error ?: ApiClient.reportedError(resp, getString(R.string.v411_upload_failed))
                    )
                }
            } catch (e: Exception) {
                Ui.toast(this@RiderActivity, getString(R.string.v411_upload_failed))
            }
        }
    }

    private fun deleteFavoriteVoice(f: Favorite) {
        lifecycleScope.launch {
            try {
                val resp = voiceApi.deleteFavoriteVoice(f.id)
                val body = resp.body()
                // Unlike uploads, an HTTP success with no body counts as deleted.
                if (resp.isSuccessful && (body == null || body.success)) {
                    Ui.toast(this@RiderActivity, getString(R.string.v411_fav_deleted))
                    reloadFavoritesAndSuggest()
                } else {
                    Ui.toast(
                        this@RiderActivity,
                        body?.error ?: ApiClient.reportedError(resp, getString(R.string.error_generic))
                    )
                }
            } catch (e: Exception) {
                // Deletion failures use the network message rather than the upload one.
                Ui.toast(this@RiderActivity, getString(R.string.error_network))
            }
        }
    }

    /** Reloads the favorites, schedules a map sync and refreshes the suggestions if the search overlay is open. */
    private fun reloadFavoritesAndSuggest() {
        lifecycleScope.launch {
            try {
                val r = ApiClient.api.favorites().body()
                if (r != null && r.success) favorites = r.favorites
            } catch (e: Exception) {
                // On failure the current list is kept.
            }
            // Runs after the try, so the map sync and suggestion refresh happen even when the
            // reload failed.
            MyMap.syncSoon(this@RiderActivity)
            // The query comes from the field searchKind names: "pickup" reads searchPickup and any
            // other value reads searchDest.
            if (binding.searchOverlay.visibility == View.VISIBLE) suggest(
                if (searchKind == "pickup") binding.searchPickup.text.toString()
                else binding.searchDest.text.toString()
            )
        }
    }

    /*
     * Wires the rider screen's controls for price negotiation, answering offers, cancelling, SOS,
     * calling the driver and sharing the trip. Ride-specific actions read activeRide when they run, so
     * they see whatever ride is current at that moment. Sharing asks the server for a link and caches
     * it per ride. If no link comes back, it sends the pickup location as text instead. The chat
     * preview is shown or hidden from a ride id and chat summary, and a key stops the same last
     * message from being rendered twice.
     */

    /**
     * Must run after binding is assigned, because every listener is attached through it. The offer
     * adapter sends each row's two buttons to answerOffer with "accept" or "reject".
     */
    private fun setupLive() {
        offerAdapter = OfferAdapter(
            { answerOffer(it, "accept") },
            { answerOffer(it, "reject") },
        )
        binding.offerList.layoutManager = LinearLayoutManager(this)
        binding.offerList.adapter = offerAdapter
        // Step buttons pass negoPrice shifted by a fixed amount, so 2000 becomes 1500 on minus.
        // Any limits are left to setNegoPrice.
        binding.negoMinus.setOnClickListener { setNegoPrice(negoPrice - 500) }
        binding.negoPlus.setOnClickListener { setNegoPrice(negoPrice + 500) }

        binding.negoTap.setOnClickListener {
            askPrice { value -> setNegoPrice(value) }
        }
        binding.stepMinus500.text = "\u2212" + Ui.money(500.0, "")
        binding.stepPlus500.text = "+" + Ui.money(500.0, "")
        binding.stepPlus1000.text = "+" + Ui.money(1000.0, "")
        binding.stepMinus500.setOnClickListener { setNegoPrice(negoPrice - 500) }
        binding.stepPlus500.setOnClickListener { setNegoPrice(negoPrice + 500) }
        binding.stepPlus1000.setOnClickListener { setNegoPrice(negoPrice + 1000) }
        binding.negoApply.setOnClickListener { applyNegoPrice() }
        binding.cancelButton.setOnClickListener { cancelRide() }
        binding.searchCancel.setOnClickListener { cancelRide() }
        binding.sosButton.setOnClickListener { confirmSos() }
        binding.waitFemaleButton.setOnClickListener { decideGender("wait") }
        binding.openAllDriversButton.setOnClickListener { decideGender("open") }

        binding.timelineToggle.setOnClickListener {
            binding.timelineText.visibility =
                if (binding.timelineText.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        // The phone number is read from the ride when the button is tapped. A null ride, null
        // driver or blank number shows a toast instead.
        binding.callDriverButton.setOnClickListener {
            val phone = activeRide?.driver?.phone
            if (!phone.isNullOrBlank()) {
                dial(phone)
            } else {
                Ui.toast(this, getString(R.string.rd_no_phone))
            }
        }

        binding.shareRideButton.setOnClickListener { shareRide() }
    }

    private fun dial(number: String) {
        // Keeps only digits and '+', so "+963 (11) 555" becomes "+96311555". A number with none of
        // these is dropped without a message.
        val cleaned = number.filter { it.isDigit() || it == '+' }
        if (cleaned.isBlank()) return
        // Starting the dialer throws if no app handles tel: links, and that becomes a generic
        // error toast.
        try {
            startActivity(Intent(
                Intent.ACTION_DIAL,
                Uri.parse("tel:$cleaned"),
            ))
        } catch (_: Exception) {
            Ui.toast(this, getString(R.string.error_generic))
        }
    }

    private fun shareRide() {
        val current = activeRide ?: return
        // Disabled during the request to block repeated taps, and enabled again whether or not a
        // link came back.
        binding.shareRideButton.isEnabled = false
        lifecycleScope.launch {
            val url = obtainShareUrl(current.id)
            binding.shareRideButton.isEnabled = true

            if (url != null) {
                sendShare(getString(R.string.r413_share_text, url))
                return@launch
            }

            // With neither a link nor a pickup, nothing is shared and no toast is shown.
            val where = current.pickup ?: return@launch
            Ui.toast(this@RiderActivity, getString(R.string.r413_share_fallback))
            sendShare(Geo.shareText(
                getString(R.string.rd_i_am_here), GeoPoint(where.lat, where.lng), where.address))
        }
    }

    private suspend fun obtainShareUrl(rideId: Int): String? {
        // A cache hit skips the network call. A failed response or exception returns null and
        // leaves the cache unchanged.
        if (shareRideId == rideId && !shareUrl.isNullOrBlank()) return shareUrl
        return try {
            val res = ride413.share(rideId)
            val body = res.body()
            // A link counts only if the HTTP call succeeded, the body is present, its success flag
            // is true and the url is non-blank. It is trimmed before use.
            val url = if (res.isSuccessful && body != null && body.success && !body.url.isNullOrBlank()) {
                body.url.trim()
            } else {
                null
            }
            if (url != null) {
                shareUrl = url
                shareRideId = rideId
            }
            url
        } catch (_: Exception) {
            null
        }
    }

    private fun sendShare(text: String) {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.r413_share_ride))
            putExtra(Intent.EXTRA_TEXT, text)
        }
        try {
            startActivity(Intent.createChooser(send, getString(R.string.r413_share_ride)))
        } catch (_: Exception) {
            Ui.toast(this, getString(R.string.error_generic))
        }
    }

    private fun renderChatPreview(rideId: Int, chat: ChatSummary?) {
        // A missing or disabled chat, or one with no messages yet, hides the preview and clears
        // the key so a later message shows again.
        if (chat == null || !chat.enabled || rideId <= 0 || chat.lastId <= 0) {
            binding.chatPreview.visibility = View.GONE
            chatPreviewKey = ""
            return
        }
        // Unread messages take priority. Clearing the key lets the same lastId be rendered again
        // once it has been read.
        if (chat.unread > 0) {
            binding.chatPreviewText.text = getString(R.string.r413_chat_unread)
            binding.chatPreview.visibility = View.VISIBLE
            chatPreviewKey = ""
            return
        }

        // Ride 12 with last message 40 gives "12:40", and a repeat call with that pair returns
        // early.
        val key = "$rideId:${chat.lastId}"
        if (key == chatPreviewKey) return
        chatPreviewKey = key

        // A newer message may have replaced this one meanwhile
        lifecycleScope.launch { renderChatPreview(rideId, chat, key) }
    }

    private fun confirmSos() {
        // Ride id 0 is passed when there is no active ride. The location prefers the device's last
        // known fix, falls back to pickup, and may be null.
        val ride = activeRide
        val location = Loc.lastKnown(this) ?: pickup
        SosFlow.start(this, ride?.id ?: 0, location)
    }

    /*
     * Switches the rider screen between a booking form and a live view of one ride. enterLive stores
     * the ride, clears per-ride state, hides the form, pins pickup, destination and route on the map
     * and starts a one-second ticker. applyLiveMode picks which live widgets show, depending on
     * whether the ride is still pending. exitLive undoes all of it: it stops the ticker, clears map
     * overlays, addresses and voucher, re-renders the form and pre-fills pickup from the current
     * location. activeRide is the shared switch, and the ticker does nothing while it is null.
     */

    /**
     * binding and mapHelper must be initialised first, because touching an unset lateinit property
     * throws.
     */
    internal fun enterLive(ride: Ride) {
        activeRide = ride
        lastEvent = 0
        negoDirty = false
        fittedOnce = false
        seenOffers.clear()
        chatPreviewKey = ""
        binding.chatPreview.visibility = View.GONE
        binding.formSection.visibility = View.GONE
        binding.formFooter.visibility = View.GONE
        binding.liveSection.visibility = View.VISIBLE
        binding.timelineText.text = ""
        binding.topCard.visibility = View.GONE
        // Re-entering live mode resets the sheet scroll to the top.
        binding.sheetScroll.scrollTo(0, 0)
        // Called after the form is hidden, so only the pending or the tracking widgets remain
        // visible in the live section.
        applyLiveMode(ride.isPending)

        // The !! reads the point assigned just before it in the same block, so it is never null
        // there.
        ride.pickup?.let { pickup = GeoPoint(it.lat, it.lng); mapHelper.setPoint("pickup", pickup!!, false) }
        ride.destination?.let { destination = GeoPoint(it.lat, it.lng); mapHelper.setPoint("dest", destination!!, false) }
        mapHelper.setRoute("route", ride.route?.polyline)
        // A missing or blank address falls back to a generic label, e.g. a null pickup address
        // shows rd_pickup_point.
        binding.liveRoute.text = getString(R.string.rd_route_arrow,
            ride.pickup?.address?.takeIf { a -> a.isNotBlank() } ?: getString(R.string.rd_pickup_point),
            ride.destination?.address?.takeIf { a -> a.isNotBlank() } ?: getString(R.string.rd_destination)
        )
        // Route labels of the tracking strip.
        binding.trackPickup.text = ride.pickup?.address
            ?.takeIf { a -> a.isNotBlank() } ?: getString(R.string.rd_pickup_point)
        binding.trackDest.text = ride.destination?.address
            ?.takeIf { a -> a.isNotBlank() } ?: getString(R.string.rd_destination)

        mapHelper.setPadTop(dp(16))

        startTicker()
    }

    /**
     * pending=true shows pendingBox and liveFooter and hides trackBox, safetyRow and cancelButton;
     * pending=false shows the opposite set.
     */
    private fun applyLiveMode(pending: Boolean) {
        // Leaving the pending state resets the scroll. Runs post{} so the
        // layout switch happens first.
        if (binding.pendingBox.visibility == View.VISIBLE && !pending) {
            binding.sheetScroll.post { binding.sheetScroll.scrollTo(0, 0) }
        }
        binding.pendingBox.visibility = if (pending) View.VISIBLE else View.GONE
        binding.liveFooter.visibility = if (pending) View.VISIBLE else View.GONE
        binding.trackBox.visibility = if (pending) View.GONE else View.VISIBLE
        binding.safetyRow.visibility = if (pending) View.GONE else View.VISIBLE
        binding.cancelButton.visibility = if (pending) View.GONE else View.VISIBLE
    }

    private fun exitLive(message: String) {
        activeRide = null
        chatWatcher.hide()
        VoicePlayback.stopIf("ride:")
        binding.liveVoice.visibility = View.GONE
        // Stopping the ticker here ends the once-a-second offer ticks for the ride that just
        // ended.
        tickJob?.cancel()
        sosDialog?.dismiss()
        shareUrl = null
        shareRideId = 0
        chatPreviewKey = ""
        binding.chatPreview.visibility = View.GONE
        binding.liveSection.visibility = View.GONE
        binding.liveFooter.visibility = View.GONE
        binding.formSection.visibility = View.VISIBLE
        binding.formFooter.visibility = View.VISIBLE
        binding.topCard.visibility = View.VISIBLE
        mapHelper.removeLive()
        mapHelper.removeRoute("approach")
        mapHelper.removeRoute("route")
        // The old ride's pins and route don't persist onto the next form.
        mapHelper.removePoint("pickup")
        mapHelper.removePoint("dest")
        // The addresses are cleared together with the points, so renderFields and updateSubmit
        // below see an empty form.
        pickup = null; destination = null; pickupAddress = ""; destAddress = ""
        priceAuto = true
        binding.fareBox.visibility = View.GONE   // old route's estimate
        binding.fareMetaRow.visibility = View.GONE
        selectedVoucher = null
        loadVouchers()
        renderFields()
        updateSubmit()
        Ui.toast(this, message)
        // Pre-fill pickup with the current location.
        useMyLocation("pickup", silent = true)
    }

    // Ticks the offer list once a second while the ride is pending.
    private fun startTicker() {
        tickJob?.cancel()
        // Runs on lifecycleScope, so the loop also ends when the activity is destroyed.
        tickJob = lifecycleScope.launch {
            while (isActive) {
                delay(1000)
                // With no ride, the loop skips this tick but keeps running, so it waits one second
                // and checks again.
                val ride = activeRide ?: continue
                if (ride.isPending && offerAdapter.itemCount > 0) {
                    // The offer label is redrawn only when tick() returns true, so a tick that
                    // reports no change leaves it as it is.
                    if (offerAdapter.tick()) renderOffersLabel(activeRide!!)
                }
            }
        }
    }

    /*
     * Rider screen that polls the server for the rider's ride and redraws the bottom sheet and map
     * from each response. A coroutine loop calls refreshLive, which asks for any active ride when none
     * is tracked, or for live state since lastEvent when one is. A newly found ride enters live mode,
     * and render then draws status, price, route, chat and timeline, plus the pending-only or driver
     * panels. A missing or finished ride leaves live mode. The fields activeRide, lastEvent, currency
     * and fittedOnce carry state between polls.
     */

    /** Polling loop: every 5 s while a ride is live, every 15 s when idle. */
    private fun startPolling() {
        // Cancelling first keeps a single loop running; refreshLive runs before the first delay,
        // so a restart refreshes at once.
        pollJob?.cancel()
        pollJob = lifecycleScope.launch {
            while (isActive) {
                refreshLive()
                // The delay is chosen after each refresh, so entering or leaving a ride changes
                // the rate from the next wait.
                delay(if (activeRide != null) 5_000L else 15_000L)
            }
        }
    }

    /** Restarts polling, which refreshes the live state at once. */
    internal fun pollNow() = startPolling()

    private suspend fun refreshLive() {
        try {
            val prev = activeRide
            // A null body, unsuccessful response or exception returns without touching any state.
            val resp = (if (prev == null) ApiClient.api.activeRide() else ApiClient.api.live(prev.id, lastEvent))
                .body() ?: return
            if (!resp.success) return
            val ride = resp.ride
            if (ride == null) {
                // A tracked ride that vanished ends live mode; with no ride but a chosen pickup,
                // nearby drivers are loaded instead.
                if (prev != null) exitLive(getString(R.string.rd_order_ended)) else if (pickup != null) loadNearby()
                return
            }
            if (prev == null) enterLive(ride)
            render(resp)
        } catch (_: Exception) { /* ignored; the next poll retries */ }
    }

    private fun render(live: LiveResponse) {
        // Read before activeRide is overwritten so a status change can be detected below.
        val prev = activeRide
        val ride = live.ride ?: return
        activeRide = ride
        currency = ride.currency.ifBlank { currency }

        // Terminal statuses exit before any panel is drawn; only completed rides are checked for a
        // missing rating.
        if (ride.status == "completed" || ride.status == "cancelled") {
            exitLive(getString(if (ride.status == "completed") R.string.rd_finished else R.string.rd_cancelled))
            if (ride.status == "completed") checkUnrated(ride)
            return
        }

        prev?.let { old ->
            if (old.status != ride.status) {
                val changed = ride.statusLabel.ifBlank { Ui.rideStatus(ride.status) }
                Ui.toast(this, changed); Ui.buzz(this); ding()
            }
        }

        binding.liveStatus.text = ride.statusLabel.ifBlank { Ui.rideStatus(ride.status) }
        // Pickup voice note.
        binding.liveVoice.bindNote("ride:${ride.id}", ride.voiceNote, getString(R.string.v411_your_pickup_voice))
        // Per-seat rides show, for example, price 5 × 3 seats = total 15, with the total taken
        // from the ride rather than computed here.
        binding.livePrice.text = if (ride.perSeat) "${Ui.money(ride.price, currency)} × ${ride.seatsNeeded} = ${Ui.money(ride.total, currency)}"
            else Ui.money(ride.price, currency)
        val meta = liveMeta(ride)
        binding.liveMeta.text = meta
        binding.liveMeta.visibility = if (meta.isBlank()) View.GONE else View.VISIBLE
        mapHelper.setRoute("route", ride.route?.polyline)

        val pending = ride.isPending
        applyLiveMode(pending)

        // The route line is built only in pending mode and carries the meta text below it when
        // present.
        if (pending) {
            val route = getString(R.string.rd_route_arrow,
                ride.pickup?.address?.takeIf { it.isNotBlank() } ?: getString(R.string.rd_pickup_point),
                ride.destination?.address?.takeIf { it.isNotBlank() } ?: getString(R.string.rd_destination))
            binding.liveRoute.text = if (meta.isBlank()) route else "$route\n$meta"
        }

        // Pending rides show offers and nearby drivers and drop live and approach overlays;
        // accepted rides show the driver and clear nearby markers.
        if (pending) {
            renderDispatch(live, ride)
            renderNegotiation(ride)
            renderOffers(live.offers, ride)
            renderNearby(live.nearby)
            mapHelper.removeLive()
            mapHelper.removeRoute("approach")
        } else {
            binding.genderBox.visibility = View.GONE
            renderDriver(ride, live)
            mapHelper.clearDrivers()
        }

        // In-ride chat.
        chatWatcher.update(ride.id, live.chat, ride.driver?.name?.takeIf { it.isNotBlank() } ?: getString(R.string.chat_with_driver))
        if (pending) binding.chatPreview.visibility = View.GONE else renderChatPreview(ride.id, live.chat)
        // Checked after renderDriver and the chat setup, so the row hides when both contact
        // controls are gone.
        binding.contactRow.visibility = if (binding.callDriverButton.visibility == View.VISIBLE || binding.chatDriverBox.visibility == View.VISIBLE) View.VISIBLE else View.GONE

        // Append new ride events to the timeline.
        if (live.events.isNotEmpty()) {
            val timeFmt = SimpleDateFormat("HH:mm", Locale.US)
            val lines = live.events.map { ev ->
                "${timeFmt.format(Date(ev.at * 1000))}  ${ev.label}"
            }
            // New events are appended to the existing text; ev.at is in seconds, so it is
            // multiplied by 1000 for Date.
            binding.timelineText.text = (binding.timelineText.text.toString().let { if (it.isBlank()) "" else "$it\n" } + lines.joinToString("\n"))
            // Advanced only when events arrived, so the next poll asks for newer ones.
            lastEvent = live.lastEventId
        }

        // post waits for layout so the sheet height is known before padding and fitting the map.
        if (!fittedOnce) { binding.sheet.post { mapHelper.setPadBottom(binding.sheet.height); mapHelper.fitAll() }; fittedOnce = true }
        updateSubmit()
    }

    /*
     * Drives the rider's screen during a ride request. It shows trip details and dispatch status, lets
     * the rider negotiate a price, and lists driver offers, with a sound and a toast for new ones.
     * Server data arrives as a LiveResponse and a Ride and is drawn by renderDispatch,
     * renderNegotiation and renderOffers, while user actions send requests through ApiClient inside
     * lifecycleScope coroutines. activeRide is shared by every action, and each action does nothing
     * while it is null. renderNegotiation must set negoPrice, negoDirty, minPrice and maxPrice before
     * setNegoPrice or renderSteps rely on those bounds.
     */

    // سطر معلومات الرحلة: المسافة، المدة، طريقة الدفع، والسعر المتفق عليه.
    private fun liveMeta(r: Ride): String {
        val parts = ArrayList<String>()
        // The route distance in metres wins when it is positive, e.g. 2500 m gives 2.5 km;
        // otherwise the ride's own distanceKm is used.
        val dKm = (r.route?.distanceM ?: 0).takeIf { it > 0 }?.let { it / 1000.0 } ?: r.distanceKm
        if (dKm > 0) parts.add(Ui.km(dKm))
        val s = r.route?.durationS ?: 0
        // Durations under a minute still show as 1, e.g. 30 s gives maxOf(1, 0) = 1.
        if (s > 0) parts.add(Ui.minutes(maxOf(1, s / 60)))
        parts.add(if (r.paymentMethod == "wallet") getString(R.string.r48_from_wallet) else getString(R.string.r48_cash))
        if (r.agreedPrice > 0) parts.add(getString(R.string.r48_agreed))
        return parts.joinToString(" · ")
    }

    // لسنا نحتاج ملف صوت؛ ToneGenerator يُولّد نغمة قصيرة من النظام.
    private fun ding() {
        try {
            val tg = tone ?: ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80).also { tone = it }
            tg.startTone(ToneGenerator.TONE_PROP_ACK, 200)
        } catch (_: Exception) {
            // إن تعذّر توليد النغمة نعود صامتِين.
            tone = null
        }
    }

    private fun renderDispatch(live: LiveResponse, r: Ride) {
        val disp = live.dispatch
        // The female-only countdown is checked before the driver count, so it takes precedence
        // while seconds remain.
        binding.dispatchText.text = when {
            disp == null -> getString(R.string.rd_dispatch_searching)
            // بحث مقصور على سيّارات الإناث ما دام الوقت باقياً.
            disp.femaleOnly && disp.femaleSecondsLeft > 0 ->
                getString(R.string.rd_dispatch_female, disp.femaleSecondsLeft)
            disp.drivers > 0 -> getString(R.string.rd_dispatch_seen, disp.drivers)
            else -> getString(R.string.rd_dispatch_searching)
        }
        // تظهر بطاقة الاختيار عند حاجة الراكب إلى حسم.
        binding.genderBox.visibility = if (disp?.needsGenderDecision == true || r.needsGenderDecision)
            View.VISIBLE else View.GONE
        // Copied from every live update, so the server's value replaces any local one.
        autoAccept = live.autoAccept
    }

    // ── أدوات توافق السعر ─────────────────────────────────────────
    // خطوات بمعامل 500، ولا يقل السعر عن أدنى سعر.
    private fun renderNegotiation(r: Ride) {
        // The customer's own price is preferred, with the ride price used when the customer price
        // is zero.
        if (!negoDirty) negoPrice = if (r.customerPrice > 0) r.customerPrice else r.price
        minPrice = r.minPrice
        maxPrice = r.maxPrice
        binding.negoPrice.text = Ui.money(negoPrice, currency)
        val meta = getString(R.string.rd_fare_meta,
            Ui.money(r.minPrice, currency), Ui.money(r.fare, currency))
        // For per-seat rides the hint also shows the total, e.g. 3000 for 3 seats gives 9000.
        binding.negoHint.text = if (r.perSeat)
            "$meta · " + getString(R.string.rd_seat_total,
                Ui.money(negoPrice * r.seatsNeeded, currency), r.seatsNeeded)
        else meta
        binding.negoMinus.isEnabled = negoPrice > r.minPrice
        binding.negoPlus.isEnabled  = r.maxPrice <= 0 || negoPrice < r.maxPrice
        renderSteps()
        // السعر المُقترح = الأجرة.
        binding.bidSuggested.text = if (r.fare > 0)
            getString(R.string.r413_bid_suggested, Ui.money(r.fare, currency)) else ""
        binding.bidSuggested.visibility = if (r.fare > 0) View.VISIBLE else View.GONE
        binding.negoApply.visibility = if (negoDirty) View.VISIBLE else View.GONE
    }

    // أزرار الخطوات (-500/+500/+1000) تُصبح باهتة عند الحدّ — بمنطق الزرّ -/+ ذاته.
    private fun renderSteps() {
        // Each step is enabled only if its result stays within bounds, e.g. at 10000 with minPrice
        // 9800 the -500 step would give 9500 and is disabled.
        binding.stepMinus500.isEnabled = negoPrice - 500 >= minPrice
        binding.stepPlus500.isEnabled  = maxPrice <= 0 || negoPrice + 500  <= maxPrice
        binding.stepPlus1000.isEnabled = maxPrice <= 0 || negoPrice + 1000 <= maxPrice
        listOf(binding.stepMinus500, binding.stepPlus500, binding.stepPlus1000).forEach {
            it.alpha = if (it.isEnabled) 1f else 0.45f
        }
    }

    private fun setNegoPrice(v: Double) {
        // تقريب إلى أقرب 500 ثم حصر السعر بين الحدّين.
        var x = Math.round(v / 500.0) * 500.0
        if (x < minPrice) { Ui.toast(this, getString(R.string.rd_min_price, Ui.money(minPrice, currency))); x = minPrice }
        if (maxPrice > 0 && x > maxPrice) { Ui.toast(this, getString(R.string.rd_max_price, Ui.money(maxPrice, currency))); x = maxPrice }
        negoPrice = x; negoDirty = true
        binding.negoPrice.text = Ui.money(x, currency)
        binding.negoMinus.isEnabled = x > minPrice
        binding.negoPlus.isEnabled = maxPrice <= 0 || x < maxPrice
        renderSteps()
        binding.negoApply.visibility = View.VISIBLE
    }

    private fun applyNegoPrice() {
        val ride = activeRide ?: return
        // Disabled during the request so repeated taps cannot send duplicate updates;
        // applyNegoPriceRequest re-enables it on success or failure.
        binding.negoApply.isEnabled = false
        lifecycleScope.launch { applyNegoPriceRequest(ride) }
    }

    private fun renderOffers(offers: List<Offer>, r: Ride) {
        // The adapter settings are updated before submit so the new list is drawn with the current
        // price, currency and seat count.
        offerAdapter.customerPrice = r.customerPrice
        offerAdapter.currency = currency
        offerAdapter.perSeat = r.perSeat
        offerAdapter.seats = r.seatsNeeded
        // نعرض العروض المفتوحة أو التي بلا حالة.
        offerAdapter.submit(offers.filter { it.isOpen() || it.status.isBlank() })
        // Must follow submit, because the label reads the adapter's item count.
        renderOffersLabel(r)
        // HashSet.add returns false for keys already seen, so only unseen id and revision pairs
        // pass, and a revised offer gets a new key and notifies again. All offers are checked
        // here, not only the open ones shown.
        val fresh = offers.filter { seenOffers.add("${it.id}:${it.revision}") }
        if (fresh.isNotEmpty() && lastEvent > 0) {
            Ui.buzz(this)
            ding()
            // Only the price of the first fresh offer appears in the toast.
            Ui.toast(this, getString(R.string.rd_new_offer, Ui.money(fresh[0].price, currency)))
        }
    }

    // عنوان بطاقة العروض وشارة العدد.
    private fun renderOffersLabel(r: Ride) {
        val open = offerAdapter.itemCount
        binding.offersLabel.text = if (open == 0)
            getString(R.string.rd_offers_none, Ui.money(r.customerPrice, currency))
        else getString(R.string.r413_offers_title)
        binding.offersCount.text = getString(R.string.r413_offers_count, open)
        binding.offersCount.visibility = if (open > 0) View.VISIBLE else View.GONE
    }

    // الرد على عرض سعر بعينه.
    private fun answerOffer(o: Offer, action: String) {
        val ride = activeRide ?: return
        lifecycleScope.launch { answerOfferRequest(ride, o, action) }
    }

    // يرسل إعداد القبول التلقائي إلى الخادم؛ تُتجاهل الأخطاء.
    private suspend fun pushAutoAccept(id: Int, on: Boolean) {
        // Failures are swallowed, so the server may keep its previous setting without the rider
        // being told.
        try { ApiClient.api.setAutoAccept(id, mapOf("enabled" to on)) }
        catch (_: Exception) {}
    }

    // يرسل قرار الراكب بشأن نوع السائق.
    private fun decideGender(decision: String) {
        val ride = activeRide ?: return
        lifecycleScope.launch { decideGender(ride, decision) }
    }

    /*
     * Shows a rider's active taxi ride and lets the rider cancel it. renderDriver takes the current
     * Ride and a LiveResponse poll result. It fills the driver card in the bottom sheet, puts the
     * driver marker and approach route on the map through mapHelper, and writes the ETA texts.
     * cancelRide reads activeRide, currency and riderReasons, which are set elsewhere, and shows
     * either a plain confirm or a reason picker. It then hands the request body to sendCancel, which
     * calls the ride API in lifecycleScope and either leaves the live view or shows a toast.
     */

    // =========================================================================
    // Active ride / live view
    // =========================================================================

    private fun renderDriver(ride: Ride, live: LiveResponse) {
        val d = ride.driver
        if (d != null) {
            ImageLoader.circle(binding.driverPhoto, d.photoUrl, d.name)
            binding.driverName.text = d.name.ifBlank { getString(R.string.rd_driver) }
            // Locale.US keeps a dot as the decimal separator, so a rating of 4.66 shows as "★ 4.7"
            // in any device locale.
            binding.driverRating.text = "★ ${"%.1f".format(Locale.US, d.rating)}"
            // A driver with no ratings gets no rating line, so the formatted default number is
            // never shown.
            binding.driverRating.visibility = if (d.ratingCount > 0) View.VISIBLE else View.GONE
            binding.driverVerified.visibility = if (d.isApproved) View.VISIBLE else View.GONE
            binding.driverCar.text = d.car
            binding.driverCar.visibility = if (d.car.isNullOrBlank()) View.GONE else View.VISIBLE
            // The plate chip shows only when there's a plate, and what TalkBack
            // says is the same string that's on the chip.
            val plate = d.plate.trim()
            binding.plateText.text = plate
            binding.plateBox.visibility = if (plate.isEmpty()) View.GONE else View.VISIBLE
            binding.plateBox.contentDescription = plate
            // Car photo thumbnail.
            binding.driverCarPhoto.clipToOutline = true
            // clipToOutline makes the thumbnail follow the outline of the view's background shape.
            RidePhoto.bindSingle(binding.driverCarPhoto, d.carPhotoUrl)
        }
        // Only show the button when there's actually a number to dial.
        binding.callDriverButton.visibility =
            if (d != null && !d.phone.isNullOrBlank()) View.VISIBLE else View.GONE

        val dl = live.driverLocation
        val app = live.approach

        // The driver's trimmed name (null when blank), used to personalise the ETA label.
        val driverName = d?.name?.trim()?.takeIf { it.isNotBlank() }

        if (dl != null) {
            mapHelper.setLive(GeoPoint(dl.lat, dl.lng), d?.name ?: getString(R.string.rd_driver))
            mapHelper.setRoute("approach", app?.polyline)
            // Re-fit on a throttle, not on every update — jumping the map each poll is
            // disorienting and fights the rider who panned.
            val now = System.currentTimeMillis()
            // lastLiveFit starts at 0, so the first live update always refits. With polls at 0, 5
            // and 10 s, the map refits at 0 and 10 s only.
            if (now - lastLiveFit > 8000) {
                lastLiveFit = now
                // post waits until the sheet has been laid out, so its measured height pads the
                // map and the driver stays visible above the sheet.
                binding.sheet.post {
                    mapHelper.setPadBottom(binding.sheet.height)
                    mapHelper.fitAll()
                }
            }

            // An arrived ride always shows 0. A missing approach ETA defaults to 1, so the text
            // reads "1" plus the short minutes unit.
            val mins = if (ride.status == "arrived") 0 else (app?.etaMinutes ?: 1)
            binding.etaMinutes.text = "$mins ${getString(R.string.rd_minutes_short)}"
            binding.etaMinutes.visibility = View.VISIBLE
            binding.etaLabel.text = when {
                ride.status == "arrived" -> getString(R.string.rd_driver_arrived)
                ride.status == "ongoing" -> getString(R.string.rd_to_destination)
                // substringBefore(' ') keeps only the first word, so "Sami Haddad" becomes "Sami".
                // A name with no space is used whole.
                driverName != null -> getString(R.string.r413_driver_coming, driverName.substringBefore(' '))
                else -> getString(R.string.rd_driver_on_way)
            }
            binding.etaSub.text = buildString {
                // distanceM is in metres, so 2500 is passed to Ui.km as 2.5.
                if (app != null) append("${Ui.km(app.distanceM / 1000.0)} • ")
                // toInt drops the fraction, so an age of 12.9 seconds reads as 12.
                append(getString(R.string.rd_updated_ago, dl.ageSeconds.toInt()))
                if (!dl.isOnline) append(" • ⚠ ${getString(R.string.rd_driver_offline)}")
            }
            binding.liveTag.visibility = if (dl.isOnline) View.VISIBLE else View.GONE
        } else {
            // No live position yet — nothing to draw. Say so.
            binding.etaMinutes.text = "–"
            binding.etaMinutes.visibility = View.GONE
            binding.etaLabel.text = getString(R.string.rd_wait_location)
            binding.etaSub.text = ""
            binding.liveTag.visibility = View.GONE
        }

        // This method never writes liveStatus. It only hides or shows it based on whatever text is
        // already there.
        binding.liveStatus.visibility =
            if (binding.liveStatus.text.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    private fun cancelRide() {
        val rideId = activeRide?.id ?: return
        // A missing fee counts as 0.0, and then neither dialog mentions a fee.
        val fee = activeRide?.cancelFeeIfCancelledNow ?: 0.0
        val reasons = riderReasons

        // Fallback when no reasons are available: a plain confirm without a reason.
        if (reasons.isEmpty()) {
            AlertDialog.Builder(this)
                .setTitle(R.string.rd_cancel_order)
                .setMessage(
                    if (fee > 0) getString(R.string.rd_cancel_fee, Ui.money(fee, currency))
                    else getString(R.string.rd_cancel_q)
                )
                .setPositiveButton(R.string.rd_cancel_order) { _, _ ->
                    sendCancel(rideId, mapOf("reason" to "customer"))
                }
                .setNegativeButton(R.string.back, null)
                .show()
            return
        }

        // The picker path sends "reason_key" with the selected key, while the fallback path sends
        // "reason".
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_r48_cancel, null)
        val feeLine = view.findViewById<TextView>(R.id.cancelFee)!!
        val group = view.findViewById<RadioGroup>(R.id.reasonGroup)!!

        // Show the fee that would apply if the ride were cancelled right now.
        if (fee > 0) {
            feeLine.text = getString(R.string.rd_cancel_fee, Ui.money(fee, currency))
            feeLine.visibility = View.VISIBLE
        }

        val tint = ColorStateList.valueOf(attrColor(R.attr.tsPrimary))
        reasons.forEach { r ->
            val rb = RadioButton(this).apply {
                // Each generated button gets a unique id. RadioGroup uses these ids to keep a
                // single selection and to report checkedRadioButtonId.
                id = View.generateViewId()
                // A null or blank label falls back to the raw key, so every reason still has
                // visible text.
                text = r.label?.ifBlank { null } ?: r.key
                // The tag holds the key that the confirm handler reads back.
                tag = r.key
                buttonTintList = tint
                textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                // dp(44) gives each row a minimum touch height.
                minHeight = dp(44)
            }
            group.addView(
                rb,
                RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }

        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.rd_cancel_order)
            .setView(view)
            .setPositiveButton(R.string.r48_confirm_cancel, null)
            .setNegativeButton(R.string.back, null)
            .create()

        // Override the positive button AFTER show() so a missing pick keeps the dialog open
        // instead of auto-dismissing on tap (the classic AlertDialog trap).
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                // When nothing is checked, checkedRadioButtonId is -1. No button matches that id,
                // so key is null and the toast is shown instead.
                val key = group.findViewById<RadioButton>(group.checkedRadioButtonId)
                    ?.tag as? String
                if (key.isNullOrBlank()) {
                    Ui.toast(this, getString(R.string.r48_pick_reason))
                    return@setOnClickListener
                }
                // The dialog closes before the request starts. The result is reported later
                // through exitLive or a toast.
                dialog.dismiss()
                sendCancel(rideId, mapOf("reason_key" to key))
            }
        }
        dialog.show()
    }

    /**
     * Posts body to the cancel endpoint for rideId. It runs in lifecycleScope, so the call is tied
     * to this activity's lifecycle.
     */
    private fun sendCancel(rideId: Int, body: Map<String, String>) {
        lifecycleScope.launch {
            try {
                val resp = rideApi.cancel(rideId, body)
                val b = resp.body()
                // Both the HTTP status and the body's success flag must hold. A 2xx reply with
                // success false still counts as a failure.
                if (resp.isSuccessful && b?.success == true) {
                    // The server's message is preferred, and the generic cancelled string is used
                    // only when it is null.
                    exitLive(b.message ?: getString(R.string.rd_cancelled))
                } else {
                    // The server's error, or one derived from the response.
                    Ui.toast(this@RiderActivity,
                        b?.error ?: ApiClient.reportedError(resp, getString(R.string.rd_cancel_failed)))
                }
            } catch (e: Exception) {
                // Any exception thrown by the call ends here and shows the generic network error.
                Ui.toast(this@RiderActivity, getString(R.string.error_network))
            }
        }
    }

    /*
     * The rider's main screen. On each resume it attaches a push listener, refreshes the account's
     * block or warning banner, and starts a check for finished rides that have not been rated yet.
     * Pushes for the signed-in user go to the in-app notice center and play a beep. The rating dialog
     * sends the chosen stars and comment. Sending, choosing later or cancelling all add the ride id to
     * a set in the companion object. On pause the listener is detached and voice playback stops. On
     * destroy the beeper and any open dialogs are released.
     */

    /**
     * يجلب الرحلات التي لم يتم تقييمها ويعرض نافذة التقييم،
     * ما لم تكن نافذة التقييم مفتوحة بالفعل.
     */
    private fun checkUnrated(fallback: Ride? = null) {
        // Returns early while a rating dialog is on screen, so repeated resumes do not stack a
        // second dialog over it. A dismissed dialog reports false, so the check runs again.
        if (ratingDialog?.isShowing == true) return
        // The fetch runs in lifecycleScope, so it is cancelled when the activity is destroyed. The
        // fallback ride is passed through unchanged.
        lifecycleScope.launch { checkUnratedRide(fallback) }
    }

    /** يبني رحلة «بلا تقييم بعد» من بيانات رحلة محلية. */
    internal fun unratedFrom(ride: Ride): UnratedRide = UnratedRide(
        id = ride.id,
        finishedAt = ride.finishedAt,
        fare = ride.price,
        from = ride.pickup?.address,
        to = ride.destination?.address,
        driver = ride.driver?.let { d ->
            UnratedDriver(
                name = d.name,
                car = listOf(d.car, d.plate).filter { it.isNotBlank() }.joinToString(" • "),
                rating = d.rating
            )
        }
    )

    /** الكلمة المقابلة لعدد النجوم في نافذة التقييم. ===== */
    private fun starWord(stars: Int): String = getString(
        when (stars) {
            // Any count outside 2..5, including 0, falls through to the one-star word.
            5 -> R.string.rd_rate_5
            4 -> R.string.rd_rate_4
            3 -> R.string.rd_rate_3
            2 -> R.string.rd_rate_2
            else -> R.string.rd_rate_1
        }
    )

    /**
     * يعرض نافذة سؤال التقييم.
     * تبدأ بـ 5 نجوم افتراضياً، وعند تغيير عدد النجوم تُحدَّث الكلمة فوراً.
     * «إرسال التقييم» يرسل عدد النجوم والتعليق،
     * «لاحقاً» أو إلغاء النافذة يضيفان المعرّف لقائمة «تم التخطي» فلا يُعاد العرض في نفس الجلسة.
     */
    internal fun showRating(u: UnratedRide) {
        val dv = LayoutInflater.from(this).inflate(R.layout.dialog_r48_rate, null)
        val qView = dv.findViewById<TextView>(R.id.rateQuestion)!!
        val carView = dv.findViewById<TextView>(R.id.rateCar)!!
        val bar = dv.findViewById<RatingBar>(R.id.rateStars)!!
        val wordView = dv.findViewById<TextView>(R.id.rateWord)!!
        val input = dv.findViewById<EditText>(R.id.rateComment)!!
        /* ===== سؤال تقييم باسم السائق (إن وُجد). ===== */
        val driverName = u.driver?.name.takeIf { !it.isNullOrBlank() }
            ?: getString(R.string.rd_driver)
        // A missing or blank driver name falls back to the generic driver string. For example, a
        // name of "  " shows the rd_driver text.
        qView.text = getString(R.string.r48_rate_how_was, driverName)
        /* ===== عرض بيانات السيارة (إن وُجدت). ===== */
        val car = u.driver?.car?.trim().orEmpty()
        carView.text = car
        // The car line is hidden when empty, so a driver with neither car nor plate leaves no
        // blank row.
        if (car.isBlank()) {
            carView.visibility = View.GONE
        } else {
            carView.visibility = View.VISIBLE
        }
        /* ===== تحديث كلمة النجوم عند كل تغيير. ===== */
        bar.rating = 5f
        wordView.text = starWord(5)
        // Dragging below one star snaps the bar back to 1. That assignment fires this listener
        // again with r = 1, which then sets the word, so no zero-star state is ever shown. A value
        // of 3.5 is truncated to 3 by toInt.
        bar.setOnRatingBarChangeListener { ratingBar, r, _ ->
            if (r < 1f) ratingBar.rating = 1f
            else wordView.text = starWord(r.toInt())
        }
        // The dialog is kept in ratingDialog so that checkUnrated can see it is showing and
        // onDestroy can dismiss it.
        ratingDialog = AlertDialog.Builder(this)
            .setTitle(R.string.r48_rate_title)
            .setView(dv)
            .setPositiveButton(R.string.r48_send_rating) { _, _ ->
                val stars = bar.rating.toInt().coerceIn(1, 5)
                // The stars were clamped to 1..5 just before this call. The comment is trimmed and
                // may be empty.
                sendRating(u.id, stars, input.text.toString().trim())
            }
            .setNegativeButton(R.string.rd_later) { _, _ -> ratingSkipped.add(u.id) }
            .setOnCancelListener { ratingSkipped.add(u.id) }
            .show()
    }

    private fun sendRating(rideId: Int, stars: Int, comment: String) {
        // The ride is marked before the request is made, so it counts as handled even if sending
        // fails.
        ratingSkipped.add(rideId)
        lifecycleScope.launch {
            @Suppress("TooGenericExceptionCaught", "SwallowedException")
            try {
                // The stars and comment are sent as a map body to the rate call for this ride id.
                val resp = rideApi.rate(rideId, mapOf("stars" to stars, "comment" to comment))
                val body = resp.body()
                // Success needs three things: an HTTP success, a parsed body, and the body's own
                // success flag. A blank server message falls back to the local thanks text.
                if (resp.isSuccessful && body != null && body.success) {
                    Ui.toast(this@RiderActivity, body.message
                        ?.takeIf { it.isNotBlank() }
                        ?: getString(R.string.r48_rate_thanks))
                } else {
                    // On failure the body's error text is used first. Otherwise ApiClient derives
                    // a message from the response, with the generic error as the default.
                    Ui.toast(this@RiderActivity, body?.error
                        ?: ApiClient.reportedError(resp, getString(R.string.error_generic)))
                }
            } catch (_: Exception) {
                // Any exception thrown during the call, not only a network one, is reported as the
                // network error.
                Ui.toast(this@RiderActivity, getString(R.string.error_network))
            }
        }
    }

    /**
     * يجلب حالة الحساب (تحذير/حظر). يحدّث البيانات المحفوظة (الاسم/الجوال)
     * ويعرض شريط الحالة. عند الحظر: نُظهر سببه إن وُجد.
     */
    private fun loadMe() {
        lifecycleScope.launch {
            @Suppress("TooGenericExceptionCaught")
            try {
                val resp = rideApi.me()
                val body = resp.body()
                val u = body?.user
                // Session fields are overwritten only with non-empty trimmed values, so a blank
                // name or phone from the server keeps the stored one.
                if (body != null && body.success && u != null) {
                    u.name?.trim()?.takeIf { it.isNotEmpty() }?.let { Session.name = it }
                    u.phone?.trim()?.takeIf { it.isNotEmpty() }?.let { Session.phone = it }
                    renderAccount(u)
                }
            } catch (_: Exception) {
                // خطأ صامت: الشريط لا يظهر إن فشل الجلب.
            }
        }
    }

    private fun renderAccount(u: RiderUser) {
        val banner = binding.blockBanner
        val reason = u.blockReason?.trim().orEmpty()
        // Blocked takes priority over warnings. A blocked user with 3 warnings sees only the
        // blocked banner.
        when {
            u.blocked -> {
                banner.text = if (reason.isBlank()) getString(R.string.r48_blocked_plain)
                    else getString(R.string.r48_blocked, reason)
                banner.setBackgroundResource(R.drawable.r413_bg_danger)
                banner.setTextColor(attrColor(sy.taxi.app.R.attr.tsDanger))
                banner.visibility = View.VISIBLE
            }
            // For example, warnings = 2 formats r48_warnings with 2. A count of zero or below
            // hides the banner.
            u.warnings > 0 -> {
                banner.text = getString(R.string.r48_warnings, u.warnings)
                banner.setBackgroundResource(R.drawable.r413_bg_tag_accent)
                banner.setTextColor(attrColor(sy.taxi.app.R.attr.tsAccent))
                banner.visibility = View.VISIBLE
            }
            else -> banner.visibility = View.GONE
        }
    }

    /* إظهار مؤشر التحميل أو إخفاؤه. */
    fun setLoading(loading: Boolean) {
        binding.progress.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /* ===== دورة الحياة ===== */

    override fun onResume() {
        super.onResume()
        // Registering on resume and clearing on pause limits notices and beeps to the time this
        // screen is in front.
        Notify.listener = pushListener
        notices.onResume()
        loadMe()       // يُحدّث الاسم/الهاتف + حالة الحظر
        checkUnrated() // إظهار نافذة التقييم لو وُجدت رحلة منتهية غير مقيّمة
        /* ===== إظهار زر SOS فقط لمن سجّل دخوله. ===== */
        sos414Button?.visibility = if (Session.isLoggedIn()) View.VISIBLE else View.GONE
        SafetyHooks.onMainResume(this)
    }

    override fun onPause() {
        super.onPause()
        /* ===== مغادرة الشاشة توقف الصوت الجاري على الفور. ===== */
        sy.taxi.app.ui.voice.VoicePlayback.stop()
        // Clears the global listener only if it is still this instance's, so a listener another
        // screen has registered since is left in place.
        if (Notify.listener === pushListener) Notify.listener = null
    }

    override fun onDestroy() {
        @Suppress("TooGenericExceptionCaught")
        try {
            // Release errors are swallowed so that the dialog cleanup and super.onDestroy still
            // run.
            tone?.release()
        } catch (_: Exception) {
            // releasing the beeper is best-effort
        }
        tone = null
        // Open dialogs are dismissed so that no window stays attached to the destroyed activity.
        ratingDialog?.dismiss()
        sosDialog?.dismiss()
        super.onDestroy()
    }

    /*
     * Shows a list of suggestion rows in a RecyclerView. Each row carries its own click, delete and
     * voice callbacks, so all behaviour comes from the data. Callers pass a list to submit, which
     * replaces the adapter's rows and redraws them all.
     */

    /**
     * lat and lng are never read by the adapter; onClick is required, while the delete and voice
     * actions are optional.
     */
    data class Suggestion(
        val icon: Int,
        val title: String,
        val sub: String,
        val lat: Double? = null,
        val lng: Double? = null,
        val onDelete: (() -> Unit)? = null,
        val onVoice: (() -> Unit)? = null,
        val hasVoice: Boolean = false,
        val onClick: () -> Unit
    )

    /**
     * It is declared inner so that binding can call the activity's getString.
     */
    inner class SuggestionAdapter : RecyclerView.Adapter<SuggestionAdapter.Holder>() {
        private val items = mutableListOf<Suggestion>()
        /**
         * The items are copied into the adapter's own list, so later changes to the caller's list
         * do not show until submit is called again.
         */
        fun submit(list: List<Suggestion>) { items.clear(); items.addAll(list); notifyDataSetChanged() }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val v = ItemSuggestionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return Holder(v)
        }
        override fun getItemCount() = items.size
        override fun onBindViewHolder(holder: Holder, position: Int) {
            val s = items[position]
            holder.b.sugIcon.setImageResource(s.icon)
            holder.b.sugTitle.text = s.title
            holder.b.sugSub.text = s.sub
            // A blank subtitle, such as one made only of spaces, hides the view.
            holder.b.sugSub.isVisible = s.sub.isNotBlank()
            holder.b.sugDelete.isVisible = s.onDelete != null
            // Recycled holders keep their old listeners, so every listener is set again on each
            // bind.
            holder.b.sugDelete.setOnClickListener { s.onDelete?.invoke() }
            // Mic button to attach/replace the stored voice label, dimmed when
            // none exists yet. Hidden for rows without a voice action.
            holder.b.sugVoice.isVisible = s.onVoice != null
            holder.b.sugVoice.alpha = if (s.hasVoice) 1f else 0.55f
            holder.b.sugVoice.contentDescription = getString(
                if (s.hasVoice) R.string.v411_fav_has_voice else R.string.v411_fav_add_voice
            )
            holder.b.sugVoice.setOnClickListener { s.onVoice?.invoke() }
            // A tap anywhere on the row runs that row's onClick.
            holder.b.root.setOnClickListener { s.onClick() }
        }
        inner class Holder(val b: ItemSuggestionBinding) : RecyclerView.ViewHolder(b.root)
    }

    companion object {
        /**
         * The set lives in the companion, so it outlives any single instance of the activity and
         * is shared by them all for the life of the process. It is an in-memory HashSet only and
         * is not stored anywhere.
         */
        internal val ratingSkipped = HashSet<Int>()
    }
}
