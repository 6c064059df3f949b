// Stand-in for MapLibre Android's style sources (org.maplibre.android.style.sources): a GeoJSON
// source keeps the features it is given (org.maplibre.geojson, the real library).
package org.maplibre.android.style.sources

import org.maplibre.geojson.FeatureCollection

abstract class Source internal constructor(internal val id: String)

class GeoJsonSource(id: String) : Source(id) {
    internal var collection: FeatureCollection? = null

    fun setGeoJson(features: FeatureCollection) { collection = features }
}
