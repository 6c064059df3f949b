/*
 * Implements MapEngine on top of an osmdroid MapView. It keeps separate keyed collections of
 * overlays: pickup and destination points, drivers, ride requests, custom markers and routes, plus
 * one live vehicle marker. Each list passed in is reconciled against its map, so markers are
 * reused, updated in place, and removed when their key no longer appears. Plain taps and long
 * presses go through one MapEventsOverlay that is rebuilt whenever either callback changes. After
 * lock(), a touch listener consumes every touch and hands taps and long presses to a
 * GestureDetector instead. The camera helpers run after layout and shift the view to allow for
 * areas covered at the top and bottom.
 */
package sy.taxi.app.ui.map

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.view.GestureDetector
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import sy.taxi.app.R
import sy.taxi.app.data.DriverInfo
import sy.taxi.app.data.Ride
import sy.taxi.app.util.Geo
import sy.taxi.app.util.Lang
import sy.taxi.app.util.Ui

/**
 * The map is exposed both as view and as the public map property, so callers can change it
 * directly alongside this engine.
 */
class OsmEngine(val map: MapView) : MapEngine {

    override val view: View get() = map

    /**
     * Sets a default tile source, zoom 13 and fixed center; callers move the camera later through
     * setCenter, focus or fitAll.
     */
    init {
        map.setTileSource(TileSourceFactory.MAPNIK)
        map.setMultiTouchControls(true)
        map.controller.setZoom(13.0)
        map.controller.setCenter(GeoPoint(33.5138, 36.2765))
    }

    /**
     * Keyed by kind: "pickup" gets the pin and pickup title, any other kind is treated as the
     * destination.
     */
    private val points = mutableMapOf<String, Marker>()
    private val drivers = mutableMapOf<Int, Marker>()
    private val requests = mutableMapOf<Int, Marker>()
    /**
     * Keyed by route name; the key "approach" selects a thicker dashed style when the polyline is
     * first created.
     */
    private val routes = mutableMapOf<String, Polyline>()
    // علامات مخصّصة بأيقونة ومعالج نقر تُحدَّد من الخارج.
    private val markers = mutableMapOf<String, Marker>()
    /**
     * The last list given to setMarkers; markerAt hit-tests against it while the map is locked.
     */
    private var markerSpecs: List<MapMarker> = emptyList()
    private var markersTap: ((MapMarker) -> Unit)? = null
    /**
     * Single live vehicle marker, created on the first setLive call.
     */
    private var live: Marker? = null
    /**
     * The running position animation, cancelled before each new move so two animators never write
     * the position at once.
     */
    private var liveAnim: ValueAnimator? = null
    private var tapOverlay: MapEventsOverlay? = null
    /**
     * Set only by lock(); nothing here resets it, and it turns off dragging and the overlay's
     * long-press handling.
     */
    private var locked = false
    private var onTap: ((GeoPoint) -> Unit)? = null
    private var longPress: ((GeoPoint) -> Unit)? = null

