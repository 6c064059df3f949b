// Stand-in for MapLibre Android's MapView (org.maplibre.android.maps.MapView, in the SDK AAR). The
// real view hosts a native GL surface, which can't load on the JVM. This one draws nothing: after
// onCreate it hands out its MapLibreMap on the main thread, loads styles off it (URL or JSON) and
// reports a failed load to its listeners, and turns taps and long presses into map clicks, as
// the SDK does.
package org.maplibre.android.maps

import android.content.Context
import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.maplibre.android.MapLibre

class MapView(context: Context, options: MapLibreMapOptions) : FrameLayout(context) {

    interface OnDidFailLoadingMapListener {
        fun onDidFailLoadingMap(errorMessage: String?)
    }

    private val main = Handler(Looper.getMainLooper())
    private val map: MapLibreMap
    private var ready = false
    private var destroyed = false
    private val waiting = ArrayList<OnMapReadyCallback>()
    private val failListeners = ArrayList<OnDidFailLoadingMapListener>()
    /** Bumped by each setStyle, so a late result of an older load is dropped. */
    private var styleLoad = 0

    init {
        MapLibre.requireInstance()
        map = MapLibreMap(this)
    }

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean { map.click(PointF(e.x, e.y)); return true }
        override fun onLongPress(e: MotionEvent) { map.longClick(PointF(e.x, e.y)) }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        gestures.onTouchEvent(event)
        return true
    }

    fun onCreate(savedInstanceState: Bundle?) {
        main.post {
            if (destroyed) return@post
            ready = true
            waiting.toList().also { waiting.clear() }.forEach { it.onMapReady(map) }
        }
    }

    /** Once the map is ready the callback runs at once, before that when it becomes ready. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        if (destroyed) return
        if (ready) callback.onMapReady(map) else waiting.add(callback)
    }

    fun addOnDidFailLoadingMapListener(listener: OnDidFailLoadingMapListener) { failListeners.add(listener) }

    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onLowMemory() {}

    fun onDestroy() {
        destroyed = true
        waiting.clear()
        styleLoad++
    }

    /** Reads and parses the style off the main thread; the outcome comes back on it. */
    internal fun loadStyle(builder: Style.Builder, done: (Style) -> Unit) {
        val load = ++styleLoad
        val uri = builder.uri
        val given = builder.json
        Thread {
            val result = runCatching {
                val text = given ?: read(uri ?: error("No style given"))
                val obj = JSONObject(text)
                require(obj.optInt("version") == 8) { "Failed to parse style: version 8 expected" }
                Style(text, obj)
            }
            main.post {
                if (destroyed || load != styleLoad) return@post
                result.fold(
                    { s -> map.style = s; done(s) },
                    { e -> failListeners.toList().forEach { it.onDidFailLoadingMap(e.message ?: e.javaClass.simpleName) } })
            }
        }.start()
    }

    private fun read(uri: String): String = when {
        uri.startsWith("asset://") -> context.assets.open(uri.removePrefix("asset://")).use { String(it.readBytes()) }
        uri.startsWith("file://") -> File(uri.removePrefix("file://")).readText()
        else -> {
            val c = URL(uri).openConnection() as HttpURLConnection
            try {
                c.connectTimeout = 10_000; c.readTimeout = 10_000
                check(c.responseCode in 200..299) { "HTTP ${c.responseCode} for $uri" }
                c.inputStream.use { String(it.readBytes()) }
            } finally { c.disconnect() }
        }
    }
}

fun interface OnMapReadyCallback {
    fun onMapReady(map: MapLibreMap)
}

class MapLibreMapOptions private constructor() {
    internal var textureMode = false

    fun textureMode(textureMode: Boolean): MapLibreMapOptions { this.textureMode = textureMode; return this }

    companion object {
        @JvmStatic
        fun createFromAttributes(context: Context, attrs: AttributeSet?): MapLibreMapOptions = MapLibreMapOptions()
    }
}
