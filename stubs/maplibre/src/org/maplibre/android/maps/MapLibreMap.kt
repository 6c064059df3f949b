// Stand-in for MapLibre Android's MapLibreMap, UiSettings and Projection (org.maplibre.android.maps,
// in the SDK AAR). It keeps the camera, the loaded style and the click listeners; the projection
// is 512-px Web Mercator over the view's size, and queryRenderedFeatures hit-tests the icons of
// symbol layers at their features' points, which is all the app asks of rendering.
package org.maplibre.android.maps

import android.graphics.PointF
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdate
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.Point

class MapLibreMap internal constructor(private val view: MapView) {

    fun interface OnMapClickListener { fun onMapClick(point: LatLng): Boolean }
    fun interface OnMapLongClickListener { fun onMapLongClick(point: LatLng): Boolean }

    val uiSettings = UiSettings()
    val projection = Projection(this)
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 0.0)
        private set
    internal var style: Style? = null
    private val clicks = ArrayList<OnMapClickListener>()
    private val longClicks = ArrayList<OnMapLongClickListener>()

    internal val width: Int get() = view.width
    internal val height: Int get() = view.height

    fun moveCamera(update: CameraUpdate) { update.getCameraPosition(this)?.let { cameraPosition = it } }

    /** The stand-in has nothing to animate: the camera lands at once. */
    fun animateCamera(update: CameraUpdate, durationMs: Int) = moveCamera(update)

    fun addOnMapClickListener(listener: OnMapClickListener) { clicks.add(listener) }
    fun addOnMapLongClickListener(listener: OnMapLongClickListener) { longClicks.add(listener) }

    fun setStyle(builder: Style.Builder, callback: Style.OnStyleLoaded) {
        style = null
        view.loadStyle(builder) { callback.onStyleLoaded(it) }
    }

    // Listeners are asked in order until one consumes the click.
    internal fun click(p: PointF) { val ll = projection.fromScreenLocation(p); clicks.toList().any { it.onMapClick(ll) } }
    internal fun longClick(p: PointF) { val ll = projection.fromScreenLocation(p); longClicks.toList().any { it.onMapLongClick(ll) } }

    /** Features whose icon covers [coordinates], topmost layer and feature first. */
    fun queryRenderedFeatures(coordinates: PointF, vararg layerIds: String): List<Feature> {
        val s = style ?: return emptyList()
        val out = ArrayList<Feature>()
        for (layer in s.layers.asReversed()) {
            if (layerIds.isNotEmpty() && layer.id !in layerIds) continue
            if (layer !is SymbolLayer) continue
            val src = s.source(layer.sourceId) as? GeoJsonSource ?: continue
            val features = src.collection?.features() ?: continue
            for (f in features.asReversed()) {
                val pt = f.geometry() as? Point ?: continue
                // Only a literal image name or a get expression on a feature property is resolved
                // here; any other expression skips the feature, while the SDK evaluates
                // expressions in full.
                val icon = when (val v = layer.properties["icon-image"]) {
                    is Expression -> if (v.operator == "get") f.getStringProperty(v.args[0] as String) else null
                    else -> v as? String
                } ?: continue
                val bmp = s.images[icon] ?: continue
                val at = projection.toScreenLocation(LatLng(pt.latitude(), pt.longitude()))
                // The hit box is the bitmap's size centred on the point, ignoring icon size,
                // anchor and offset, which the SDK's renderer applies.
                if (abs(at.x - coordinates.x) <= bmp.width / 2f && abs(at.y - coordinates.y) <= bmp.height / 2f) out.add(f)
            }
        }
        return out
    }
}

class UiSettings internal constructor() {
    var isAttributionEnabled = true
    var isLogoEnabled = true
    var isCompassEnabled = true
    var isRotateGesturesEnabled = true
    var isTiltGesturesEnabled = true
    /**
     * Scroll and zoom flags are internal in this stub, while the SDK's UiSettings lets apps set
     * them directly.
     */
    internal var isScrollGesturesEnabled = true
    internal var isZoomGesturesEnabled = true

    fun setAllGesturesEnabled(enabled: Boolean) {
        isRotateGesturesEnabled = enabled; isTiltGesturesEnabled = enabled
        isScrollGesturesEnabled = enabled; isZoomGesturesEnabled = enabled
    }
}

class Projection internal constructor(private val map: MapLibreMap) {
    /**
     * Bearing and tilt are left out here (this CameraPosition has neither), whereas the SDK's
     * projection accounts for both.
     */
    fun toScreenLocation(latLng: LatLng): PointF {
        val c = map.cameraPosition; val z = c.zoom; val t = c.target ?: LatLng(0.0, 0.0)
        return PointF((Mercator.x(latLng.longitude, z) - Mercator.x(t.longitude, z) + map.width / 2.0).toFloat(),
            (Mercator.y(latLng.latitude, z) - Mercator.y(t.latitude, z) + map.height / 2.0).toFloat())
    }

    fun fromScreenLocation(point: PointF): LatLng {
        val c = map.cameraPosition; val z = c.zoom; val t = c.target ?: LatLng(0.0, 0.0)
        return LatLng(Mercator.lat(Mercator.y(t.latitude, z) + point.y - map.height / 2.0, z),
            Mercator.lng(Mercator.x(t.longitude, z) + point.x - map.width / 2.0, z))
    }
}

/** Web Mercator on 512-px tiles, as MapLibre measures zoom. */
internal object Mercator {
    const val MAX_ZOOM = 25.5
    private fun size(zoom: Double) = 512.0 * 2.0.pow(zoom)
    fun x(lng: Double, zoom: Double) = (lng + 180.0) / 360.0 * size(zoom)
    fun y(lat: Double, zoom: Double): Double {
        val r = Math.toRadians(lat.coerceIn(-85.0511, 85.0511))
        return (1.0 - ln(tan(r) + 1.0 / Math.cos(r)) / PI) / 2.0 * size(zoom)
    }
    fun lng(x: Double, zoom: Double) = x / size(zoom) * 360.0 - 180.0
    fun lat(y: Double, zoom: Double) = Math.toDegrees(atan(Math.sinh(PI * (1.0 - 2.0 * y / size(zoom)))))
}
