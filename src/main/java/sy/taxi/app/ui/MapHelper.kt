/*
 * Shows a map through one of two rendering engines, chosen from the effective style in MapStyles:
 * a LibreEngine whose view is inserted beside the osmdroid MapView (which is then hidden), or an
 * OsmEngine drawn on that MapView directly. Every public setter stores its input before passing it
 * to the current engine, so when a style change calls for the other engine, swapTo can tear the
 * old one down and replay markers, points, drivers, requests, live position, routes, handlers and
 * lock flags into the new one. Lifecycle events from the nearest LifecycleOwner are forwarded to
 * the engine and mirrored in started/resumed, so a swapped-in engine reaches the same state. It
 * also wires the layer-chooser button and adds a round online/offline source toggle beside it.
 */
package sy.taxi.app.ui

import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.MainScope
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import sy.taxi.app.R
import sy.taxi.app.data.DriverInfo
import sy.taxi.app.data.Ride
import sy.taxi.app.ui.map.LibreEngine
import sy.taxi.app.ui.map.MapChooser
import sy.taxi.app.ui.map.MapEngine
import sy.taxi.app.ui.map.MapIcons
import sy.taxi.app.ui.map.MapMarker
import sy.taxi.app.ui.map.MapSource
import sy.taxi.app.ui.map.MapStyles
import sy.taxi.app.ui.map.OfflineAuto
import sy.taxi.app.ui.map.OsmEngine
import sy.taxi.app.ui.map.StyleComposer
import sy.taxi.app.util.Lang
import sy.taxi.app.util.Ui

/**
 * Cleanup runs only from ON_DESTROY, so the styles listener and lifecycle observer are removed
 * only when an owner was found for the map's context.
 */
class MapHelper(val map: MapView) {

    private val ctx: Context = map.context
    /**
     * Null when no Context in the wrapper chain is a LifecycleOwner; then no lifecycle events
     * reach the engine.
     */
    private val owner: LifecycleOwner? = findOwner(ctx)
    /**
     * Replaced by swapTo; every public call goes to whichever engine is current, so callers must
     * not cache engine-specific objects.
     */
    private var engine: MapEngine

    private var destroyed = false
    /**
     * True only while createEngine builds a LibreEngine; onStylesChanged ignores notifications
     * during that window so construction is not re-entered.
     */
    private var building = false
    /**
     * Together with claim, remembered so swapTo can reapply it; nothing here ever sets either back
     * to false.
     */
    private var locked = false
    private var claim = false
    private var tap: ((GeoPoint) -> Unit)? = null
    private var longPress: ((GeoPoint) -> Unit)? = null
    /**
     * started and resumed let swapTo stop the old engine and start the new one in matching
     * lifecycle order.
     */
    private var started = false
    private var resumed = false
    /**
     * Reflects the engine actually built, not the one requested: if "taxi" falls back to OsmEngine
     * this is "classic", so the next style change compares against what is running.
     */
    private var engineStyle: String

    /**
     * Insertion-ordered, so swapTo replays points in the order first added; setting an existing
     * kind replaces its spec but keeps its position.
     */
    private val points = LinkedHashMap<String, PointSpec>()
    private var drivers: List<DriverInfo> = emptyList()
    private var driversTap: ((DriverInfo) -> Unit)? = null
    private var requests: List<Ride> = emptyList()
    private var live: GeoPoint? = null
    private var liveTitle = ""
    /**
     * Holds only non-blank encoded routes, keyed as given to setRoute.
     */
    private val routes = LinkedHashMap<String, String>()
    private var markers: List<MapMarker> = emptyList()
    private var markersTap: ((MapMarker) -> Unit)? = null

    private val styleButtons = ArrayList<View>()
    private val sourceButtons = ArrayList<TextView>()

    private var padTop: Int = 0
    private var padBottom: Int = 0
    /**
     * -1 means unset, and updateAttribution then uses padBottom: with padBottom 120, inset -1
     * gives 120 while inset 0 gives 0.
     */
    private var attributionInset: Int = -1

