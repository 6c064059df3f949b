// Stand-in for MapLibre Android's camera classes (org.maplibre.android.camera): a camera is a
// target and a zoom on 512-px Web Mercator tiles, as in the SDK; nothing is drawn or animated.
package org.maplibre.android.camera

import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.Mercator
import kotlin.math.ln
import kotlin.math.min

class CameraPosition internal constructor(@JvmField val target: LatLng?, @JvmField val zoom: Double)

fun interface CameraUpdate {
    fun getCameraPosition(map: MapLibreMap): CameraPosition?
}

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLng(latLng: LatLng): CameraUpdate =
        CameraUpdate { m -> CameraPosition(latLng, m.cameraPosition.zoom) }

    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Double): CameraUpdate =
        CameraUpdate { CameraPosition(latLng, zoom.coerceIn(0.0, Mercator.MAX_ZOOM)) }

    /** Fits the bounds inside the view less the paddings, as the SDK does. */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, paddingLeft: Int, paddingTop: Int,
                        paddingRight: Int, paddingBottom: Int): CameraUpdate = CameraUpdate { m ->
        val w = (m.width - paddingLeft - paddingRight).coerceAtLeast(1)
        val h = (m.height - paddingTop - paddingBottom).coerceAtLeast(1)
        // Size of the box in pixels at zoom 0.
        val dx = (Mercator.x(bounds.east, 0.0) - Mercator.x(bounds.west, 0.0)).coerceAtLeast(1e-9)
        val dy = (Mercator.y(bounds.south, 0.0) - Mercator.y(bounds.north, 0.0)).coerceAtLeast(1e-9)
        val zoom = min(ln(w / dx) / ln(2.0), ln(h / dy) / ln(2.0)).coerceIn(0.0, Mercator.MAX_ZOOM)
        // The box centre sits in the middle of the padded area.
        val cx = (Mercator.x(bounds.east, zoom) + Mercator.x(bounds.west, zoom)) / 2 - (paddingLeft - paddingRight) / 2.0
        val cy = (Mercator.y(bounds.south, zoom) + Mercator.y(bounds.north, zoom)) / 2 - (paddingTop - paddingBottom) / 2.0
        CameraPosition(LatLng(Mercator.lat(cy, zoom), Mercator.lng(cx, zoom)), zoom)
    }
}
