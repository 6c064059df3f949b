/*
 * Tests MapHelper wrapped around an osmdroid MapView in a bare activity. When GLES 3 is reported
 * and the style config has loaded, the helper hides the osmdroid view and shows a MapLibre view
 * instead. A style change through MapChooser, MapStyles.notifyChanged or a reported MapLibre
 * failure swaps back to osmdroid and keeps the points, markers and camera. The GLES version is
 * faked through the ActivityManager shadow, and the MapLibre map is found by walking the window's
 * views. The main looper is advanced with idleFor so that posted work and touch handling run.
 */
package sy.taxi.app.map

import android.app.ActivityManager
import android.content.pm.ConfigurationInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sy.taxi.app.StubRule
import sy.taxi.app.ui.MapHelper
import sy.taxi.app.ui.map.MapChooser
import sy.taxi.app.ui.map.MapStyles
import java.time.Duration
import org.maplibre.android.maps.MapView as LibreView
import sy.taxi.app.views

/** MapHelper as the screens hold it: the engine it picks, the swap on a style change, and the fallback to osmdroid. */
@RunWith(RobolectricTestRunner::class)
class MapHelperTest {
    @get:Rule val stub = StubRule()

    /**
     * One point reused for the marker, the camera centre and the equality checks after each swap.
     */
    private val pickup = GeoPoint(33.52, 36.28)


    /** GLES 3, as a device that runs MapLibre reports it (Robolectric reports none). */
    private fun gles3(a: AppCompatActivity) = shadowOf(a.getSystemService(ActivityManager::class.java))
        .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30000 })

    /** A screen holding an osmdroid MapView in a frame, as the app's layouts do. */
    private fun screen(): Pair<AppCompatActivity, MapView> {
        val a = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val map = MapView(a)
        // -1 is MATCH_PARENT for both width and height.
        a.setContentView(FrameLayout(a).apply { addView(map, FrameLayout.LayoutParams(-1, -1)) })
        return a to map
    }

    /**
     * Returns the map only if getMapAsync calls back synchronously, which happens once the map is
     * ready; otherwise it returns null, as it does when no MapLibre view is in the tree.
     */
    private fun libre(a: AppCompatActivity): MapLibreMap? {
        val v = views(a.window.decorView).filterIsInstance<LibreView>().firstOrNull() ?: return null
        var m: MapLibreMap? = null
        v.getMapAsync { m = it }
        return m
    }

    /**
     * Advances the main looper clock by ms and runs whatever falls due in that time.
     */
    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test fun taxiStyleRunsOnMapLibreAndSwapsToOsmdroidKeepingOverlays() {
        val (a, osm) = screen()
        MapStyles.refresh(a)
        // The style config must be loaded before the helper is built; this first fetch may take up
        // to 30 seconds.
        stub.waitUntil(30_000) { MapStyles.config(a) != null }
        // GLES 3 is set before MapHelper is constructed; the second test shows that a helper built
        // without it starts on osmdroid.
        gles3(a)
        val helper = MapHelper(osm)
        assertEquals(View.GONE, osm.visibility)
        assertTrue(helper.visibleView !== osm)
        var tapped: GeoPoint? = null
        // The tap callback gets the map coordinate of the touch.
        helper.setOnTap { tapped = it }
        helper.setPoint("pickup", pickup, false)
        helper.setCenter(pickup, 15.0)

        // النمط المحلي (الخفيفة المضمَّنة) يُحمَّل ثم تُرسم النقطة في طبقتها.
        stub.waitUntil { libre(a)?.let { m -> m.queryRenderedFeatures(m.projection.toScreenLocation(LatLng(pickup.latitude, pickup.longitude)), "tx-pts").isNotEmpty() } == true }
        val m = libre(a)!!
        // نقرة على الخريطة بعيداً عن النقطة تصل إلى الشاشة بإحداثياتها.
        val v = helper.visibleView
        val t = SystemClock.uptimeMillis()
        // A point away from the pickup marker, so the touch counts as a plain map tap; down and up
        // 50 ms apart at the same spot.
        val at = m.projection.toScreenLocation(LatLng(33.50, 36.30))
        views(v).filterIsInstance<LibreView>().first().apply {
            dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0))
            dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y, 0))
        }
        // Gives the gesture handling time to deliver the tap before it is read.
        idle(500)
        // A tolerance of 1e-4 allows for the rounding in the screen-to-map round trip.
        assertEquals(33.50, tapped!!.latitude, 1e-4)
        assertEquals(36.30, tapped!!.longitude, 1e-4)

        // "عادية" من لوحة الخريطة: osmdroid مكانها، والنقطة والكاميرا كما كانتا.
        MapChooser.show(a)
        // Chooses "Standard" in the map panel, which must make "classic" the effective style.
        views(ShadowDialog.getLatestDialog().window!!.decorView).first { it is TextView && it.text == "Standard" }.performClick()
        idle()
        assertEquals("classic", MapStyles.effective(a))
        assertSame(osm, helper.visibleView)
        assertEquals(View.VISIBLE, osm.visibility)
        // The MapLibre view is removed from the tree, not just hidden.
        assertNull(libre(a))
        assertEquals(pickup, helper.point("pickup"))
        assertTrue(osm.overlays.any { it is Marker && it.position == pickup })
        // The osmdroid camera takes over the centre and zoom that were set while MapLibre was
        // showing.
        assertEquals(pickup.latitude, osm.mapCenter.latitude, 1e-3)
        assertEquals(15.0, osm.zoomLevelDouble, 0.01)
    }

    @Test fun osmdroidWithoutGles3AndAfterAMapLibreFailureUntilTaxiIsChosenAgain() {
        val (a, osm) = screen()
        // Robolectric لا يُبلغ عن GLES 3: osmdroid.
        val helper = MapHelper(osm)
        // Robolectric reports no GLES 3 here, so the helper starts on osmdroid.
        assertSame(osm, helper.visibleView)
        helper.setPoint("pickup", pickup, false)

        gles3(a)
        // Re-evaluates the engine choice, which now finds GLES 3 and brings in MapLibre.
        MapStyles.notifyChanged()
        idle()
        assertNotNull(libre(a))
        // فشل MapLibre (كما يُبلغ LibreEngine) يعيد osmdroid لبقية الجلسة.
        MapStyles.markLibreFailed("style timeout")
        idle()
        assertSame(osm, helper.visibleView)
        assertNull(libre(a))
        // After a reported failure, the effective style reads "classic" and the pickup marker is
        // carried back to osmdroid.
        assertEquals("classic", MapStyles.effective(a))
        assertTrue(osm.overlays.any { it is Marker && it.position == pickup })
        // اختيار "taxi" صراحةً يعيد المحاولة.
        MapStyles.choose(a, "taxi")
        idle()
        assertNotNull(libre(a))
        assertEquals(pickup, helper.point("pickup"))
    }
}
