// Stand-in for MapLibre Android's style layers and their properties
// (org.maplibre.android.style.layers): a layer keeps its id, source and the properties given to
// it by their style-spec names; nothing is drawn.
package org.maplibre.android.style.layers

import org.maplibre.android.style.expressions.Expression

/**
 * A layer kind's withProperties is not defined here, so this call returns the base Layer, unlike
 * the SDK, where LineLayer.withProperties and SymbolLayer.withProperties return their own type.
 */
class PropertyValue<T> internal constructor(internal val name: String, internal val value: T)

abstract class Layer internal constructor(internal val id: String, internal val sourceId: String) {
    internal val properties = LinkedHashMap<String, Any?>()

    fun withProperties(vararg properties: PropertyValue<*>): Layer {
        for (p in properties) this.properties[p.name] = p.value
        return this
    }
}

class LineLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId)

class SymbolLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId)

object Property {
    const val LINE_CAP_ROUND = "round"
    const val LINE_JOIN_ROUND = "round"
}

object PropertyFactory {
    @JvmStatic fun lineColor(value: Int) = PropertyValue("line-color", value)
    @JvmStatic fun lineWidth(value: Float) = PropertyValue("line-width", value)
    @JvmStatic fun lineCap(value: String) = PropertyValue("line-cap", value)
    @JvmStatic fun lineJoin(value: String) = PropertyValue("line-join", value)
    @JvmStatic fun lineDasharray(value: Array<Float>) = PropertyValue("line-dasharray", value)
    @JvmStatic fun iconImage(expression: Expression) = PropertyValue("icon-image", expression)
    @JvmStatic fun iconAllowOverlap(value: Boolean) = PropertyValue("icon-allow-overlap", value)
    @JvmStatic fun iconIgnorePlacement(value: Boolean) = PropertyValue("icon-ignore-placement", value)
}
