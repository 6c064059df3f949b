/*
 * Drives the rider screen's pickup and destination search overlay, plus requesting a ride from a
 * saved favorite or the home favorite. openSearch shows the overlay and seeds it with suggest("").
 * Tapping any suggestion runs through pick, which applies the point and then either moves on to
 * the destination field or closes the overlay. suggest shows local items at once, then after a
 * short delay adds server results that are not near an existing item. searchKind, pickupAddress
 * and destAddress are shared by these steps, and searchJob holds the one pending server search,
 * which each new query or closeSearch cancels.
 */
package sy.taxi.app.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlin.math.abs
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.osmdroid.util.GeoPoint
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Favorite
import sy.taxi.app.data.Places
import sy.taxi.app.data.Ride
import sy.taxi.app.databinding.ActivityRiderBinding
import sy.taxi.app.util.Geo
import sy.taxi.app.util.Loc
import sy.taxi.app.util.Ui

class RiderActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRiderBinding

    /**
     * pickup and destination stay null until a point is chosen; pick and openSearch test them to
     * decide the next step and the prefilled field text.
     */
    private var pickup: GeoPoint? = null
    private var destination: GeoPoint? = null
    private var activeRide: Ride? = null
    /**
     * Id of the favorite the pickup came from, or 0 when there is none; requestFromFavorite stores
     * 0 for non-positive ids.
     */
    private var pickupFavoriteId: Int = 0
    private var favorites: List<Favorite> = emptyList()

    private val suggestionAdapter = SuggestionAdapter()

    /** طلب رحلة بانطلاق من مفضّلة؛ مرفوض أثناء رحلة نشطة. */
    private fun requestFromFavorite(f: Favorite) {
        // A ride in progress blocks this call, so the pickup cannot change under it.
        if (activeRide?.isActive() == true) {
            Ui.toast(this, getString(R.string.m412_busy))
            return
        }
        // Closing the overlay through closeSearch also cancels any pending server search.
        if (binding.searchOverlay.visibility == android.view.View.VISIBLE) closeSearch()
        pickupFavoriteId = if (f.id > 0) f.id else 0
        // A blank label falls back to the home string for kind "home", otherwise to the address;
        // the toast falls back further to formatted coordinates if that is still blank.
        val label = f.label.ifBlank { if (f.kind == "home") getString(R.string.rd_home) else f.address }
        setPoint("pickup", GeoPoint(f.lat, f.lng), "favorite", f.address.ifBlank { label })
        if (f.id > 0) {
            // The usage report runs in the background and its failures are swallowed, so the
            // pickup is set whatever the network does.
            lifecycleScope.launch { try { ApiClient.api.favoriteUse(f.id) } catch (_: Exception) {} }
        }
        Ui.toast(this, getString(R.string.m412_pickup_set, label.ifBlank { Geo.format(GeoPoint(f.lat, f.lng)) }))
    }

    /** استخدام مفضّلة «المنزل» للحقل المطلوب، أو تلميح إن لم تُحفظ بعد. */
    private fun useHome(kind: String) {
        val home = homeFavorite()
        if (home == null) {
            Ui.toast(this, getString(R.string.r48_home_hint))
            return
        }
        // Records which field is being filled, as openSearch does, before pick decides whether to
        // advance to the destination.
        searchKind = kind
        pick(kind) {
            if (kind == "pickup") pickupFavoriteId = home.id
            setPoint(kind, GeoPoint(home.lat, home.lng), "favorite", home.address.ifBlank { getString(R.string.rd_home) })
            lifecycleScope.launch { try { ApiClient.api.favoriteUse(home.id) } catch (_: Exception) {} }
        }
    }

    private fun openSearch(kind: String) {
        if (activeRide?.isActive() == true) return  // الوجهة مقفلة بعد الطلب
        searchKind = kind
        // Each field shows its stored address only when its point exists; otherwise it is empty.
        binding.searchPickup.setText(if (pickup != null) pickupAddress else "")
        binding.searchDest.setText(if (destination != null) destAddress else "")
        binding.searchOverlay.visibility = android.view.View.VISIBLE
        // Focusing and selecting all on the requested field makes typing replace its text.
        val field = if (kind == "pickup") binding.searchPickup else binding.searchDest
        field.requestFocus()
        field.selectAll()
        showKeyboard(field)
        suggest("")  // إظهار فوري: موقعي + مفضّلاتي
    }

    private var searchKind = "pickup"  // أي حقل يكتب فيه الراكب الآن
    private var pickupAddress = ""     // نص ما اختاره للانطلاق
    private var destAddress = ""

    private fun closeSearch() {
        hideKeyboard()
        binding.searchOverlay.visibility = android.view.View.GONE
        // Cancelling stops a delayed server search from submitting results after the overlay is
        // hidden.
        searchJob?.cancel()
        frame()
    }

    /**
     * بعد اختيار قيمة لأي حقل: خطوة لاحقة تلقائية.
     * انطلاق مُختار دون وجهة → حقل الوجهة واقتراحاته تظهر فوراً.
     * غير ذلك → إغلاق البحث.
     */
    private fun pick(kind: String, action: () -> Unit) {
        // action runs first, so the destination test below sees the updated point.
        action()
        // Example: picking a pickup while destination is null switches searchKind to "dest" and
        // reloads suggestions for an empty query. Picking a pickup when a destination exists, or
        // picking a destination, closes the overlay.
        if (kind == "pickup" && destination == null) {
            searchKind = "dest"
            binding.searchPickup.setText(pickupAddress)  // الانطلاقة ثابتة فوقاً
            binding.searchDest.requestFocus()
            suggest("")  // مفضّلاتي فوراً للوجهة الجديدة
        } else {
            closeSearch()
        }
    }

    private var searchJob: kotlinx.coroutines.Job? = null

    /** اقتراح فوري من: موقعي + المفضّلة + أماكن المدينة،
     *  ثم بحث على الخادم بعد مهلة قصيرة. */
    private fun suggest(query: String) {
        // Each call cancels the previous server search, so only the latest query's results can
        // arrive.
        searchJob?.cancel()
        val q = query.trim()
        // Captured now, so taps resolve to the field that was active when this list was built,
        // even if searchKind changes later.
        val kind = searchKind
        val items = mutableListOf<Suggestion>()

        // 1) «موقعي الآن» — يظهر عند فراغ النص أو عند كونه عنوان الانطلاق/الوجهة نفسه.
        if (q.isEmpty() || q == pickupAddress || q == destAddress) {
            items.add(Suggestion(
                R.drawable.ic_gps,
                getString(R.string.rd_my_location), getString(R.string.rd_via_gps)
            ) {
                pick(kind) { useMyLocation(kind) }
            })
        }

        // 2) المفضّلة مُصفّاة بالاسم أو العنوان.
        val matchingFavorites = favorites.sortedByDescending { it.id }
            .filter { q.isEmpty() || matches(it.label, q) || matches(it.address, q) }
        // Favorites are ordered by descending id. For a non-empty q, one is kept when its
        // normalized label or address contains q.
        for (f in matchingFavorites) {
            // A favorite counts as home when its icon equals this fixed string; it then gets the
            // home drawable and the home title.
            val isHome  = f.icon == "\uD83C\uDFE0"
            val icon    = if (isHome) R.drawable.ic_home else R.drawable.ic_star
            val title   = if (isHome) getString(R.string.rd_home) else f.label
            val note    = f.note ?: ""
            // The subtitle joins the non-blank address and note with " · "; for example, address
            // "A" with a blank note gives just "A".
            items.add(Suggestion(icon, title, listOf(f.address, note).filter { it.isNotBlank() }.joinToString(" · "),
                onDelete = { confirmDeleteFavorite(f) }, onVoice = { favoriteVoice(f) },
                hasVoice = f.voiceNote != null) { pick(kind) {
                if (kind == "pickup") pickupFavoriteId = f.id
                setPoint(kind, GeoPoint(f.lat, f.lng), "favorite", f.address.ifBlank { f.label })
                lifecycleScope.launch { try { ApiClient.api.favoriteUse(f.id) } catch (_: Exception) {} }
            } })
        }

        // 3) أماكن المدينة المحلية (حتى 5).
        if (q.length >= 2) {
            // Local places need at least two characters and are capped at five.
            for (p in Places.search(Places.all(this), q).take(5)) {
                val label = Places.label(p)
                items.add(Suggestion(R.drawable.ic_flag, label, "") { pick(kind) {
                    setPoint(kind, GeoPoint(p.lat, p.lng), "place", Places.label(p))
                } })
            }
        }

        // Local items appear immediately; a later server response resubmits the whole list.
        suggestionAdapter.submit(items)

        // 4) بحث على الخادم، يُجرى حتى لو وُجدت نتائج محلية.
        if (q.length >= 2 && Geo.parse(q) == null && !q.contains("http", ignoreCase = true)) {
            // Runs only for 2+ characters that Geo.parse does not read as coordinates and that do
            // not contain "http".
            searchJob = lifecycleScope.launch {
                // delay is cancellable, so a new keystroke within 320 ms cancels this job before
                // any request is made.
                kotlinx.coroutines.delay(320)  // مهلة حتى يستقرّ الإدخال
                try {
                    // Results are centered on the pickup, else on the last known location; if both
                    // are absent, null coordinates are sent.
                    val center = pickup ?: Loc.lastKnown(this@RiderActivity)
                    val res = ApiClient.api.searchPlaces(q, 6, center?.latitude, center?.longitude).body()
                    // The isActive check drops results when the job was cancelled while the
                    // request was running.
                    if (!isActive || res == null || !res.success) return@launch
                    // نتيجة قريبة بالإحداثيات من اقتراح موجود لا تُكرَّر.
                    val nwSorted = res.results.filter { nw ->
                        items.none { loc ->
                            loc.lat != null &&
                            abs(loc.lat - nw.lat) < 0.0015 &&
                            abs((loc.lng ?: 0.0) - nw.lng) < 0.0015
                        }
                    }.map {
                        Suggestion(R.drawable.ic_pin, it.name, it.address, it.lat, it.lng) {
                            pick(kind) {
                                // The stored label is "name, address", or just the name when the
                                // address is blank.
                                setPoint(kind, GeoPoint(it.lat, it.lng),
                                    "search", if (it.address.isNotBlank()) "${it.name}, ${it.address}" else it.name)
                            }
                        }
                    }
                    // The filter above keeps a server result only if no existing item with a
                    // latitude lies within 0.0015 of it in both latitude and longitude; items
                    // built without coordinates never match.
                    val merged = items + nwSorted
                    suggestionAdapter.submit(merged)
                    // When both local and server lists are empty, a single no-results row with an
                    // empty tap action is shown.
                    if (merged.isEmpty()) suggestionAdapter.submit(listOf(Suggestion(
                        R.drawable.ic_search,
                        getString(R.string.rd_no_results),
                        ""
                    ) {}))
                } catch (_: Exception) { /* دون اتصال: تبقى الاقتراحات المحلية. */ }
            }
        }
    }

    /** تطابق بعد تطبيع النصّين. */
    private fun matches(text: String, q: String): Boolean =
        Places.normalize(text).contains(Places.normalize(q))

    private fun showKeyboard(view: android.view.View) {
        // Posting to the view's queue makes the keyboard request run after the current work, not
        // during it.
        view.post {
            getSystemService(android.view.inputmethod.InputMethodManager::class.java)
                ?.showSoftInput(view, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun hideKeyboard() {
        // Does nothing when no view has focus.
        currentFocus?.let {
            (getSystemService(android.view.inputmethod.InputMethodManager::class.java))
                ?.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }
}
