/*
 * Drives the offline maps flow through MapChooser's dialog. The "Offline maps" row opens a list
 * dialog, and "Download" on the Damascus row fetches the pack from the stub server. The saved file
 * must match the server's bytes exactly. Publishing a newer pack and refreshing MapStyles must
 * then expose "Update", which downloads the pack again. Rows are found by their title text in the
 * latest dialog, and a row's status text is its child at index 1.
 */
package sy.taxi.app.map

import android.app.ActivityManager
import android.content.pm.ConfigurationInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sy.taxi.app.StubRule
import sy.taxi.stub.maps
import sy.taxi.app.ui.map.MapStyles
import sy.taxi.app.ui.map.OfflineMap
import sy.taxi.app.ui.map.MapChooser
import java.time.Duration
import sy.taxi.app.views

/** Offline maps: a region pack downloaded from the stand-in server through the map panel's offline screen, listed, then updated. */
@RunWith(RobolectricTestRunner::class)
class OfflineMapTest {
    @get:Rule val stub = StubRule()


    /** The row of the offline screen whose title is [title]. */
    private fun row(title: String): ViewGroup =
        views(ShadowDialog.getLatestDialog().window!!.decorView).first { it is TextView && it.text == title }.parent as ViewGroup

    /**
     * Clicks the first TextView inside the row with that exact label.
     */
    private fun tap(row: ViewGroup, label: String) = views(row).first { it is TextView && it.text == label }.performClick()

    @Test fun packIsDownloadedListedAndUpdated() {
        val a = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        MapStyles.refresh(a)
        // The pack list comes with the style config, so the config must be loaded first.
        stub.waitUntil(30_000) { MapStyles.config(a) != null }

        // من لوحة الخريطة (زر الطبقات، قائمة الراكب، الإعدادات): صف التحميل يفتح شاشة الأوفلاين.
        shadowOf(a.getSystemService(ActivityManager::class.java))
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30000 })
        MapChooser.show(a)
        (views(ShadowDialog.getLatestDialog().window!!.decorView).first { it is TextView && it.text == "Offline maps" }.parent as View).performClick()
        tap(row("Damascus"), "Download")
        // Waits for the pack to be ready and the download to have stopped, so the file compared
        // below is complete.
        stub.waitUntil { OfflineMap.isReady(a, "damascus") && !OfflineMap.running("damascus") }
        assertEquals(listOf("damascus"), OfflineMap.downloadedPacks(a).map { it.first })
        assertArrayEquals(stub.server.maps.packs["damascus"]!!.bytes, OfflineMap.file(a, "damascus").readBytes())
        // Gives the offline screen a second to refresh its row status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue((row("Damascus").getChildAt(1) as TextView).text.startsWith("Ready offline"))

        // نسخة أحدث على السيرفر: زر التحديث يظهر ويُنزّلها.
        stub.server.maps.packs["damascus"]!!.publish()
        MapStyles.refresh(a)
        stub.waitUntil { OfflineMap.updateAvailable(a, "damascus") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        tap(row("Damascus"), "Update")
        // After the update, the local file must equal the new server bytes and no further update
        // is offered.
        stub.waitUntil { !OfflineMap.updateAvailable(a, "damascus") && !OfflineMap.running("damascus") }
        assertArrayEquals(stub.server.maps.packs["damascus"]!!.bytes, OfflineMap.file(a, "damascus").readBytes())
    }
}
