// Stand-in for MapLibre Android's Style (org.maplibre.android.maps.Style, in the SDK AAR): it keeps
// the style JSON it was loaded from and the sources, layers and images added to it. As in the SDK,
// a source or layer id may be added once, counting the ids the style JSON already has.
package org.maplibre.android.maps

import android.graphics.Bitmap
import org.json.JSONObject
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.sources.Source

class Style internal constructor(internal val json: String, obj: JSONObject) {

    fun interface OnStyleLoaded { fun onStyleLoaded(style: Style) }

    class Builder {
        internal var uri: String? = null
        internal var json: String? = null
        fun fromUri(uri: String): Builder { this.uri = uri; return this }
        fun fromJson(styleJson: String): Builder { this.json = styleJson; return this }
    }

    private val jsonSources: Set<String> = obj.optJSONObject("sources")?.keys()?.asSequence()?.toSet().orEmpty()
    private val jsonLayers: Set<String> = obj.optJSONArray("layers")?.let { a ->
        (0 until a.length()).mapNotNull { a.optJSONObject(it)?.optString("id") }.toSet()
    }.orEmpty()
    private val sources = LinkedHashMap<String, Source>()
    internal val layers = ArrayList<Layer>()
    internal val images = HashMap<String, Bitmap>()

    fun addSource(source: Source) {
        require(source.id !in jsonSources && source.id !in sources) { "Source ${source.id} already exists" }
        sources[source.id] = source
    }

    fun addLayer(layer: Layer) {
        require(layer.id !in jsonLayers && layers.none { it.id == layer.id }) { "Layer ${layer.id} already exists" }
        layers.add(layer)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Source> getSourceAs(sourceId: String): T? = sources[sourceId] as? T

    fun addImage(name: String, image: Bitmap) { images[name] = image }

    internal fun source(id: String): Source? = sources[id]
}
