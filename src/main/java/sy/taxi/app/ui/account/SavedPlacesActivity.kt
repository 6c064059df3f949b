/*
 * Shows the signed-in user's saved places as a map plus a list, and hands map taps, the add button
 * and row taps to MyMapLayer's forms. onCreate sends users without a session to login, sets up the
 * map and layer, registers a listener on MyMap, and asks for a sync. After that, every MyMap
 * change rebuilds the list, and onDestroy removes the listener. Rows are sorted by kind, then by
 * use count from highest to lowest.
 */
package sy.taxi.app.ui.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import org.osmdroid.util.GeoPoint
import sy.taxi.app.R
import sy.taxi.app.data.Favorite
import sy.taxi.app.data.MyMap
import sy.taxi.app.data.Session
import sy.taxi.app.databinding.U413ActivitySavedPlacesBinding
import sy.taxi.app.ui.LoginActivity
import sy.taxi.app.ui.MapHelper
import sy.taxi.app.ui.map.MyMapLayer
import sy.taxi.app.ui.voice.MicPermission
import sy.taxi.app.util.Edge
import sy.taxi.app.util.Loc
import sy.taxi.app.util.Ui

/**
 * Saved addresses: a map + the saved places as a list (Home/Work first,
 * then by use count). Uses {@link MyMapLayer} for the add/edit form.
 */
class SavedPlacesActivity : AppCompatActivity() {

    private lateinit var binding: U413ActivitySavedPlacesBinding
    private lateinit var mapHelper: MapHelper
    private lateinit var layer: MyMapLayer
    private val mic = MicPermission(this)
    /**
     * Set on the first render so later MyMap updates refresh the list without moving a map the
     * user may have panned.
     */
    private var centered = false
    /**
     * Kept in a field so the same function object goes to both addListener and removeListener.
     */
    private val listener: () -> Unit = { renderList() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = U413ActivitySavedPlacesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Edge.apply(this)
        if (!Session.isLoggedIn()) {
            startActivity(Intent(this, LoginActivity::class.java)); finish(); return
        }
        if (resources.configuration.layoutDirection ==
            android.util.LayoutDirection.RTL) binding.spBack.scaleX = -1f
        binding.spBack.setOnClickListener { finish() }
        binding.spTitle.setText(R.string.u413_places_title)
        binding.spSubtitle.setText(R.string.u413_places_hint)

        mapHelper = MapHelper(binding.spMap)
        mapHelper.setAttributionInset(0)
        mapHelper.bindStyleButton(binding.spMapStyle)
        layer = MyMapLayer(this, mapHelper, mic, null)

        // Tapping the map opens the shared form at that point.
        mapHelper.setOnTap { point -> layer.showEdit(null, point) }

        MyMap.addListener(listener)
        MyMap.syncSoon(this)
        renderList()
    }

    override fun onDestroy() {
        MyMap.removeListener(listener)
        super.onDestroy()
    }

    /**
     * An entry is dropped only when both lat and lng are 0.0. Home with 2 uses sorts before work
     * with 9, and two places with 5 and 3 uses come 5 first, because the count is negated.
     */
    private fun places(): List<Favorite> = MyMap.items(this)
        .filter { it.lat != 0.0 || it.lng != 0.0 }
        .sortedWith(compareBy({ order(it.kind) }, { -it.useCount }))

    private fun order(kind: String) = when (kind) {
        "home" -> 0
        "work" -> 1
        "place" -> 2
        else -> 3
    }

    private fun renderList() {
        // The listener can still fire while the activity is finishing, so this returns before
        // touching views.
        if (isFinishing || isDestroyed) return
        binding.spContent.removeAllViews()
        val items = places()

        if (!centered) {
            centered = true
            // Posted to the map view so it runs after the current call, once the view can take
            // camera changes.
            binding.spMap.post {
                val pts = items.map { GeoPoint(it.lat, it.lng) }
                when {
                    // Two or more points are fitted into view, one point is centred at zoom 15,
                    // and none falls back to the last known location or DAMASCUS at zoom 14.
                    pts.size >= 2 -> mapHelper.fitAll(pts)
                    pts.size == 1 -> mapHelper.setCenter(pts[0], 15.0)
                    else -> mapHelper.setCenter(
                        Loc.lastKnown(this) ?: DAMASCUS, 14.0)
                }
            }
        }

        binding.spContent.addView(Kit.primary(this, getString(R.string.u413_places_add_here)) {
            addHere()
        })

        // The add button stays above the empty message.
        if (items.isEmpty()) {
            binding.spContent.addView(Kit.empty(this, "📍",
                getString(R.string.u413_places_empty)))
            return
        }

        val card = Kit.card(this, 6)
        items.forEachIndexed { i, p ->
            if (i > 0) card.addView(Kit.divider(this))
            // A blank label falls back to rd_home for kind home and to u413_places_new for every
            // other kind.
            val title = p.label.ifBlank {
                getString(if (p.kind == "home") R.string.rd_home else R.string.u413_places_new)
            }
            // Joins the non-blank address, the note and, for a negative id, the pending text. For
            // example, address X with id -1 gives "X · pending". An empty result becomes null.
            val sub = listOfNotNull(
                p.address.ifBlank { null },
                p.note?.ifBlank { null },
                if (p.id < 0) getString(R.string.u413_places_pending) else null).joinToString(" · ")
            card.addView(Kit.row(this, title, sub.ifBlank { null },
                iconEmoji = MyMap.emoji(p.kind)) {
                mapHelper.animateTo(GeoPoint(p.lat, p.lng), 16.0)
                layer.showPlace(p)
            })
        }
        binding.spContent.addView(card,
            Kit.lp(top = Kit.dp(this, 14)))
    }

    private fun addHere() {
        val gps = Loc.lastKnown(this)
        // Without a last known fix it only shows a toast, and the map and form stay as they are.
        if (gps == null) {
            Ui.toast(this, getString(R.string.u413_places_no_gps)); return
        }
        mapHelper.animateTo(gps, 16.0)
        layer.showEdit(null, gps)
    }

    companion object {
        private val DAMASCUS = GeoPoint(33.5138, 36.2765)
        /**
         * Lets callers start this screen without naming the class.
         */
        fun intent(ctx: Context): Intent =
            Intent(ctx, SavedPlacesActivity::class.java)
    }
}
