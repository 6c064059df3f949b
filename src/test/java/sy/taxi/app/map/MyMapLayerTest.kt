/*
 * Runs the "my map" layer end to end with the server stopped. A long press on the MapLibre view
 * opens an add dialog, and saving stores the place locally under a negative id and draws it
 * straight away. After a new server starts on the same port, a pause and resume syncs the place to
 * a positive server id. The activity is built in stages: created, then given the map helper and
 * MyMapLayer, then started, resumed and made visible. Markers are read back with
 * queryRenderedFeatures on the "tx-my" layer through their "mid" property.
 */
package sy.taxi.app.map

import android.app.ActivityManager
import android.content.pm.ConfigurationInfo
import android.graphics.PointF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.osmdroid.views.MapView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import sy.taxi.app.StubRule
import sy.taxi.app.data.MyMap
import sy.taxi.app.ui.MapHelper
import sy.taxi.app.ui.map.MyMapLayer
import sy.taxi.app.ui.voice.MicPermission
import sy.taxi.stub.StubServer
import sy.taxi.stub.favorites
import java.time.Duration
import org.maplibre.android.maps.MapView as LibreView
import sy.taxi.app.views

/** "My map" as the screens hold it: a place added by a long press while offline, shown at once, synced later, opened by a tap. */
@RunWith(RobolectricTestRunner::class)
class MyMapLayerTest {
    @get:Rule val stub = StubRule()

    private fun dialogViews() = views(ShadowDialog.getLatestDialog().window!!.decorView)
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Holds the touch for holdMs of looper time before the up event, then idles 400 ms; 800 ms
     * acts as a long press here and 30 ms as a tap.
     */
    private fun touch(v: View, at: PointF, holdMs: Long) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0))
        idle(holdMs)
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, at.x, at.y, 0))
        idle(400)
    }

    /** Ids of the "my map" markers drawn at [ll]. */
    private fun markersAt(m: MapLibreMap, ll: LatLng) =
        m.queryRenderedFeatures(m.projection.toScreenLocation(ll), "tx-my").map { it.getStringProperty("mid") }

    @Test fun placeAddedOfflineShowsAtOnceAndSyncsLater() {
        val phone = "0933200300"
        stub.loginAs(phone)
        // The port is kept so the restarted server answers at the same address.
        val port = stub.server.port
        stub.server.stop()                                   // دون اتصال

        val c = Robolectric.buildActivity(AppCompatActivity::class.java).create()
        val a = c.get()
        val mic = MicPermission(a)
        // GLES 3 is reported so the helper built below runs on MapLibre.
        shadowOf(a.getSystemService(ActivityManager::class.java))
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30000 })
        val osm = MapView(a)
        a.setContentView(FrameLayout(a).apply { addView(osm, FrameLayout.LayoutParams(-1, -1)) })
        val helper = MapHelper(osm)
        // The layer is attached before start and resume, so it sees the activity's lifecycle from
        // the beginning.
        MyMapLayer(a, helper, mic)
        c.start().resume().visible()
        val libre = views(a.window.decorView).filterIsInstance<LibreView>().single()
        var m: MapLibreMap? = null
        libre.getMapAsync { m = it }
        // Ready means the map exists, renders nothing at (1, 1) yet, and the helper's view has
        // been laid out with a width.
        stub.waitUntil { m != null && m!!.queryRenderedFeatures(PointF(1f, 1f)).isEmpty() && helper.visibleView.width > 0 }
        idle(200)

        // ضغط مطوّل: نافذة الإضافة؛ الاسم ثم حفظ.
        val at = LatLng(33.51, 36.29)
        touch(libre, m!!.projection.toScreenLocation(at), 800)
        (dialogViews().first { it is EditText && it.hint == "Name" } as EditText).setText("Gym")
        dialogViews().first { it is TextView && it.text == "Save" }.performClick()
        // Offline, the save is acknowledged with a toast saying it will sync later.
        assertEquals("Saved, it will sync when online", ShadowToast.getTextOfLatestToast())
        stub.waitUntil { markersAt(m!!, at).isNotEmpty() }
        val local = MyMap.items(a).single()
        // The unsynced place has a negative local id, and its marker id is "fav:" plus that id,
        // for example -1 gives "fav:-1".
        assertTrue(local.id < 0)
        assertEquals(listOf("fav:${local.id}"), markersAt(m!!, at))
        assertFalse(MyMap.isSynced(a))

        // السيرفر يعود: العودة إلى الشاشة تزامن المكان.
        stub.server = StubServer(port).start()
        // The new server starts empty, so the phone logs in again.
        stub.loginAs(phone)
        // Pausing and resuming is what triggers the sync here.
        c.pause().resume()
        stub.waitUntil { MyMap.isSynced(a) && MyMap.items(a).single().id > 0 }
        val synced = MyMap.items(a).single()
        assertEquals("Gym", stub.server.favorites.all[synced.id]!!.label)
        // The marker is redrawn under the server id that the place received.
        stub.waitUntil { markersAt(m!!, at) == listOf("fav:${synced.id}") }

        // نقرة على الدبوس تفتح المكان، دون سطر "بانتظار المزامنة".
        touch(libre, m!!.projection.toScreenLocation(at), 30)
        idle(400)
        val shown = dialogViews().filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(shown.any { it.endsWith("Gym") })
        // A synced place shows no "Waiting to sync" line.
        assertFalse("Waiting to sync" in shown)
    }
}
