/*
 * Draws a taxi map on MapLibre behind the MapEngine interface. Overlay state lives in plain fields
 * and is pushed into GeoJSON sources whenever it changes, and again after each new style loads.
 * The constructor builds the map view and attribution label, asks for the map asynchronously and
 * starts loading a style under a timeout. Calls that need the map before it exists are queued in
 * waiting and replayed when getMapAsync delivers. Style loading moves between a remote URL and a
 * locally composed JSON plan; each path tries the other once before reporting through onFail,
 * which fires at most once.
 */
package sy.taxi.app.ui.map

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.graphics.drawable.toBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.maplibre.android.MapLibre
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapLibreMapOptions
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.Property
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point
import org.osmdroid.util.GeoPoint
import sy.taxi.app.R
import sy.taxi.app.data.DriverInfo
import sy.taxi.app.data.Ride
import sy.taxi.app.util.Geo
import sy.taxi.app.util.Lang
import sy.taxi.app.util.Ui

/**
 * MapLibre-backed [MapEngine].
 *
 * Overlays are GeoJSON sources with fixed line and symbol layers that are added
 * each time a style loads; afterwards only the source data is updated.
 */
class LibreEngine(
    context: Context,
    private val scope: CoroutineScope,
    textureMode: Boolean,
    private val onFail: (reason: String) -> Unit
) : MapEngine {

    private val ctx: Context = context
    /**
     * Main-thread handler that runs the style timeout; every path that finishes or restarts a load
     * removes or reposts the same Runnable.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val mapView: MapView
    private val attributionView: TextView
    private val container: FrameLayout

    private var map: MapLibreMap? = null
    private var style: Style? = null
    /**
     * Actions that arrived before getMapAsync delivered the map; they run once in arrival order
     * and are dropped on destroy.
     */
    private val waiting = ArrayList<(MapLibreMap) -> Unit>()

    /**
     * True only after onStyle has added every source and layer; applyStyle resets it, and the
     * timeout and the failure listener do nothing while it is set.
     */
    private var styleLoaded = false
    private var destroyed = false
    /**
     * One-way latch so onFail is called at most once; refreshStyle and tryLocalFallback stop
     * working after it is set.
     */
    private var failed = false
    /**
     * Set by lock() and never cleared here; it is also read when the map arrives, so lock() may be
     * called before the map is ready.
     */
    private var locked = false
    private var claim = false
    /**
     * Per-load retry flags; loadStyle resets the two tried flags so each fresh plan gets one
     * remote attempt and one local attempt.
     */
    private var loadingLocal = false
    private var triedRemote = false
    private var triedLocal = false
    private var currentNight = false
    /**
     * Signature of the plan currently being loaded; loadPlan compares it after its background
     * build so that a stale result is dropped.
     */
    private var planSignature: String? = null
    /**
     * Signature abandoned by the last local fallback and when that happened; refreshStyle uses
     * both to avoid reloading straight back into it.
     */
    private var fallbackFrom: String? = null
    private var fallbackAt = 0L

    /**
     * Ids of icons already added to the current style, so each bitmap is built once per style.
     */
    private val images = HashSet<String>()

    // Overlay state (OSM coordinates), redrawn in full after every style load
    private val points = LinkedHashMap<String, GeoPoint>()
    private var drivers: List<DriverInfo> = emptyList()
    private var requests: List<Ride> = emptyList()
    private var live: GeoPoint? = null
    private var liveTitle: String = ""
    private var liveAnim: ValueAnimator? = null

    /**
     * Keyed by "route" and "approach", the only two keys renderRoutes draws.
     */
    private val routes = LinkedHashMap<String, List<GeoPoint>>()
    private var markers: List<MapMarker> = emptyList()
    private var markersTap: ((MapMarker) -> Unit)? = null

    private var onTap: ((GeoPoint) -> Unit)? = null
    private var driversTap: ((DriverInfo) -> Unit)? = null
    private var longPress: ((GeoPoint) -> Unit)? = null

    // Gestures handled by hand while the map itself is locked
    private val lockedGestures by lazy {
        GestureDetector(ctx, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                tapMarkerAt(PointF(e.x, e.y))
                return true
            }
            override fun onLongPress(e: MotionEvent) {
                longPressAt(PointF(e.x, e.y))
            }
            override fun onDown(e: MotionEvent) = true
        })
    }

    // If the style has not loaded in time, try the local fallback or report the failure
    private val timeout = Runnable { if (!styleLoaded && !destroyed && !tryLocalFallback()) fail("style timeout") }

    init {
        // MapLibre must be initialised before a MapView is created, so this comes first.
        MapLibre.getInstance(context.applicationContext)

        val options = MapLibreMapOptions.createFromAttributes(context, null)
            .textureMode(textureMode)
        mapView = MapView(context, options)
        // No saved instance state is passed, so the map always starts from the camera set in
        // getMapAsync.
        mapView.onCreate(null)

        attributionView = TextView(context).apply {
            text = MapStyles.attribution(context)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            setTextColor(Color.parseColor("#0C2233"))
            setBackgroundColor(Color.parseColor("#B3FFFFFF"))
            val ph = dp(4)
            setPadding(ph, dp(1), ph, dp(1))
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        container = FrameLayout(context).apply {
            addView(mapView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            addView(attributionView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.BOTTOM or Gravity.START
                marginStart = dp(6); bottomMargin = dp(4)
            })
        }

        // A failed local style falls back to the remote URL, anything else to the local plan
        mapView.addOnDidFailLoadingMapListener(object : MapView.OnDidFailLoadingMapListener {
            override fun onDidFailLoadingMap(errorMessage: String?) {
                // A failure reported after a style has already loaded is ignored, so a working map
                // is never torn down.
                if (styleLoaded) return
                val url = MapStyles.styleUrl(ctx, currentNight)
                when {
                    // Only a failed local JSON style gets one try at the remote URL; a failed
                    // remote style goes on to the local fallback.
                    loadingLocal && !triedRemote && !url.isNullOrBlank() -> {
                        triedRemote = true; loadingLocal = false
                        applyStyle(Style.Builder().fromUri(url))
                    }
                    tryLocalFallback() -> Unit
                    else -> fail("style failed: $errorMessage")
                }
            }
        })

        mapView.getMapAsync { m ->
            if (destroyed) return@getMapAsync
            map = m
            m.uiSettings.apply {
                isAttributionEnabled = false; isLogoEnabled = false
                isCompassEnabled = false
                isRotateGesturesEnabled = false; isTiltGesturesEnabled = false
                if (locked) setAllGesturesEnabled(false)
            }
            // Fixed start point at osmdroid level 13, which toLibre turns into MapLibre zoom 12.
            m.moveCamera(CameraUpdateFactory.newLatLngZoom(
                LatLng(33.5138, 36.2765), toLibre(13.0)))
            m.addOnMapClickListener { ll -> handleClick(ll) }
            m.addOnMapLongClickListener { ll ->
                val cb = longPress
                // Returning false leaves the long press unhandled when nobody listens or the map
                // is locked.
                if (cb == null || locked) false else {
                    mapView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                    cb(GeoPoint(ll.latitude, ll.longitude))
                    true
                }
            }
            // The queue is copied and then cleared before the actions run; map is already set, so
            // any whenMap call made inside an action runs at once instead of queuing again.
            waiting.toList().also { waiting.clear() }.forEach { fn -> fn(m) }
        }
        // The 20-second timer starts before the first load; tryLocalFallback restarts it, and
        // onStyle or fail cancels it.
        handler.postDelayed(timeout, STYLE_TIMEOUT_MS)
        loadStyle()
    }

    override val view: View get() = container

    /**
     * Truncates toward zero, for example 4 dp at density 2.75 gives 11 px.
     */
    private fun dp(v: Int) = (v * ctx.resources.displayMetrics.density).toInt()

    private fun whenMap(action: (MapLibreMap) -> Unit) {
        // let returns the action's Unit, never null, so the elvis branch queues the action only
        // when the map is null.
        map?.let(action) ?: waiting.add(action)
    }

    private fun fail(reason: String) {
        if (failed || destroyed) return
        failed = true
        handler.removeCallbacks(timeout)
        onFail(reason)
    }

    fun setBottomInset(px: Int) {
        // Does nothing until the label has FrameLayout params, which the constructor always
        // assigns.
        val lp = attributionView.layoutParams as? FrameLayout.LayoutParams ?: return
        // Negative insets count as zero; for example px 120 at density 2 gives a margin of 128,
        // and layout is requested only when it changes.
        val margin = px.coerceAtLeast(0) + dp(4)
        if (lp.bottomMargin != margin) {
            lp.bottomMargin = margin
            attributionView.layoutParams = lp
        }
    }

    /** Reloads the style when day/night mode or the style plan has changed. */
    fun refreshStyle() {
        if (destroyed || failed) return
        val nightNow = MapStyles.isNight(ctx)
        val plan = StyleComposer.plan(ctx, nightNow)
        // A reload is needed only when the day/night flag or the composed plan differs from what
        // was last loaded.
        if (nightNow != currentNight || plan.signature != planSignature) {
            // Right after falling back to the local style, don't retry the
            // same plan again for 10 minutes.
            if (nightNow == currentNight && plan.signature == fallbackFrom &&
                System.currentTimeMillis() - fallbackAt < 10 * 60_000L) return
            loadStyle()
        }
    }

    /**
     * Returns true only when a local load actually started. It refuses while a local build is
     * running, after a local attempt, or when there is no local plan.
     */
    private fun tryLocalFallback(): Boolean {
        if (destroyed || failed || loadingLocal || triedLocal) return false
        val local = StyleComposer.localPlan(ctx, currentNight, false) ?: return false
        // Marking remote as tried too means that a failed local build ends in fail instead of
        // going back to a URL.
        triedLocal = true; triedRemote = true
        fallbackFrom = planSignature; fallbackAt = System.currentTimeMillis()
        handler.removeCallbacks(timeout)
        // The fallback gets a full fresh timeout instead of the time left over from the failed
        // attempt.
        handler.postDelayed(timeout, STYLE_TIMEOUT_MS)
        planSignature = local.signature
        loadPlan(local, currentNight)
        return true
    }

    /**
     * Starts a fresh load for the current mode. A remote plan goes straight to its URL, and a
     * local plan is composed off the main thread by loadPlan.
     */
    private fun loadStyle() {
        val night = MapStyles.isNight(ctx)
        val plan = StyleComposer.plan(ctx, night)
        currentNight = night
        planSignature = plan.signature
        triedRemote = false
        triedLocal = false
        handler.removeCallbacks(timeout)
        handler.postDelayed(timeout, STYLE_TIMEOUT_MS)
        attributionView.text = MapStyles.attribution(ctx)
        val url = plan.remoteUrl
        if (!plan.isLocal) {
            loadingLocal = false
            if (!url.isNullOrBlank()) {
                applyStyle(Style.Builder().fromUri(url))
            } else if (!tryLocalFallback()) {
                fail("no style url")
            }
            return
        }
        loadPlan(plan, night)
    }

    /**
     * Builds the style JSON on the IO dispatcher; any throwable becomes null and is handled like a
     * missing offline style.
     */
    private fun loadPlan(plan: StyleComposer.Plan, night: Boolean) {
        loadingLocal = true
        triedLocal = true
        val signature = plan.signature
        scope.launch {
            val json = withContext(Dispatchers.IO) {
                try { StyleComposer.build(ctx, plan, night) }
                catch (_: Throwable) { null }
            }
            // If loadStyle or tryLocalFallback started another plan during the build, this result
            // belongs to an old plan and is discarded.
            if (destroyed || signature != planSignature) return@launch
            if (json != null) {
                applyStyle(Style.Builder().fromJson(json))
            } else {
                loadingLocal = false
                val fallbackUrl = MapStyles.styleUrl(ctx, night)
                // The remote URL is tried at most once per load; after that, a missing JSON is
                // terminal.
                if (!triedRemote && !fallbackUrl.isNullOrBlank()) {
                    triedRemote = true
                    applyStyle(Style.Builder().fromUri(fallbackUrl))
                } else {
                    fail("no offline style")
                }
            }
        }
    }

    /**
     * Clearing style first makes every render function skip until onStyle runs, while the overlay
     * fields keep their values for renderAll.
     */
    private fun applyStyle(builder: Style.Builder) {
        styleLoaded = false
        style = null
        whenMap { m ->
            if (destroyed) return@whenMap
            m.setStyle(builder) { s -> onStyle(s) }
        }
    }

    /**
     * Sources are added first and layers after, since a layer needs its source. MapLibre draws
     * later layers on top, so the route casing sits under the route, and the live car is the
     * topmost symbol layer.
     */
    private fun onStyle(s: Style) {
        if (destroyed) return
        style = s
        images.clear() // icons have to be added again to the new style
        try {
            s.addSource(GeoJsonSource(SRC_ROUTE))
            s.addSource(GeoJsonSource(SRC_APPROACH))
            s.addSource(GeoJsonSource(SRC_REQ))
            s.addSource(GeoJsonSource(SRC_DRV))
            s.addSource(GeoJsonSource(SRC_PTS))
            s.addSource(GeoJsonSource(SRC_LIVE))
            s.addSource(GeoJsonSource(SRC_MY))

            // The casing is 8 wide under a 5-wide route, which leaves a 1.5-wide border on each
            // side.
            val routeColor = Color.parseColor(if (currentNight) "#F6DF9A" else "#0E2A3D")
            val casingColor = Color.parseColor(if (currentNight) "#081A26" else "#FFFFFF")
            s.addLayer(LineLayer(L_CASING, SRC_ROUTE).withProperties(
                PropertyFactory.lineColor(casingColor),
                PropertyFactory.lineWidth(8f),
                PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND)
            ))
            s.addLayer(LineLayer(L_ROUTE, SRC_ROUTE).withProperties(
                PropertyFactory.lineColor(routeColor),
                PropertyFactory.lineWidth(5f),
                PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND)
            ))
            s.addLayer(LineLayer(L_APPROACH, SRC_APPROACH).withProperties(
                PropertyFactory.lineColor(Color.parseColor("#C6952E")),
                PropertyFactory.lineWidth(5f),
                PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                PropertyFactory.lineDasharray(arrayOf(2f, 1.5f))
            ))

            for ((layerId, srcId) in listOf(
                    L_MY to SRC_MY, L_REQ to SRC_REQ, L_DRV to SRC_DRV,
                    L_PTS to SRC_PTS, L_LIVE to SRC_LIVE)) {
                // Every symbol takes its image id from the feature's "icon" property; allowing
                // overlap and ignoring placement keeps colliding markers visible.
                s.addLayer(SymbolLayer(layerId, srcId).withProperties(
                    PropertyFactory.iconImage(Expression.get("icon")),
                    PropertyFactory.iconAllowOverlap(true),
                    PropertyFactory.iconIgnorePlacement(true)
                ))
            }
        } catch (e: Exception) {
            // Any error while building layers is terminal, because later renders depend on these
            // ids.
            fail("layers: ${e.message}")
            return
        }
        styleLoaded = true
        handler.removeCallbacks(timeout)
        // Draws everything that was set while no style was loaded.
        renderAll()
    }

    private fun renderAll() {
        renderMarkers(); renderRoutes(); renderRequests()
        renderDrivers(); renderPoints(); renderLive()
    }

    /**
     * Null when no style is loaded or the lookup throws; callers then skip drawing, and renderAll
     * catches up later.
     */
    private fun source(id: String): GeoJsonSource? =
        try { style?.getSourceAs<GeoJsonSource>(id) } catch (_: Exception) { null }

    /**
     * The make lambda runs only for ids not yet added; a failed add is not recorded, so the next
     * render tries again.
     */
    private fun image(id: String, make: () -> Drawable) {
        val st = style ?: return
        if (id in images) return
        try {
            st.addImage(id, make().toBitmap())
            images.add(id)
        } catch (_: Exception) {}
    }

    private fun pointFeature(p: GeoPoint, icon: String): Feature {
        return Feature.fromGeometry(Point.fromLngLat(p.longitude, p.latitude)).apply {
            addStringProperty("icon", icon)
        }
    }

    private fun renderPoints() {
        val src = source(SRC_PTS) ?: return
        val list = points.map { (kind, p) ->
            val isPickup = kind == "pickup"
            val img = if (isPickup) "tx-pickup" else "tx-dest"
            image(img) {
                if (isPickup) MapIcons.iconWith(ctx, "#0E2A3D", R.drawable.ic_pin)
                else MapIcons.iconWith(ctx, "#C6952E", R.drawable.ic_flag, Color.parseColor("#0E2A3D"))
            }
            pointFeature(p, img).apply {
                addStringProperty("title",
                    Lang.str(if (isPickup) R.string.rd_pickup_point else R.string.rd_destination))
            }
        }
        src.setGeoJson(FeatureCollection.fromFeatures(list))
    }

    private fun renderDrivers() {
        val src = source(SRC_DRV) ?: return
        // Drivers are dropped only when both coordinates are exactly zero; a zero latitude alone
        // is kept.
        val list = drivers.filter { it.lat != 0.0 || it.lng != 0.0 }.map { d ->
            val s = if (d.isPreferred) 60 else 50
            // Image ids encode availability and size, for example "tx-drv-a-60" for an available
            // preferred driver, so there are at most four driver bitmaps per style.
            val img = "tx-drv-${if (d.isAvailable) "a" else "b"}-$s"
            image(img) {
                MapIcons.iconWith(ctx,
                    if (d.isAvailable) "#0E9C62" else "#DC2626", R.drawable.ic_taxi, Color.WHITE, s)
            }
            pointFeature(GeoPoint(d.lat, d.lng), img).apply {
                addStringProperty("kind", "driver")
                // handleClick reads this id back to find the DriverInfo for driversTap.
                addNumberProperty("id", d.id)
                addStringProperty("title", d.name)
                addStringProperty("snippet",
                    "${d.car} \u2022 ${d.statusLabel} \u2022 ${Ui.km(d.distanceKm)}" +
                            (d.offer?.let { "\n${Ui.money(it.price, "")}" } ?: ""))
            }
        }
        src.setGeoJson(FeatureCollection.fromFeatures(list))
    }

    private fun renderRequests() {
        val src = source(SRC_REQ) ?: return
        // Requests without a pickup location are left off the map.
        val list = requests.mapNotNull { r ->
            val pick = r.pickup ?: return@mapNotNull null
            val img = if (r.reservedForMe) "tx-req-me" else "tx-req"
            image(img) {
                MapIcons.icon(if (r.reservedForMe) "#C6952E" else "#17455E",
                    if (r.reservedForMe) 52 else 42)
            }
            pointFeature(GeoPoint(pick.lat, pick.lng), img).apply {
                addStringProperty("kind", "request")
                addStringProperty("title", r.customerName)
                // The price is truncated, not rounded, so 12.9 shows as 12.
                addStringProperty("snippet", "${r.price.toLong()} \u2022 ${pick.address}")
            }
        }
        src.setGeoJson(FeatureCollection.fromFeatures(list))
    }

    private fun renderMarkers() {
        val src = source(SRC_MY) ?: return
        val list = markers.map { mk ->
            val img = "tx-my-${mk.iconKey}"
            image(img) { mk.icon() }
            pointFeature(mk.p, img).apply {
                addStringProperty("kind", "my")
                addStringProperty("mid", mk.id)
                addStringProperty("title", mk.title)
            }
        }
        src.setGeoJson(FeatureCollection.fromFeatures(list))
    }

    private fun renderLive() {
        val src = source(SRC_LIVE) ?: return
        val p = live
        // A null position clears the layer instead of leaving the last car on screen.
        if (p == null) { src.setGeoJson(FeatureCollection.fromFeatures(emptyList())); return }
        image("tx-live") {
            MapIcons.iconWith(ctx, "#C6952E", R.drawable.ic_taxi, Color.parseColor("#0E2A3D"), 60)
        }
        val f = pointFeature(p, "tx-live").apply { addStringProperty("title", liveTitle) }
        src.setGeoJson(FeatureCollection.fromFeatures(listOf(f)))
    }

    private fun renderRoutes() {
        for ((key, srcId) in listOf("route" to SRC_ROUTE, "approach" to SRC_APPROACH)) {
            val src = source(srcId) ?: continue
            val path = routes[key]
            // Paths with fewer than two points give an empty collection, which clears that line.
            val features = if (path != null && path.size >= 2) {
                listOf(Feature.fromGeometry(
                    LineString.fromLngLats(path.map { Point.fromLngLat(it.longitude, it.latitude) })))
            } else emptyList()
            src.setGeoJson(FeatureCollection.fromFeatures(features))
        }
    }

    /**
     * Hit-tests only the custom-marker layer and maps the first hit back to a MapMarker through
     * its "mid" id; with duplicate ids the first in the list wins.
     */
    private fun myMarkerAt(screen: PointF): MapMarker? {
        val mm = map ?: return null
        if (markers.isEmpty()) return null
        return try {
            mm.queryRenderedFeatures(screen, L_MY).firstOrNull()
                ?.takeIf { it.hasProperty("mid") }
                ?.let { f -> markers.firstOrNull { it.id == f.getStringProperty("mid") } }
        } catch (_: Exception) { null }
    }

    private fun tapMarkerAt(screen: PointF) {
        if (destroyed) return
        val mk = myMarkerAt(screen) ?: return
        markersTap?.invoke(mk)
    }

    /**
     * Long press while locked: converts the screen point to coordinates itself, because MapLibre's
     * own listener is bypassed.
     */
    private fun longPressAt(screen: PointF) {
        if (destroyed) return
        val cb = longPress ?: return
        val mm = map ?: return
        try {
            val ll = mm.projection.fromScreenLocation(screen)
            mapView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            cb(GeoPoint(ll.latitude, ll.longitude))
        } catch (_: Exception) {}
    }

    /**
     * The return value tells MapLibre whether the click was consumed. Custom markers come first,
     * then the other symbol layers show a toast, and otherwise the point goes to onTap. An
     * exception during hit-testing also ends in onTap.
     */
    private fun handleClick(ll: LatLng): Boolean {
        val mm = map ?: return false
        // While locked, clicks are swallowed here; taps reach markers only through lockedGestures.
        if (locked) return true
        try {
            val screen = mm.projection.toScreenLocation(ll)
            myMarkerAt(screen)?.let { mk -> markersTap?.invoke(mk); return true }
            val f = mm.queryRenderedFeatures(screen, L_LIVE, L_PTS, L_DRV, L_REQ).firstOrNull()
            if (f != null) {
                // Joins title and snippet with a newline and drops blank parts, for example a
                // driver name over the line "car • status • distance".
                val text = listOf(f.getStringProperty("title") ?: "",
                    if (f.hasProperty("snippet")) f.getStringProperty("snippet") ?: "" else "")
                    .filter { it.isNotBlank() }.joinToString("\n")
                if (text.isNotBlank()) Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show()
                if (f.getStringProperty("kind") == "driver" && f.hasProperty("id")) {
                    val id = f.getNumberProperty("id").toInt()
                    drivers.firstOrNull { it.id == id }?.let { driversTap?.invoke(it) }
                }
                return true
            }
        } catch (_: Exception) {}
        val cb = onTap ?: return false
        cb(GeoPoint(ll.latitude, ll.longitude)); return true
    }

    override fun lockPoints() {}

    /**
     * The touch listener consumes every event, so MapLibre's own gestures stop, and only
     * lockedGestures reacts to taps and long presses.
     */
    override fun lock() {
        locked = true
        map?.uiSettings?.setAllGesturesEnabled(false)
        mapView.setOnTouchListener { _, ev -> try { lockedGestures.onTouchEvent(ev) } catch (_: Exception) {}; true }
    }

    override fun claimTouches() {
        claim = true
        if (locked) return // a locked map keeps its own touch listener
        // Keeps an enclosing scroll or pager from stealing map gestures; returning false still
        // lets the map handle the event.
        mapView.setOnTouchListener { v, _ ->
            v.parent?.requestDisallowInterceptTouchEvent(true)
            false
        }
    }

    override fun setOnTap(onTap: ((GeoPoint) -> Unit)?) { this.onTap = onTap }

    override fun setOnLongPress(onLongPress: ((GeoPoint) -> Unit)?) { this.longPress = onLongPress }

    override fun setMarkers(list: List<MapMarker>, onTap: ((MapMarker) -> Unit)?) {
        markers = list; markersTap = onTap; renderMarkers()
    }

    override fun point(kind: String): GeoPoint? = points[kind]

    override fun setPoint(kind: String, p: GeoPoint, draggable: Boolean,
                          onDrag: ((GeoPoint) -> Unit)?) {
        // Each kind holds a single point, so setting "pickup" again replaces the earlier pickup.
        points[kind] = p; renderPoints()
    }

    override fun removePoint(kind: String) { points.remove(kind); renderPoints() }

    override fun setDrivers(list: List<DriverInfo>, onTap: ((DriverInfo) -> Unit)?) {
        drivers = list; driversTap = onTap; renderDrivers()
    }

    override fun setRequests(list: List<Ride>) { requests = list; renderRequests() }

    /**
     * The first fix, or animate set to false, jumps straight there. Otherwise the car glides over
     * 2.5 s with ease-out, for example halfway through the time t is 0.75, so a move from latitude
     * 10 to 20 is drawn at 17.5.
     */
    override fun setLive(p: GeoPoint, title: String, animate: Boolean) {
        liveTitle = title
        val from = live
        // from was read before cancelling, so a new animation starts from wherever the previous
        // one had got to.
        liveAnim?.cancel()
        if (from == null || !animate) { live = p; renderLive(); return }
        liveAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 2500L
            interpolator = DecelerateInterpolator()
            addUpdateListener { a ->
                val t = a.animatedValue as Float
                live = GeoPoint(
                    from.latitude + (p.latitude - from.latitude) * t,
                    from.longitude + (p.longitude - from.longitude) * t)
                renderLive()
            }
            start()
        }
    }

    override fun removeLive() { liveAnim?.cancel(); live = null; renderLive() }

    override fun setRoute(key: String, encoded: String?) {
        // A blank or degenerate encoded path removes the route instead of drawing nothing over an
        // old one.
        if (encoded.isNullOrBlank()) { removeRoute(key); return }
        val pts = Geo.decodePolyline(encoded)
        if (pts.size < 2) { removeRoute(key); return }
        routes[key] = pts; renderRoutes()
    }

    override fun removeRoute(key: String) { routes.remove(key); renderRoutes() }

    /**
     * Frames the points, the live car, every route vertex and any extra points. A single point
     * falls back to focus at osmdroid level 15, and an empty set leaves the camera alone.
     */
    override fun fitAll(extra: List<GeoPoint>, padTop: Int, padBottom: Int) {
        val pts = ArrayList<GeoPoint>()
        pts.addAll(points.values)
        live?.let { pts.add(it) }
        routes.values.forEach { pts.addAll(it) }
        pts.addAll(extra)
        if (pts.isEmpty()) return
        if (pts.size == 1) { focus(pts[0], 15.0, padTop, padBottom); return }
        whenMap { m ->
            // Posted so the container has been measured
            container.post {
                if (destroyed) return@post
                try {
                    val bb = LatLngBounds.Builder()
                    pts.forEach { bb.include(LatLng(it.latitude, it.longitude)) }
                    val bounds = bb.build()
                    // Scale large paddings down so at least 30% of the height stays for the map
                    var pTop = padTop; var pBot = padBottom
                    val h = container.height
                    // For example h 1000 with padTop 500 and padBottom 400 leaves 100, under 300,
                    // so f is 700/900 and the paddings become 388 and 311.
                    if (h > 0 && h - pTop - pBot < h * 0.3) {
                        val f = h * 0.7 / (pTop + pBot).coerceAtLeast(1)
                        pTop = (pTop * f).toInt(); pBot = (pBot * f).toInt()
                    }
                    // Side padding is 10% of the width, at least 24 dp; vertical padding is 6% of
                    // the height, at least 16 dp, added to the caller's padding.
                    val sidePad = (container.width * 0.10).toInt().coerceAtLeast(dp(24))
                    val vPad = (container.height * 0.06).toInt().coerceAtLeast(dp(16))
                    m.animateCamera(
                        CameraUpdateFactory.newLatLngBounds(
                            bounds, sidePad, vPad + pTop, sidePad, vPad + pBot), 600)
                } catch (_: Exception) { focus(pts[0], 15.0, padTop, padBottom) }
            }
        }
    }

    /** Centers the point in the visible area between padTop and padBottom rather than in the view center. */
    override fun focus(p: GeoPoint, zoom: Double, padTop: Int, padBottom: Int) {
        // Centres first, then moves the camera target to the screen point shift pixels below
        // centre, which lifts p up by shift. For example h 1000, padTop 100 and padBottom 400 give
        // shift 150, so p sits at 350, midway in the visible band from 100 to 600.
        whenMap { m ->
            container.post {
                if (destroyed) return@post
                m.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    LatLng(p.latitude, p.longitude), toLibre(zoom)))
                val shift = (padBottom - padTop) / 2
                if (shift != 0 && container.height > 0) {
                    try {
                        val target = m.projection.fromScreenLocation(
                            PointF(container.width / 2f, container.height / 2f + shift))
                        m.moveCamera(CameraUpdateFactory.newLatLng(target))
                    } catch (_: Exception) {}
                }
            }
        }
    }

    /**
     * Eases over 700 ms; a null zoom keeps the current zoom. setCenter is the instant version.
     */
    override fun animateTo(p: GeoPoint, zoom: Double?) {
        whenMap { m ->
            val ll = LatLng(p.latitude, p.longitude)
            val upd = if (zoom != null) CameraUpdateFactory.newLatLngZoom(ll, toLibre(zoom))
            else CameraUpdateFactory.newLatLng(ll)
            m.animateCamera(upd, 700)
        }
    }

    override fun setCenter(p: GeoPoint, zoom: Double?) {
        whenMap { m ->
            val ll = LatLng(p.latitude, p.longitude)
            val upd = if (zoom != null) CameraUpdateFactory.newLatLngZoom(ll, toLibre(zoom))
            else CameraUpdateFactory.newLatLng(ll)
            m.moveCamera(upd)
        }
    }

    override fun center(): GeoPoint? =
        map?.cameraPosition?.target?.let { GeoPoint(it.latitude, it.longitude) }

    /**
     * Reports osmdroid levels, and defaults to 13 before the map exists.
     */
    override fun zoom(): Double = map?.cameraPosition?.zoom?.let { toOsm(it) } ?: 13.0

    override fun onStart() { if (!destroyed) mapView.onStart() }

    override fun onResume() {
        if (destroyed) return
        mapView.onResume()
        // Resuming is where a day/night switch or a changed style plan is picked up.
        refreshStyle()
    }

    override fun onPause() { if (!destroyed) mapView.onPause() }

    override fun onStop() { if (!destroyed) mapView.onStop() }

    override fun onLowMemory() { if (!destroyed) mapView.onLowMemory() }

    override fun onDestroy() {
        if (destroyed) return
        destroyed = true
        // Stops the timer, the animation and queued actions so that nothing touches the map after
        // destruction.
        handler.removeCallbacks(timeout)
        liveAnim?.cancel()
        waiting.clear()
        try { mapView.onDestroy() } catch (_: Exception) {}
        (container.parent as? ViewGroup)?.removeView(container)
        map = null
        style = null
    }

    companion object {
        private const val L_CASING = "tx-route-casing"
        private const val L_ROUTE = "tx-route"
        private const val L_APPROACH = "tx-approach"
        private const val L_MY = "tx-my"
        private const val L_REQ = "tx-req"
        private const val L_DRV = "tx-drv"
        private const val L_PTS = "tx-pts"
        private const val L_LIVE = "tx-live"
        private const val SRC_ROUTE = "tx-src-route"
        private const val SRC_APPROACH = "tx-src-approach"
        private const val SRC_MY = "tx-src-my"
        private const val SRC_REQ = "tx-src-req"
        private const val SRC_DRV = "tx-src-drv"
        private const val SRC_PTS = "tx-src-pts"
        private const val SRC_LIVE = "tx-src-live"

        /**
         * Time allowed for a style to finish loading before the local fallback or fail runs.
         */
        private const val STYLE_TIMEOUT_MS = 20_000L

        // Zoom conversion between osmdroid levels and MapLibre levels
        private fun toLibre(osmZoom: Double): Double = (osmZoom - 1.0).coerceIn(0.0, 22.0)
        private fun toOsm(libreZoom: Double): Double = libreZoom + 1.0
    }
}
