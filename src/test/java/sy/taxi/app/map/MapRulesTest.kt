/*
 * Checks two decision points: StyleComposer's plan and built style JSON, which follow network
 * state, the map source setting and the downloaded packs, and MapRegions.suggest, which picks a
 * region pack for a location. online() marks the active network as internet-capable through the
 * ConnectivityManager shadow. download() runs a real OfflineMap download from the stub server and
 * waits until it stops. The first test is order-dependent: each step leaves the state the next
 * plan reads, namely the style config, the forced offline source and the downloaded files.
 */
package sy.taxi.app.map

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import sy.taxi.app.StubRule
import sy.taxi.app.data.model.MapPackInfo
import sy.taxi.app.ui.map.MapRegions
import sy.taxi.app.ui.map.MapSource
import sy.taxi.app.ui.map.MapStyles
import sy.taxi.app.ui.map.OfflineMap
import sy.taxi.app.ui.map.StyleComposer

/** The rules the map rests on: which style StyleComposer plans and builds, which region MapRegions suggests. */
@RunWith(RobolectricTestRunner::class)
class MapRulesTest {
    @get:Rule val stub = StubRule()
    private val app: Context get() = RuntimeEnvironment.getApplication()

    private fun online() {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // Only the INTERNET capability is added to the active network.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
    }

    private fun download(id: String) {
        OfflineMap.start(app, id)
        // Waits for the download to stop, then requires the pack to be ready, so a failed download
        // fails here rather than in a later plan.
        stub.waitUntil { !OfflineMap.running(id) }
        assertTrue(OfflineMap.isReady(app, id))
    }

    @Test fun stylePlanFollowsNetworkSourceAndDownloadedFiles() {
        // بلا إعلان ولا شبكة: الخريطة الخفيفة المضمَّنة وحدها.
        val bare = StyleComposer.plan(app, false)
        assertTrue(bare.isLocal)
        assertEquals(listOf("lite"), bare.local)

        MapStyles.refresh(app)
        stub.waitUntil(30_000) { MapStyles.config(app) != null }
        online()
        val remote = StyleComposer.plan(app, true)
        // With a config and a network, the plan points at the hosted style under the server's base
        // URL.
        assertEquals(stub.server.baseUrl + "maps/style/night.json", remote.remoteUrl)
        // أوفلاين مُجبَر: الملفات المحلية رغم الشبكة، ودون جلب النمط المستضاف.
        MapSource.set(app, MapSource.OFFLINE)
        val forced = StyleComposer.plan(app, false)
        // The forced offline source removes the remote URL and turns off fetching even though the
        // network is still up.
        assertNull(forced.remoteUrl)
        assertFalse(forced.fetch)

        // حقيبة منزَّلة تُكدَّس فوق الخفيفة، بطبقات منسوخة على مصدرها.
        download("damascus")
        val stacked = StyleComposer.plan(app, false)
        assertEquals(listOf("lite", "damascus"), stacked.local)
        // The signature differs once the local pack list differs.
        assertTrue(stacked.signature != forced.signature)
        val style = JSONObject(StyleComposer.build(app, stacked, false)!!)
        val sources = style.getJSONObject("sources")
        assertEquals("pmtiles://file://" + OfflineMap.file(app, "damascus").absolutePath,
            sources.getJSONObject("protomaps-damascus").getString("url"))
        // The lite base source stays in the style under its own name.
        assertTrue(sources.getJSONObject("protomaps").getString("url").endsWith(".pmtiles"))
        val layers = style.getJSONArray("layers")
        // Each pack's layers are copied with the suffix "__" plus the pack id and re-pointed at
        // that pack's source.
        val earth = (0 until layers.length()).map { layers.getJSONObject(it) }.first { it.getString("id") == "earth__damascus" }
        assertEquals("protomaps-damascus", earth.getString("source"))

        // ملف البلد كاملاً يغني عن غيره.
        download(OfflineMap.FULL)
        // Once the full country file is downloaded, it replaces both lite and damascus in the
        // plan.
        assertEquals(listOf("full"), StyleComposer.plan(app, false).local)
    }

    @Test fun regionSuggestionPrefersTheSmallestBoxThenTheNearestCentre() {
        // These packs carry ids only, with no bbox, so suggest uses its own region table for them.
        val packs = listOf("damascus", "homs", "hama", "aleppo").map { MapPackInfo(id = it) }
        // حمص وحماة تتداخلان: الأصغر مساحة تفوز.
        assertEquals("hama", MapRegions.suggest(packs, GeoPoint(34.95, 36.7))?.id)
        assertEquals("damascus", MapRegions.suggest(packs, GeoPoint(33.51, 36.29))?.id)
        // خارج كل المستطيلات: أقرب مركز (البحر غرب حمص).
        assertEquals("homs", MapRegions.suggest(packs, GeoPoint(34.7, 35.5))?.id)
        // مستطيل السيرفر يغلب الجدول الثابت.
        val moved = packs + MapPackInfo(id = "mezzeh", bbox = listOf(36.2, 33.48, 36.27, 33.52))
        assertEquals("mezzeh", MapRegions.suggest(moved, GeoPoint(33.5, 36.25))?.id)
        // No location gives no suggestion.
        assertNull(MapRegions.suggest(packs, null))
    }
}
