// Stand-in for MapLibre Android's entry point (org.maplibre.android.MapLibre, in the SDK AAR). The
// real one loads the native GL renderer, which can't load on the JVM; this one only records that
// the app initialised it, which a MapView needs first, as in the SDK.
package org.maplibre.android

import android.content.Context

class MapLibre private constructor(internal val context: Context) {
    companion object {
        @Volatile private var instance: MapLibre? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MapLibre =
            instance ?: MapLibre(context.applicationContext).also { instance = it }

        internal fun requireInstance() {
            checkNotNull(instance) { "Call MapLibre.getInstance(context) before creating a MapView" }
        }
    }
}
