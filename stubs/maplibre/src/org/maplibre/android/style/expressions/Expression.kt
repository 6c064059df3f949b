// Stand-in for MapLibre Android's Expression (org.maplibre.android.style.expressions): the
// operator and its arguments, read back when a layer is hit-tested.
package org.maplibre.android.style.expressions

class Expression internal constructor(internal val operator: String, internal vararg val args: Any) {
    companion object {
        @JvmStatic
        fun get(key: String): Expression = Expression("get", key)
    }
}
