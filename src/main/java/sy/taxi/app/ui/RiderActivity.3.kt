/*
 * Drives a rider screen where a pickup and a destination are chosen from GPS, pasted or typed
 * coordinates and links, saved places or the search panel. Every route into a point ends in
 * setPoint, which stores it, marks it on the map, fills or looks up its address, then refreshes
 * fields, nearby data (pickup only), map framing, estimate and submit state in that order.
 * Location fixes, reverse geocoding and link resolution run as coroutines on lifecycleScope and
 * call back into setPoint or renderFields when they finish. The search fields and tool buttons
 * share searchKind to know which point they act on, and activeRide blocks logout and location
 * updates.
 */
package sy.taxi.app.ui

import android.content.ClipboardManager
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.launch
import org.osmdroid.util.GeoPoint
import sy.taxi.app.R
import sy.taxi.app.data.Favorite
import sy.taxi.app.data.Ride
import sy.taxi.app.databinding.ActivityRiderBinding
import sy.taxi.app.util.Geo
import sy.taxi.app.util.Lang
import sy.taxi.app.util.Loc
import sy.taxi.app.util.Logout
import sy.taxi.app.util.Ui

/**
 * Rider screen: set pickup and destination, see an estimated price and nearby taxis.
 */
class RiderActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRiderBinding
    private lateinit var mapHelper: MapHelper

    /**
     * Both points start null; frame and sharePoint handle either one still missing.
     */
    private var pickup: GeoPoint? = null
    private var destination: GeoPoint? = null
    private var activeRide: Ride? = null
    private var locating = false
    private var pickupSource = ""          // "gps" / "favorite" / "share" ...: why pickup was set
    // Id of the saved place the pickup came from; reset to 0 when pickup is set any other way.
    private var pickupFavoriteId = 0

    // Saved places; the one with the house icon is home.
    internal var favorites: List<Favorite> = emptyList()

    // Which field the search panel is editing, and the addresses of both points.
    internal var searchKind = "pickup"
    internal var pickupAddress = ""
    internal var destAddress = ""
    private val suggestionAdapter = SuggestionAdapter()

    /**
     * Codes and names are read from the same map, so the dialog index maps straight back to
     * codes[which]; if the current code is absent, indexOf gives -1 and no item starts checked.
     */
    private fun chooseLanguage() {
        val codes = Lang.NAMES.keys.toList()
        val names = Lang.NAMES.values.toTypedArray()
        AlertDialog.Builder(this).setTitle(R.string.language)
            .setSingleChoiceItems(names, codes.indexOf(Lang.current())) { dialog, which ->
                dialog.dismiss()
                Lang.set(codes[which])
            }.show()
    }

    private fun confirmLogout() {
        // Any non-null ride blocks logout, even one whose isActive is false.
        if (activeRide != null) {
            Ui.toast(this, getString(R.string.rd_active_first))
            return
        }
        AlertDialog.Builder(this).setTitle(R.string.logout)
            .setMessage(R.string.logout_confirm).setNegativeButton(R.string.back, null)
            .setPositiveButton(R.string.logout) { _, _ ->
                Logout.signOut()
                // The flags clear the task, so Back cannot return here after signing out.
                startActivity(
                    Intent(this, LoginActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
                finish()
            }.show()
    }

    /**
     * Only "pickup" sets the pickup; any other kind, such as "dest", sets the destination.
     */
    fun setPoint(kind: String, p: GeoPoint, source: String, address: String = "") {
        if (kind == "pickup") {
            pickup = p
            pickupSource = source
        } else {
            destination = p
        }
        // A favorite source keeps pickupFavoriteId as the caller set it; every other pickup source
        // resets it to 0.
        if (kind == "pickup" && source != "favorite") {
            pickupFavoriteId = 0
        }
        mapHelper.setPoint(kind, p, false)
        // A blank address clears the old one and starts an async lookup, so fields first render
        // empty and fill in when reverseGeocode returns.
        if (address.isNotBlank()) {
            if (kind == "pickup") pickupAddress = address else destAddress = address
        } else {
            if (kind == "pickup") pickupAddress = "" else destAddress = ""
            reverseGeocode(kind, p)
        }
        renderFields()
        // Only pickup changes reload nearby data; the estimate and submit state follow every
        // change.
        if (kind == "pickup") {
            loadNearby()
        }
        frame()
        loadEstimate()
        updateSubmit()
    }

    /**
     * Both points set fits the map to all; one set focuses on it; none leaves the map as it is.
     */
    fun frame() {
        // Local copies let the mutable properties smart-cast to non-null.
        val pickup = pickup
        val destination = destination
        if (pickup != null && destination != null) {
            mapHelper.fitAll()
        } else if (pickup != null) {
            mapHelper.focus(pickup)
        } else if (destination != null) {
            mapHelper.focus(destination)
        }
    }

    private fun reverseGeocode(kind: String, p: GeoPoint) {
        lifecycleScope.launch {
            val address = Geo.reverse(p)
            // A failed or blank lookup keeps the empty address set by setPoint.
            if (address.isNullOrBlank()) return@launch
            if (kind == "pickup") pickupAddress = address else destAddress = address
            renderFields()
        }
    }

    /**
     * Silent mode shows no toast for missing permission and lets a fresh fix refine an earlier
     * one.
     */
    private fun useMyLocation(kind: String, silent: Boolean = false) {
        if (activeRide?.isActive == true) return
        // A cached fix fills an empty pickup at once while the fresh fix is on its way.
        val quick = Loc.lastKnown(this)
        // The cached fix is used only in silent mode while no pickup exists.
        if (quick != null && silent && pickup == null) {
            setPoint(kind, quick, "gps")
        }
        if (!Loc.hasPermission(this)) {
            if (!silent) Ui.toast(this, getString(R.string.rd_no_location))
            return
        }
        // locating drops repeat requests until Loc.current returns.
        if (locating) return
        locating = true
        lifecycleScope.launch {
            val point = Loc.current(this@RiderActivity)
            locating = false
            if (point == null) {
                // A failed fix warns unless the call was silent and a pickup already exists.
                if (!silent || pickup == null) {
                    Ui.toast(this@RiderActivity, getString(R.string.rd_no_location))
                }
                return@launch
            }
            // Silent, no cached fix, but a pickup was set meanwhile by other means: that choice is
            // kept.
            if (silent && pickup != null && quick == null) return@launch
            // Example: a silent start sets pickup from a cached fix with source "gps"; the fresh
            // fix replaces it, but if the rider picked a favorite before it arrived, source is
            // "favorite" and nothing changes.
            if (silent && quick != null && pickup != null && kind == "pickup") {
                // Only refine a pickup that still comes from GPS.
                if (pickupSource == "gps") setPoint(kind, point, "gps")
                return@launch
            }
            setPoint(kind, point, "gps")
        }
    }

    /**
     * Coordinates parsed offline need no network; only text containing "http" goes to Geo.resolve,
     * so "hello" fails at once.
     */
    private fun resolveText(text: String, kind: String) {
        val point = Geo.parse(text)
        if (point != null) {
            setPoint(kind, point, "share")
            Ui.toast(this, getString(R.string.rd_link_ok))
            return
        }
        if (!text.contains("http", ignoreCase = true)) {
            Ui.toast(this, getString(R.string.rd_link_fail))
            return
        }
        // setLoading brackets the network call and is cleared before either outcome.
        setLoading(true)
        lifecycleScope.launch {
            val resolved = Geo.resolve(text)
            setLoading(false)
            if (resolved != null) {
                setPoint(kind, resolved, "share")
                Ui.toast(this@RiderActivity, getString(R.string.rd_link_ok))
            } else {
                Ui.toast(this@RiderActivity, getString(R.string.rd_link_fail))
            }
        }
    }

    private fun setupSearch() {
        binding.suggestionList.layoutManager = LinearLayoutManager(this)
        binding.suggestionList.adapter = suggestionAdapter
        binding.searchBack.setOnClickListener { closeSearch() }
        binding.clearPickup.setOnClickListener {
            binding.searchPickup.setText("")
            binding.searchPickup.requestFocus()
        }
        binding.clearDest.setOnClickListener {
            binding.searchDest.setText("")
            binding.searchDest.requestFocus()
        }
        // Both fields get the same listeners, each tagged with the kind it edits.
        for ((field, kind) in listOf(binding.searchPickup to "pickup", binding.searchDest to "dest")) {
            field.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    searchKind = kind
                    suggest(field.text.toString())
                }
            }
            field.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Suggestions follow typing only in the focused field; the clear buttons set
                    // text first, then focus triggers suggest.
                    if (field.hasFocus()) suggest(s?.toString().orEmpty())
                }
            })
            // Search is consumed even when the text is neither coordinates nor a link, so nothing
            // else handles it.
            field.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val typed = field.text.toString().trim()
                    // Coordinates or a link resolve straight to a point.
                    if (Geo.parse(typed) != null || typed.contains("http", ignoreCase = true)) {
                        closeSearch()
                        resolveText(typed, kind)
                    }
                    true
                } else {
                    false
                }
            }
        }
        binding.toolGps.setOnClickListener {
            // searchKind is read when the button is clicked, not when the listener is set.
            pick(searchKind) { useMyLocation(searchKind) }
        }
        binding.toolPaste.setOnClickListener {
            // Any null step, such as an empty clipboard, ends in the failure toast below.
            val pasted = getSystemService(ClipboardManager::class.java)
                ?.primaryClip
                ?.getItemAt(0)
                ?.coerceToText(this)
                ?.toString()
                ?.trim()
            if (!pasted.isNullOrBlank()) {
                // The kind is read before closeSearch runs, so resolveText targets the field that
                // was being edited.
                val kind = searchKind
                closeSearch()
                resolveText(pasted, kind)
                return@setOnClickListener
            }
            Ui.toast(this, getString(R.string.rd_link_fail))
        }
        binding.toolSave.setOnClickListener { saveFavorite(searchKind) }
        binding.toolShare.setOnClickListener { sharePoint(searchKind) }
        binding.toolFromHome.setOnClickListener { useHome("pickup") }
        binding.toolToHome.setOnClickListener { useHome("dest") }
    }

    private fun sharePoint(kind: String) {
        val point = if (kind == "pickup") pickup else destination
        if (point == null) {
            Ui.toast(this, getString(R.string.rd_set_point_first))
            return
        }
        // The label and address follow the same kind as the point, so the shared text describes
        // one place.
        val address = if (kind == "pickup") pickupAddress else destAddress
        val label = getString(if (kind == "pickup") R.string.rd_pickup_point else R.string.rd_destination)
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.r48_share_title))
        intent.putExtra(Intent.EXTRA_TEXT, Geo.shareText(label, point, address))
        // Starting the chooser can throw, for example when no app accepts the intent; that becomes
        // a generic toast.
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.r48_share_title)))
        } catch (e: Exception) {
            Ui.toast(this, getString(R.string.error_generic))
        }
    }

    /**
     * Home is the first saved place with the house icon; null when there is none.
     */
    private fun homeFavorite(): Favorite? = favorites.firstOrNull { it.icon == "🏠" }
}