    /**
     * padTop is only read when fitAll or focus run, so changing it does not move the current view.
     */
    fun setPadTop(value: Int) { padTop = value }
    fun setPadBottom(value: Int) { padBottom = value; updateAttribution() }
    fun setAttributionInset(value: Int) { attributionInset = value; updateAttribution() }

    /**
     * p is mutable so dragWrapper can record where the user dropped the point.
     */
    private class PointSpec(
        var p: GeoPoint,
        val draggable: Boolean,
        val onDrag: ((GeoPoint) -> Unit)?
    )

    /**
     * Failure reports are posted here so MapStyles.markLibreFailed runs on a later main-looper
     * message, not inside createEngine.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Kept in a field so destroy can remove the same instance that init registered.
     */
    private val stylesListener: () -> Unit = { onStylesChanged() }

    private val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> { started = true; engine.onStart() }
            // Resume refreshes style and offline state, with OfflineAuto errors ignored, then
            // updates the buttons because their availability may have changed.
            Lifecycle.Event.ON_RESUME -> { resumed = true; engine.onResume(); MapStyles.refresh(ctx); try { OfflineAuto.check(ctx) } catch (_: Exception) {}; updateStyleButtons() }
            Lifecycle.Event.ON_PAUSE -> { resumed = false; engine.onPause() }
            Lifecycle.Event.ON_STOP -> { started = false; engine.onStop() }
            Lifecycle.Event.ON_DESTROY -> destroy()
            else -> {}
        }
    }

    init {
        // The engine must exist before updateAttribution and before the listener can fire; refresh
        // comes last so any change it reports reaches onStylesChanged.
        val style = MapStyles.effective(ctx)
        engine = createEngine(style)
        engineStyle = if (engine is LibreEngine) "taxi" else "classic"
        updateAttribution()
        MapStyles.addListener(stylesListener)
        owner?.lifecycle?.addObserver(observer)
        MapStyles.refresh(ctx)
    }

    private fun findOwner(context: Context?): LifecycleOwner? {
        var c = context
        while (c != null) {
            if (c is LifecycleOwner) return c
            // Stops at the first Context that is not a ContextWrapper; an unwrapped non-owner
            // yields null.
            c = (c as? ContextWrapper)?.baseContext
        }
        return null
    }

    private fun insideScroll(): Boolean {
        var p = map.parent
        // Climbs until the parent is not a View, which ends the walk at the window root or null.
        while (p is View) {
            if (p is ScrollView || p is NestedScrollView) return true
            p = p.parent
        }
        return false
    }

    private fun createEngine(style: String): MapEngine {
        // LibreEngine needs the map's parent to host its view; with no ViewGroup parent, or on any
        // throw, the code falls through to OsmEngine.
        if (style == "taxi") {
            val container = map.parent as? ViewGroup
            if (container != null) {
                building = true
                var built: LibreEngine? = null
                try {
                    val scope = owner?.lifecycleScope ?: MainScope()
                    val e = LibreEngine(ctx, scope, insideScroll()) { reason ->
                        handler.post { MapStyles.markLibreFailed(reason) }
                    }
                    built = e
                    // Copies the map's layout params so the new view takes the same size and
                    // margins; a missing params object becomes MATCH_PARENT (-1) in both
                    // directions.
                    val lp = map.layoutParams.let {
                        when (it) {
                            is ViewGroup.MarginLayoutParams -> ViewGroup.MarginLayoutParams(it)
                            null -> ViewGroup.LayoutParams(-1, -1)
                            else -> ViewGroup.LayoutParams(it)
                        }
                    }
                    // Inserted directly after the map so it takes the map's place in stacking and
                    // child order.
                    container.addView(e.view, container.indexOfChild(map) + 1, lp)
                    map.visibility = View.GONE
                    return e
                } catch (t: Throwable) {
                    // Cleanup of the half-built engine is wrapped so its own error cannot hide the
                    // original one.
                    built?.let { runCatching { it.onDestroy() } }
                    handler.post { MapStyles.markLibreFailed("init: ${t.javaClass.simpleName}: ${t.message}") }
                } finally {
                    building = false
                }
            }
        }
        // Needed on fallback and on swap back, since a previous LibreEngine left the map GONE.
        map.visibility = View.VISIBLE
        return OsmEngine(map)
    }

    private fun onStylesChanged() {
        if (destroyed || building) return
        val wanted = MapStyles.effective(ctx)
        // Same style means no swap; only a LibreEngine is asked to refresh its style.
        if (wanted != engineStyle) swapTo(wanted) else (engine as? LibreEngine)?.refreshStyle()
        updateStyleButtons()
    }

    private fun swapTo(style: String) {
        // Camera is captured before the old engine is destroyed; a null center leaves the new
        // engine at its own default.
        val center = engine.center()
        val zoom = engine.zoom()
        val old = engine
        if (resumed) old.onPause()
        if (started) old.onStop()
        old.onDestroy()
        engine = createEngine(style)
        engineStyle = if (engine is LibreEngine) "taxi" else "classic"
        if (locked) engine.lock()
        if (claim) engine.claimTouches()
        engine.setOnTap(tap)
        engine.setOnLongPress(longPress)
        engine.setMarkers(markers, markersTap)
        // Drag callbacks are rewrapped so drags on the new engine keep updating points.
        for ((kind, pt) in points) engine.setPoint(kind, pt.p, pt.draggable, dragWrapper(kind, pt.onDrag))
        engine.setDrivers(drivers, driversTap)
        engine.setRequests(requests)
        live?.let { engine.setLive(it, liveTitle, false) }
        for ((key, enc) in routes) engine.setRoute(key, enc)
        // Start and resume happen after all state is replayed, and the camera is restored last.
        if (started) engine.onStart()
        if (resumed) engine.onResume()
        if (center != null) engine.setCenter(center, zoom)
        updateAttribution()
    }

    private fun destroy() {
        // Idempotent; only a LibreEngine receives onDestroy here.
        if (destroyed) return
        destroyed = true
        MapStyles.removeListener(stylesListener)
        owner?.lifecycle?.removeObserver(observer)
        styleButtons.clear()
        sourceButtons.clear()
        (engine as? LibreEngine)?.onDestroy()
    }

    private fun updateAttribution() {
        // No-op for OsmEngine.
        val l = engine as? LibreEngine ?: return
        l.setBottomInset(if (attributionInset < 0) padBottom else attributionInset)
    }

    fun bindStyleButton(button: View) {
        // A button bound twice is stored once, but its listener and content description are reset
        // each time.
        if (button !in styleButtons) styleButtons.add(button)
        button.contentDescription = Lang.str(R.string.m412_layers_title)
        button.setOnClickListener { MapChooser.show(ctx) }
        addSourceToggle(button)
        updateStyleButtons()
    }

    fun updateStyleButtons() {
        val avail = MapStyles.buttonAvailable(ctx)
        for (b in styleButtons) b.visibility = if (avail) View.VISIBLE else View.GONE
        // Any exception while checking offline capability hides the source toggles.
        val canOff = try { MapStyles.glSupported(ctx) && StyleComposer.offlineCapable(ctx) } catch (_: Exception) { false }
        val offline = MapSource.isOffline(ctx)
        for (b in sourceButtons) {
            b.visibility = if (canOff) View.VISIBLE else View.GONE
            b.text = if (offline) "📴" else "🌐"
            b.contentDescription = Lang.str(if (offline) R.string.m4131_src_offline else R.string.m4131_src_online)
        }
    }

    private fun themeColor(attr: Int, fallback: Int): Int {
        val tv = TypedValue()
        if (ctx.theme.resolveAttribute(attr, tv, true)) {
            // A non-zero resourceId means the attribute points at a color resource; otherwise data
            // holds the literal color.
            return if (tv.resourceId != 0) ContextCompat.getColor(ctx, tv.resourceId) else tv.data
        }
        return fallback
    }

    // Adds a round online/offline source toggle next to the style button, once per anchor.
    private fun addSourceToggle(anchor: View) {
        val parent = anchor.parent as? ViewGroup ?: return
        // Anchors without an id share the tag "ts-src-toggle--1", so only the first such anchor in
        // a parent gets a toggle.
        val tag = "ts-src-toggle-${anchor.id}"
        if (parent.findViewWithTag<View>(tag) != null) return
        // Truncates: at density 2.75, dp(44) is 121 pixels.
        fun dp(v: Int) = (v * ctx.resources.displayMetrics.density).toInt()
        val size = dp(44)
        val btn = TextView(anchor.context).apply {
            this.tag = tag
            gravity = Gravity.CENTER
            textSize = 18f
            includeFontPadding = false
            // At least 4dp so the toggle draws above the map like the anchor.
            elevation = anchor.elevation.coerceAtLeast(dp(4).toFloat())
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(themeColor(R.attr.tsSurface, 0xFFFFFFFF.toInt()))
                setStroke(dp(1), themeColor(R.attr.tsOutline, 0xFFE2D9C6.toInt()))
            }
            isClickable = true
            isFocusable = true
            // Starts hidden; updateStyleButtons decides visibility once offline capability is
            // known.
            visibility = View.GONE
            setOnClickListener { toggleSource() }
        }
        when (parent) {
            is LinearLayout -> {
                // Inserted at the anchor's index, so the toggle comes just before the anchor with
                // an 8dp gap below it.
                val idx = parent.indexOfChild(anchor).coerceAtLeast(0)
                val lp = LinearLayout.LayoutParams(size, size).apply { bottomMargin = dp(8) }
                parent.addView(btn, idx, lp)
            }
            is CoordinatorLayout -> {
                val alp = anchor.layoutParams as? CoordinatorLayout.LayoutParams ?: return
                val lp = CoordinatorLayout.LayoutParams(size, size).apply {
                    gravity = alp.gravity
                    // Centers the toggle on the anchor: a 56-pixel-wide anchor and a 44-pixel
                    // toggle add (56-44)/2 = 6 to marginEnd; an unmeasured anchor counts as 40dp.
                    marginEnd = alp.marginEnd + ((anchor.width.takeIf { it > 0 } ?: dp(40)) - size) / 2
                    bottomMargin = alp.bottomMargin + dp(52)
                }
                parent.addView(btn, lp)
            }
            is FrameLayout -> {
                val alp = anchor.layoutParams as? FrameLayout.LayoutParams ?: return
                val lp = FrameLayout.LayoutParams(size, size, alp.gravity).apply {
                    marginEnd = alp.marginEnd
                    bottomMargin = alp.bottomMargin + dp(52)
                }
                parent.addView(btn, lp)
            }
            else -> return
        }
        sourceButtons.add(btn)
    }

    private fun toggleSource() {
        val off = MapSource.isOffline(ctx)
        // Only the online-to-offline direction needs capability; switching back to online is
        // always allowed.
        if (!off && !StyleComposer.offlineCapable(ctx)) {
            Ui.toast(ctx, Lang.str(R.string.m411_off_unavailable)); return
        }
        // Turning offline back off stores "auto", not a forced online mode.
        MapSource.set(ctx, if (!off) "offline" else "auto")
        // Going offline also selects the "taxi" style when it is not already in effect.
        if (!off && MapStyles.effective(ctx) != "taxi") MapStyles.choose(ctx, "taxi")
        Ui.toast(ctx, Lang.str(if (!off) R.string.m4131_now_offline else R.string.m4131_now_online))
        updateStyleButtons()
    }

    fun lock() { locked = true; engine.lock() }

    fun claimTouches() {
        claim = true
        engine.claimTouches()
    }

    fun setOnTap(onTap: ((GeoPoint) -> Unit)?) {
        tap = onTap
        engine.setOnTap(onTap)
    }

    fun setOnLongPress(onLongPress: ((GeoPoint) -> Unit)?) {
        longPress = onLongPress
        engine.setOnLongPress(onLongPress)
    }

    fun setMarkers(list: List<MapMarker>, onTap: ((MapMarker) -> Unit)?) {
        markers = list
        markersTap = onTap
        engine.setMarkers(list, onTap)
    }

    fun icon(colorHex: String, size: Int = 44): GradientDrawable = MapIcons.icon(colorHex, size)

    fun iconWith(colorHex: String, iconRes: Int, iconTint: Int? = null, size: Int = 56): Drawable = MapIcons.iconWith(ctx, colorHex, iconRes, iconTint, size)

    /**
     * Prefers the engine's live position and falls back to the last stored spec when the engine
     * has none.
     */
    fun point(kind: String): GeoPoint? = engine.point(kind) ?: points[kind]?.p

    private fun dragWrapper(kind: String, onDrag: ((GeoPoint) -> Unit)?): (GeoPoint) -> Unit {
        return { p ->
            points[kind]?.p = p
            onDrag?.invoke(p)
        }
    }

    fun setPoint(kind: String, p: GeoPoint, draggable: Boolean, onDrag: ((GeoPoint) -> Unit)? = null) {
        points[kind] = PointSpec(p, draggable, onDrag)
        engine.setPoint(kind, p, draggable, dragWrapper(kind, onDrag))
    }

    fun removePoint(kind: String) {
        points.remove(kind)
        engine.removePoint(kind)
    }

    fun lockPoints() {
        // Specs are rebuilt as non-draggable so a later swap does not make the points draggable
        // again.
        for (kind in points.keys.toList()) {
            val pt = points[kind] ?: continue
            points[kind] = PointSpec(pt.p, false, pt.onDrag)
        }
        engine.lockPoints()
    }

    fun setDrivers(list: List<DriverInfo>, onTap: ((DriverInfo) -> Unit)? = null) {
        drivers = list
        driversTap = onTap
        engine.setDrivers(list, onTap)
    }

    /**
     * Also drops the driver tap handler, since onTap defaults to null.
     */
    fun clearDrivers() = setDrivers(emptyList())

    fun setRequests(list: List<Ride>) {
        requests = list
        engine.setRequests(list)
    }

    fun clearRequests() = setRequests(emptyList())

    fun setLive(p: GeoPoint, title: String = Lang.str(R.string.rd_driver)) {
        live = p
        liveTitle = title
        engine.setLive(p, title, true)
    }

    fun removeLive() {
        live = null
        engine.removeLive()
    }

    fun setRoute(key: String, encoded: String?) {
        // A null or blank route is forgotten for replay but still passed to the engine unchanged.
        if (!encoded.isNullOrBlank()) routes[key] = encoded else routes.remove(key)
        engine.setRoute(key, encoded)
    }

    fun removeRoute(key: String) {
        routes.remove(key)
        engine.removeRoute(key)
    }

    fun fitAll(extra: List<GeoPoint> = emptyList()) {
        engine.fitAll(extra, padTop, padBottom)
    }

    fun focus(p: GeoPoint, zoom: Double = 15.0) {
        engine.focus(p, zoom, padTop, padBottom)
    }

    /**
     * Changes after a swap, so a view obtained earlier may no longer be shown.
     */
    val visibleView: View get() = engine.view

    fun animateTo(p: GeoPoint, zoom: Double? = null) = engine.animateTo(p, zoom)

    fun setCenter(p: GeoPoint, zoom: Double? = null) = engine.setCenter(p, zoom)

    /**
     * Hex colors in the form accepted by icon and iconWith.
     */
    companion object {
        const val PICKUP = "#0E2A3D"
        const val DEST = "#C6952E"
        const val ROUTE = "#0E2A3D"
        const val AVAILABLE = "#0E9C62"
        const val BUSY = "#DC2626"
        const val REQUEST = "#17455E"
        const val APPROACH = "#C6952E"
        const val LIVE = "#C6952E"
    }
}
