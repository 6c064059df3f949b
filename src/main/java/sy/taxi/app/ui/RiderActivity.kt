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
import android.content.Intent
import android.media.ToneGenerator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.osmdroid.util.GeoPoint
import java.io.File
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Favorite
import sy.taxi.app.data.Places
import sy.taxi.app.data.Ride
import sy.taxi.app.data.ServiceOption
import sy.taxi.app.data.api.MapVoiceApi
import sy.taxi.app.data.api.Ride413Api
import sy.taxi.app.data.api.RideApi
import sy.taxi.app.data.model.CancelReason
import sy.taxi.app.data.model.EmergencyNumbers
import sy.taxi.app.data.model.Voucher
import sy.taxi.app.databinding.ActivityRiderBinding
import sy.taxi.app.ui.map.MyMapLayer
import sy.taxi.app.ui.voice.MicPermission
import sy.taxi.app.util.Edge
import sy.taxi.app.util.Notify
import sy.taxi.app.util.Push

class RiderActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRiderBinding
    private lateinit var mapHelper: MapHelper
    private lateinit var myMap: MyMapLayer
    private var tickJob: Job? = null
    private var sosDialog: AlertDialog? = null
    private var sos414Button: View? = null
    private val seenOffers = HashSet<String>()
    private var lastEvent = 0
    private var searchJob: Job? = null
    private var nearbyCount = 0
    private var searchKind = "pickup"
    private lateinit var notices: NoticeCenter

    private var activeRide: Ride? = null
    private var autoAccept = false
    private lateinit var chatWatcher: ChatWatcher
    private var departAt = 0L
    private var destination: GeoPoint? = null
    private var distanceKm = 0.0
    private var durationMin = 0
    private var estimateFare = 0.0
    private var femaleOnly = false
    private var fittedOnce = false
    private var lastLiveFit = 0L
    private var locating = false
    private var maxPrice = 0.0
    private var minPrice = 0.0
    private var negoDirty = false
    private var negoPrice = 0.0
    private lateinit var offerAdapter: OfferAdapter
    private var pickup: GeoPoint? = null
    private var pickupFavoriteId = 0
    private var pickupVoice: File? = null
    private var pickupVoiceSec = 0
    private var pollJob: Job? = null
    private var price = 0.0
    private var ratingDialog: AlertDialog? = null
    private var searchRadiusKm = 0.0
    private var selectedVoucher: Voucher? = null
    private var shareRideId = 0
    private var shareUrl: String? = null
    private var tone: ToneGenerator? = null
    private var wholeCar = false
    private val suggestionAdapter = SuggestionAdapter()
    private var pickupSource = ""
    private var pickupAddress = ""
    private var destAddress = ""
    private var priceAuto = true
    private var currency = ""
    private var services: List<ServiceOption> = emptyList()
    private var service = "taxi"
    private var notes = ""
    private var seatsNeeded = 1

    // Every change to the favorites list refreshes the quick chips
    private var favorites: List<Favorite> = emptyList()
        set(value) {
            field = value
            renderQuickChips()
        }
    private val etaByService = HashMap<String, Int>()
    private var vouchers: List<Voucher> = emptyList()
    private var emergency: EmergencyNumbers = EmergencyNumbers.SYRIA
    private var chatPreviewKey = ""
    private var catalog: List<ServiceOption> = emptyList()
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

    private val rideApi: RideApi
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
                else { isEnabled = false; onBackPressedDispatcher.onBackPressed() }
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

    companion object {
        /**
         * The set lives in the companion, so it outlives any single instance of the activity and
         * is shared by them all for the life of the process. It is an in-memory HashSet only and
         * is not stored anywhere.
         */
        internal val ratingSkipped = HashSet<Int>()
    }
}
