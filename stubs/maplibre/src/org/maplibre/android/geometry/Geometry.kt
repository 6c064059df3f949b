// Stand-in for MapLibre Android's LatLng and LatLngBounds (org.maplibre.android.geometry): plain
// coordinates, as in the SDK.
package org.maplibre.android.geometry

class LatLng(var latitude: Double, var longitude: Double) {
    override fun toString() = "LatLng[latitude=$latitude, longitude=$longitude]"
}

class LatLngBounds internal constructor(
    internal val north: Double, internal val south: Double,
    internal val east: Double, internal val west: Double
) {
    class Builder {
        private val points = ArrayList<LatLng>()

        fun include(latLng: LatLng): Builder { points.add(latLng); return this }

        /** Like the SDK, at least two points are needed. */
        fun build(): LatLngBounds {
            check(points.size >= 2) { "Cannot create a LatLngBounds from ${points.size} items" }
            return LatLngBounds(points.maxOf { it.latitude }, points.minOf { it.latitude },
                points.maxOf { it.longitude }, points.minOf { it.longitude })
        }
    }
}