    /**
     * Created lazily on the first touch after lock(), so unlocked maps never build it.
     */
    private val lockedGestures: GestureDetector by lazy {
        GestureDetector(map.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                // A tap that hits no custom marker is ignored; onTap is never called while locked.
                markerAt(e.x, e.y)?.let { markersTap?.invoke(it) }
                return true
            }
            override fun onLongPress(e: MotionEvent) {
                val lp = longPress ?: return
                try {
                    // Screen pixels are converted to a geo point, and a failing projection
                    // silently drops the long press.
                    val gp = map.projection.fromPixels(e.x.toInt(), e.y.toInt())
                    map.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                    lp(GeoPoint(gp.latitude, gp.longitude))
                } catch (_: Exception) {}
            }
            override fun onDown(e: MotionEvent): Boolean = true
        })
    }

    /**
     * Thin wrapper over MapIcons with a default icon size of 56.
     */
    private fun iconWith(
        bg: String, res: Int, tint: Int? = null, size: Int = 56
    ): Drawable = MapIcons.iconWith(map.context, bg, res, tint, size)

    /**
     * Turns off pinch gestures and hides the zoom buttons.
     */
    override fun lock() {
        locked = true
        map.setMultiTouchControls(false)
        map.zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
        // في الوضع المقفل تُستهلك كل اللمسات: يُلتقط هنا فقط النقر على العلامة واللمس المطوّل.
        map.setOnTouchListener { _, e -> try { lockedGestures.onTouchEvent(e) } catch (_: Exception) {}; true }
    }

    /** العلامة الأقرب ضمن هامش لمس 24dp — يُقرأ عند كل لمسة في الوضع المقفل. */
    private fun markerAt(x: Float, y: Float): MapMarker? {
        // Distances are compared squared, so no square root is taken. With density 2 the slop is
        // 48px: a marker 30px right and 30px down gives 1800 ≤ 2304 and is hit, while one at 40,40
        // gives 3200 and is missed.
        if (markerSpecs.isEmpty()) return null
        val slop = 24 * map.resources.displayMetrics.density
        val pt = Point()
        var best: MapMarker? = null
        var bestD = Float.MAX_VALUE
        for (m in markerSpecs) {
            try { map.projection.toPixels(m.p, pt) } catch (_: Exception) { continue }
            val dx = pt.x - x; val dy = pt.y - y
            val d = dx * dx + dy * dy
            // The strict < keeps the earlier marker in the list when two are at the same distance.
            if (d <= slop * slop && d < bestD) { bestD = d; best = m }
        }
        return best
    }

    /**
     * Returning false lets the MapView still pan and zoom. This replaces any listener installed by
     * lock(), so calling it after lock() removes locked touch handling.
     */
    override fun claimTouches() {
        // يمنع العنصر الأب من اعتراض سحبات الخريطة
        map.setOnTouchListener { v, _ ->
            v.parent?.requestDisallowInterceptTouchEvent(true)
            false
        }
    }

    override fun setOnTap(onTap: ((GeoPoint) -> Unit)?) {
        this.onTap = onTap
        rebuildEventsOverlay()
    }

    override fun setOnLongPress(onLongPress: ((GeoPoint) -> Unit)?) {
        longPress = onLongPress
        rebuildEventsOverlay()
    }

    /**
     * The new overlay captures the current callbacks as locals, so the old one must be removed
     * first or both would respond.
     */
    private fun rebuildEventsOverlay() {
        tapOverlay?.let { map.overlays.remove(it) }
        tapOverlay = null
        val tap = onTap
        val lp = longPress
        // With neither callback set, no overlay is installed at all.
        if (tap == null && lp == null) return
        val ov = MapEventsOverlay(object : MapEventsReceiver {
            override fun singleTapConfirmedHelper(p: GeoPoint?): Boolean {
                // Returning false lets the event continue to other overlays.
                return if (p != null && tap != null) { tap(p); true } else false
            }
            override fun longPressHelper(p: GeoPoint?): Boolean {
                // الوضع المقفل: يلتقط مستمع اللمس اللمس المطوّل ولا يصل إلى هنا.
                return if (p != null && lp != null && !locked) {
                    map.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                    lp(p); true
                } else false
            }
        })
        tapOverlay = ov
        // في البداية: تظلّ العلامات قابلة للمس (وإلا تُحجب بالطبقة).
        map.overlays.add(0, ov)
    }

    /**
     * Reconciles custom markers by id. If an id repeats in the list, one Marker is kept and the
     * last entry's values win.
     */
    override fun setMarkers(list: List<MapMarker>, onTap: ((MapMarker) -> Unit)?) {
        // يُحدَّث المرجع والمعالج في كل مرة، ويُقرآن أيضاً عند لمس الخريطة المقفلة.
        markerSpecs = list; markersTap = onTap
        val seen = HashSet<String>()
        for (m in list) {
            seen.add(m.id)
            val mk = markers.getOrPut(m.id) {
                Marker(map).apply {
                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                    // تُدرج قبل أول علامة في الطبقات، أو في النهاية إن لم توجد علامة.
                    val after = map.overlays.indexOfFirst { it is Marker }.let { if (it < 0) map.overlays.size else it }
                    map.overlays.add(after, this)
                }
            }
            mk.position = m.p
            // The icon is rebuilt on every call, not only when the marker is created.
            mk.icon = m.icon()
            mk.title = m.title
            // The listener reads markersTap at click time, so it always uses the latest handler
            // passed here.
            mk.setOnMarkerClickListener { _, _ -> markersTap?.invoke(m); true }
        }
        // Keys are filtered into a separate list before removal, so the map is not modified while
        // it is being iterated.
        markers.keys.filter { it !in seen }.toList().forEach { key ->
            markers.remove(key)?.let { map.overlays.remove(it) }
        }
        map.invalidate()
    }

    /**
     * Returns null when no marker of that kind exists.
     */
    override fun point(kind: String): GeoPoint? = points[kind]?.position

    override fun setPoint(kind: String, p: GeoPoint, draggable: Boolean, onDrag: ((GeoPoint) -> Unit)?) {
        val existing = points[kind]
        // For an existing marker only position and draggability change. Title, icon and the drag
        // callback from its first creation stay in effect.
        if (existing != null) {
            existing.position = p
            existing.isDraggable = draggable && !locked
            map.invalidate()
            return
        }
        val m = Marker(map).apply {
            position = p
            title = Lang.str(if (kind == "pickup") R.string.rd_pickup_point else R.string.rd_destination)
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
            // دبوس لنقطة التحميل وعلم للوجهة.
            icon = if (kind == "pickup")
                iconWith("#0E2A3D", R.drawable.ic_pin)      // دبوس: نقطة التحميل
            else
                iconWith("#C6952E", R.drawable.ic_flag, Color.parseColor("#0E2A3D")) // علم: الوجهة (ذهبي واضح)
            // Once locked, a point is never made draggable, whatever the caller asks.
            isDraggable = draggable && !locked
        }
        m.setOnMarkerDragListener(object : Marker.OnMarkerDragListener {
            override fun onMarkerDrag(marker: Marker?) {}
            override fun onMarkerDragStart(marker: Marker?) {}
            override fun onMarkerDragEnd(marker: Marker?) {
                // The callback fires only when the drag ends, with the final position.
                marker?.position?.let { onDrag?.invoke(it) }
            }
        })
        points[kind] = m
        // Appended last, so point markers draw over earlier overlays.
        map.overlays.add(m)
        map.invalidate()
    }

    override fun removePoint(kind: String) {
        points.remove(kind)?.let { map.overlays.remove(it) }
        map.invalidate()
    }

    /**
     * Affects only markers that exist now; a later setPoint with draggable true re-enables
     * dragging unless the map is locked.
     */
    override fun lockPoints() {
        points.values.forEach { it.isDraggable = false }
    }

    override fun setDrivers(list: List<DriverInfo>, onTap: ((DriverInfo) -> Unit)?) {
        val seen = HashSet<Int>()
        list.forEach { d ->
            if (d.lat == 0.0 && d.lng == 0.0) return@forEach
            seen.add(d.id)
            val bg = if (d.isAvailable) "#0E9C62" else "#DC2626"
            // الارتكاز في منتصف الأيقونة، ويكبر المفضّل ليبرز.
            val m = drivers.getOrPut(d.id) {
                Marker(map).apply {
                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                    map.overlays.add(this)
                }
            }
            m.position = GeoPoint(d.lat, d.lng)
            // Preferred drivers get a 60 icon instead of 50.
            m.icon = iconWith(bg, R.drawable.ic_taxi, Color.WHITE, if (d.isPreferred) 60 else 50)
            m.title = d.name
            m.snippet = "${d.car} • ${d.statusLabel} • ${Ui.km(d.distanceKm)}" +
                (d.offer?.let { "\n" + Ui.money(it.price, "") } ?: "")
            // Shows the info window built from title and snippet, then calls onTap; returning true
            // consumes the click.
            m.setOnMarkerClickListener { mk, _ -> mk.showInfoWindow(); onTap?.invoke(d); true }
        }
        drivers.keys.filter { it !in seen }.toList().forEach { id ->
            drivers.remove(id)?.let { map.overlays.remove(it) }
        }
        map.invalidate()
    }

    override fun setRequests(list: List<Ride>) {
        val seen = HashSet<Int>()
        list.forEach { r ->
            val p = r.pickup ?: return@forEach
            seen.add(r.id)
            val m = requests.getOrPut(r.id) {
                Marker(map).apply {
                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                    map.overlays.add(this)
                }
            }
            m.position = GeoPoint(p.lat, p.lng)
            // Rides reserved for this user get a larger icon, 52 instead of 42.
            m.icon = MapIcons.icon(if (r.reservedForMe) "#C6952E" else "#17455E", if (r.reservedForMe) 52 else 42)
            m.title = r.customerName
            // Price goes through toLong, so any fractional part is not shown.
            m.snippet = "${r.price.toLong()} • ${p.address}"
        }
        requests.keys.filter { it !in seen }.toList().forEach { id ->
            requests.remove(id)?.let { map.overlays.remove(it) }
        }
        map.invalidate()
    }

    override fun setLive(p: GeoPoint, title: String, animate: Boolean) {
        val m = live
        // The first call places the marker directly; animate is ignored until a marker exists.
        if (m == null) {
            live = Marker(map).apply {
                position = p
                this.title = title
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                icon = iconWith("#C6952E", R.drawable.ic_taxi, Color.parseColor("#0E2A3D"), 60) // مميز بالذهبي
                map.overlays.add(this)
            }
            map.invalidate()
            return
        }
        m.title = title
        // The title updates immediately even when the position animates.
        liveAnim?.cancel()
        if (!animate) {
            m.position = p
            map.invalidate()
            return
        }
        // Starts from the current position, which may be mid-way through an earlier animation, so
        // the marker continues smoothly from where it is.
        val start = m.position
        liveAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 2500L
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                // Linear interpolation in latitude and longitude. For example, start latitude 10,
                // target 11 and f 0.5 give 10.5. The decelerate interpolator makes f advance
                // quickly at first.
                val f = it.animatedValue as Float
                m.position = GeoPoint(
                    start.latitude + (p.latitude - start.latitude) * f,
                    start.longitude + (p.longitude - start.longitude) * f
                )
                map.invalidate()
            }
            start()
        }
    }

    override fun removeLive() {
        // Cancelling first stops the update listener from moving and redrawing a marker that is
        // being removed.
        liveAnim?.cancel()
        live?.let { map.overlays.remove(it) }
        live = null
        map.invalidate()
    }

    override fun setRoute(key: String, encoded: String?) {
        // A missing encoding, or one that decodes to fewer than two points, removes the route
        // instead.
        if (encoded.isNullOrBlank()) {
            removeRoute(key); return
        }
        val pts = Geo.decodePolyline(encoded)
        if (pts.size < 2) {
            removeRoute(key); return
        }
        val pl = routes.getOrPut(key) {
            Polyline(map).apply {
                // Style is fixed when the polyline is created; later calls only replace its
                // points.
                outlinePaint.strokeWidth = if (key == "approach") 10f else 8f
                outlinePaint.color = Color.parseColor(
                    if (key == "approach") "#C6952E" else "#0E2A3D"
                )
                outlinePaint.strokeCap = Paint.Cap.ROUND
                if (key == "approach") {
                    // Dash pattern of 22 drawn, 16 skipped.
                    outlinePaint.pathEffect = DashPathEffect(floatArrayOf(22f, 16f), 0f)
                }
                // Inserted at index 0, so the route draws beneath markers.
                map.overlays.add(0, this)
            }
        }
        pl.setPoints(pts)
        map.invalidate()
    }

    override fun removeRoute(key: String) {
        routes.remove(key)?.let { map.overlays.remove(it) }
        map.invalidate()
    }

    override fun fitAll(extra: List<GeoPoint>, padTop: Int, padBottom: Int) {
        // Gathers points, the live marker, every route vertex and the extra points. Drivers,
        // requests and custom markers are not included.
        val pts = ArrayList<GeoPoint>()
        points.values.forEach { pts.add(it.position) }
        live?.let { pts.add(it.position) }
        routes.values.forEach { pts.addAll(it.actualPoints) }
        pts.addAll(extra)
        if (pts.isEmpty()) return
        if (pts.size == 1) {
            // A single point cannot form a box, so it is centered at zoom 15 instead.
            focus(pts[0], 15.0, padTop, padBottom); return
        }
        // بعد التخطيط: نُوسّع المربّع بالمساحات المحجوبة أعلى وأسفل الخريطة فلا يقع شيء تحتها.
        map.post {
            val bb = BoundingBox.fromGeoPoints(pts)
            val mapH = map.height.toDouble()
            // Example: mapH 1000, padTop 200, padBottom 300 give vis 500, never less than 300.
            // With latSpan 0.01, the box grows 0.004 north and 0.006 south.
            val vis = (mapH - padTop - padBottom).coerceAtLeast(mapH * 0.3)
            // The 0.002 minimum span still gives padding when all points share nearly the same
            // latitude.
            val latSpan = (bb.latNorth - bb.latSouth).coerceAtLeast(0.002)
            val top = bb.latNorth + latSpan * padTop / vis
            val bottom = bb.latSouth - latSpan * padBottom / vis
            val padded = BoundingBox(top, bb.lonEast, bottom, bb.lonWest)
            // Scaling by 1.25 leaves extra margin around everything.
            map.zoomToBoundingBox(padded.increaseByScale(1.25f), true, 60)
        }
    }

    override fun focus(p: GeoPoint, zoom: Double, padTop: Int, padBottom: Int) {
        // بعد التخطيط: يُزاح المركز إلى منتصف المنطقة المرئية بين الهامشين العلوي والسفلي،
        // لا منتصف الشاشة.
        map.post {
            map.controller.setZoom(zoom)
            map.controller.setCenter(p)
            // Example: padTop 100 and padBottom 300 give off 100. Scrolling down 100px puts the
            // point 100px above screen center, the middle of the visible band. Odd differences
            // lose half a pixel to integer division.
            val off = (padBottom - padTop) / 2
            if (off != 0) map.scrollBy(0, off)
            map.invalidate()
        }
    }

    override fun animateTo(p: GeoPoint, zoom: Double?) {
        // The zoom is set at once while the pan still animates.
        map.controller.animateTo(p)
        if (zoom != null) map.controller.setZoom(zoom)
    }

    override fun setCenter(p: GeoPoint, zoom: Double?) {
        // Zoom is applied before centering.
        if (zoom != null) map.controller.setZoom(zoom)
        map.controller.setCenter(p)
    }

    /**
     * Returns a copy of the center, or null if reading it throws.
     */
    override fun center(): GeoPoint? = try {
        map.mapCenter.let { GeoPoint(it.latitude, it.longitude) }
    } catch (_: Exception) {
        null
    }

    override fun zoom(): Double = map.zoomLevelDouble

    /**
     * Lifecycle calls pass straight to the MapView.
     */
    override fun onResume() = map.onResume()
    override fun onPause() = map.onPause()
    /**
     * Removes and forgets every tracked overlay. It does not reset locked, the callbacks or the
     * touch listener.
     */
    override fun onDestroy() {
        liveAnim?.cancel()
        points.values.forEach { map.overlays.remove(it) }
        drivers.values.forEach { map.overlays.remove(it) }
        requests.values.forEach { map.overlays.remove(it) }
        routes.values.forEach { map.overlays.remove(it) }
        live?.let { map.overlays.remove(it) }
        tapOverlay?.let { map.overlays.remove(it) }
        markers.values.forEach { map.overlays.remove(it) }
        points.clear(); drivers.clear(); requests.clear(); routes.clear(); markers.clear()
        markerSpecs = emptyList(); live = null; tapOverlay = null
        map.invalidate()
    }
}
