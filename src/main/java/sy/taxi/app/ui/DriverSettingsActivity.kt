/*
 * Shows a driver's dispatch-visibility report and lets them edit two settings: a service radius on
 * a slider and a location chosen on a map or from GPS. Each setting is saved with its own button.
 * On start and on pull-to-refresh, the visibility report and the driver profile are fetched in
 * separate coroutines. Both save buttons share one busy flag, so only one save request runs at a
 * time. Each successful save fetches the visibility report again. The picked field carries the pin
 * between map taps, GPS, the profile load and the location save.
 */
package sy.taxi.app.ui

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.osmdroid.util.GeoPoint
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.api.DriverApi
import sy.taxi.app.data.model.DriverVisibilityResponse
import sy.taxi.app.databinding.ActivityDriverSettingsBinding
import sy.taxi.app.util.Edge
import sy.taxi.app.util.Geo
import sy.taxi.app.util.Loc
import sy.taxi.app.util.Ui
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Driver settings screen.
 *
 *   • Service-radius slider plus an automatic dispatch-visibility report under it,
 *     as one screen: after a save, we re-run the visibility check so the driver sees
 *     the consequence immediately.
 *   • Map-based location with an OSM map: tap to pick, or snap to the
 *     current GPS fix.
 */
class DriverSettingsActivity : AppCompatActivity() {

    /**
     * Inflated in onCreate before any listener or coroutine touches it.
     */
    private lateinit var binding: ActivityDriverSettingsBinding
    private lateinit var mapHelper: MapHelper
    /**
     * Shared guard for both save buttons. It is set before the request launches and cleared in
     * finally, so a second tap on either button during a save returns at once.
     */
    private var busy = false

    /**
     * Stays null until a map tap, a GPS fix or a valid saved location arrives. loadDriver checks
     * it so that a slow profile response never replaces a pin the driver has already placed.
     */
    private var picked: GeoPoint? = null   // chosen location, sent on Save.

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDriverSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Edge.apply(this)

        binding.settingsBack.setOnClickListener { finish() }
        // Pull to refresh: reloads both the visibility report and the radius/location.
        binding.settingsSwipe.setColorSchemeResources(R.color.amber)
        // The spinner is turned off only in loadVisibility's finally block, so refreshing ends
        // when the visibility request finishes, whatever state the profile request is in.
        binding.settingsSwipe.setOnRefreshListener { loadAll() }

        // Shows the no-limit text until the profile supplies a radius, because any value of 0 or
        // below reads as no limit.
        showRadius(0f)
        // Track the slider locally, save once on the button.
        binding.radiusSlider.addOnChangeListener { _, value, _ -> showRadius(value) }
        // Slider moves only update the label. Nothing reaches the server until this button is
        // pressed.
        binding.saveRadiusButton.setOnClickListener { saveRadius() }

        // ── Map location picker (OSM tiles) ──────────────────────────────────────
        mapHelper = MapHelper(binding.settingsMap)
        setupMapTouch()
        // Single tap moves the pin, the driver saves after.
        mapHelper.setOnTap { p -> pick(p, byUser = true) }
        // No extra bottom inset for the map attribution.
        mapHelper.setAttributionInset(0)
        // Map-style cycler button.
        mapHelper.bindStyleButton(binding.settingsMapStyle)

        binding.useGpsButton.setOnClickListener { useGps() }
        binding.saveLocationButton.setOnClickListener { saveLocation() }

        // Gives the map a starting view at zoom 15 when a last known position exists. A saved
        // profile location later recentres it if no pin is picked yet.
        Loc.lastKnown(this)?.let { mapHelper.setCenter(it, 15.0) }

        loadAll()
    }

    /** Lets the map keep its own touch gestures. */
    private fun setupMapTouch() = mapHelper.claimTouches()

    /**
     * Each call launches its own coroutine and returns immediately, so the two requests run
     * concurrently and may finish in either order.
     */
    private fun loadAll() {
        loadVisibility()
        loadDriver()
    }

    // ── Visibility (re-fetched after every save) ────────────────────────────────

    private fun loadVisibility() {
        binding.visProgress.isVisible = true
        lifecycleScope.launch {
            try {
                val resp = ApiClient.service(DriverApi::class.java).visibility()
                val body = resp.body()
                // Counts as success only when the HTTP call succeeded and the body's success flag
                // is true. A null body or a false flag shows the body's error, or else
                // ApiClient.reportedError with the load-failure string as fallback.
                if (resp.isSuccessful && body?.success == true) {
                    renderVisibility(body)
                } else {
                    showVisError(body?.error ?: ApiClient.reportedError(resp, getString(R.string.d48_err_load)))
                }
            } catch (e: Exception) {
                // Any thrown exception, such as a network failure, shows the connection message.
                // The finally block still hides both spinners.
                showVisError(getString(R.string.drv_err_connection))
            } finally {
                binding.visProgress.isVisible = false
                binding.settingsSwipe.isRefreshing = false
            }
        }
    }

    private fun showVisError(text: String) {
        // Clears earlier check rows so stale results never sit under an error banner.
        binding.visList.removeAllViews()
        binding.visStatus.text = text
        binding.visStatus.setTextColor(ContextCompat.getColor(this, R.color.danger))
        binding.visStatus.backgroundTintList =
            ContextCompat.getColorStateList(this, R.color.danger_wash)
        binding.visStatus.isVisible = true
    }

    /** Renders the server's per-criterion checks. */
    private fun renderVisibility(v: DriverVisibilityResponse) {
        val ready = v.ready
        binding.visStatus.text =
            getString(if (ready) R.string.d48_vis_ok else R.string.d48_vis_bad)
        binding.visStatus.setTextColor(
            ContextCompat.getColor(this, if (ready) R.color.ok else R.color.danger)
        )
        binding.visStatus.backgroundTintList = ContextCompat.getColorStateList(
            this, if (ready) R.color.ok_wash else R.color.danger_wash
        )
        binding.visStatus.isVisible = true

        binding.visList.removeAllViews()
        // Converts dp to pixels. At density 2.0, pad is 16 px, icon is 44 px and the icon's end
        // margin (pad + pad / 2) is 24 px.
        val pad = (8 * resources.displayMetrics.density).toInt()
        val icon = (22 * resources.displayMetrics.density).toInt()

        // An empty items list leaves only the overall status line.
        for (item in v.items) {
            // One row per check: status icon, label and optional note.
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.TOP
                setPadding(0, pad, 0, pad)
                addView(ImageView(this@DriverSettingsActivity).apply {
                    setImageResource(if (item.ok) R.drawable.ic_check else R.drawable.ic_close)
                    imageTintList = ContextCompat.getColorStateList(
                        this@DriverSettingsActivity,
                        if (item.ok) R.color.ok else R.color.danger
                    )
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                }, LinearLayout.LayoutParams(icon, icon).apply { marginEnd = pad + pad / 2 })

                addView(LinearLayout(this@DriverSettingsActivity).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(TextView(this@DriverSettingsActivity).apply {
                        // A null or blank label falls back to the item's key, so every row has a
                        // title.
                        text = item.label?.ifBlank { null } ?: item.key
                        textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                        setTextColor(ContextCompat.getColor(this@DriverSettingsActivity, R.color.ink))
                        textSize = 14f
                        setTypeface(typeface, Typeface.BOLD)
                    })
                    val note = item.note
                    // The second line is added only for a non-blank note, so rows without notes
                    // stay one line tall.
                    if (!note.isNullOrBlank()) addView(TextView(this@DriverSettingsActivity).apply {
                        text = note
                        textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                        setTextColor(ContextCompat.getColor(this@DriverSettingsActivity, R.color.ink_soft))
                        textSize = 12f
                    })
                }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            }
            binding.visList.addView(row)
        }
    }

    // ── Profile load: radius + saved location ───────────────────────────────────

    private fun loadDriver() {
        lifecycleScope.launch {
            // Uses the profile's driver only when HTTP and the success flag both pass. Otherwise,
            // or if that driver is null, it tries me(). If both give null, the coroutine returns
            // silently. Only an exception shows a toast.
            val driver = try {
                // Fetch the profile and fall back to me() when it fails.
                val resp = ApiClient.service(DriverApi::class.java).profile()
                (resp.body()?.takeIf { resp.isSuccessful && it.success })?.driver
                    ?: ApiClient.api.me().body()?.driver
            } catch (e: Exception) {
                Ui.toast(this@DriverSettingsActivity, getString(R.string.drv_err_connection))
                null
            } ?: return@launch
            // Failures while applying the profile are ignored.
            try {
                // Passes through setRadius so that server values are clamped and snapped before
                // they reach the slider.
                setRadius(driver.serviceRadius.toFloat())
                // Show the saved pin only if nothing is picked yet and the coordinates are valid.
                if (picked == null && Geo.valid(driver.lat, driver.lng)) {
                    val saved = GeoPoint(driver.lat, driver.lng)
                    pick(saved, byUser = false)
                    mapHelper.setCenter(saved, 15.0)
                }
            } catch (e: Exception) {
            }
        }
    }

    // ── Radius ──────────────────────────────────────────────────────────────────

    private fun setRadius(km: Float) {
        // Clamps to 0..MAX_RADIUS and then rounds to the nearest half kilometre. For example, 3.26
        // doubles to 6.52, rounds to 7 and gives 3.5, while 12 clamps to 10 and -1 becomes 0.
        val snapped = (km.coerceIn(0f, MAX_RADIUS) * 2).roundToInt() / 2f
        binding.radiusSlider.value = snapped
        showRadius(snapped)
    }

    private fun showRadius(km: Float) {
        // Zero or below means no limit, so the label shows that text instead of a distance.
        binding.radiusValue.text = if (km <= 0f) {
            getString(R.string.d48_no_limit)
        } else {
            getString(R.string.d48_radius_km, formatKm(km))
        }
    }

    // Drop the decimal on whole km so it reads "3" not "3.0".
    private fun formatKm(km: Float): String =
        if (km % 1f == 0f) km.toInt().toString() else String.format(Locale.US, "%.1f", km)

    private fun saveRadius() {
        if (busy) return
        busy = true
        binding.saveRadiusButton.isEnabled = false
        // Read before launching, so the value sent is the slider position at the moment of the
        // tap.
        val radius = binding.radiusSlider.value.toDouble()
        lifecycleScope.launch {
            try {
                val resp = ApiClient.service(DriverApi::class.java).radius(mapOf("radius" to radius))
                val body = resp.body()
                if (resp.isSuccessful && body?.success == true) {
                    // Applies the radius the server returned, so the slider reflects what was
                    // stored even if it differs from what was sent.
                    setRadius(body.serviceRadius.toFloat())
                    // Show the server's message, falling back to a plain confirmation
                    // when it sent none.
                    Ui.toast(
                        this@DriverSettingsActivity,
                        body.message?.ifBlank { null } ?: getString(R.string.d48_saved_ok),
                    )
                    // Re-check visibility with the new zone so the driver sees the effect.
                    loadVisibility()
                } else {
                    Ui.toast(this@DriverSettingsActivity,
                        body?.error ?: ApiClient.reportedError(resp, getString(R.string.drv_err_save)))
                }
            } catch (e: Exception) {
                Ui.toast(this@DriverSettingsActivity, getString(R.string.drv_err_connection))
            } finally {
                // Runs on success, on failure and on exceptions, so the button cannot stay
                // disabled after an error.
                busy = false
                binding.saveRadiusButton.isEnabled = true
            }
        }
    }

    // ── Location ────────────────────────────────────────────────────────────────

    /** Places the map pin and shows its coordinates in the readout. */
    private fun pick(p: GeoPoint, byUser: Boolean) {
        // This is the value saveLocation sends. Every path that moves the pin goes through here.
        picked = p
        mapHelper.setLive(p, getString(R.string.drv_me))
        // A manual pick gets the picked label; a loaded location is a status line.
        binding.pickedText.text = if (byUser) {
            getString(R.string.d48_picked_loc) + "\n" + Geo.format(p)
        } else {
            getString(R.string.drv_location, Geo.format(p))
        }
        // Ui.buzz runs only for the driver's own picks, not when the saved location loads.
        if (byUser) Ui.buzz(this, 40L)
    }

    /** Snaps the pin to the current GPS fix. */
    private fun useGps() {
        lifecycleScope.launch {
            val where = Loc.current(this@DriverSettingsActivity)
            // With no fix, the current pin and picked value stay unchanged.
            if (where == null) {
                Ui.toast(this@DriverSettingsActivity, getString(R.string.drv_waiting_gps))
                return@launch
            }
            pick(where, byUser = true)
            // Animates to zoom 16, closer than the zoom 15 used for saved or last known positions.
            mapHelper.animateTo(where, 16.0)
        }
    }

    private fun saveLocation() {
        // A local copy fixes the point to send even if the pin moves while the request is in
        // flight.
        val p = picked
        if (p == null) {
            Ui.toast(this, getString(R.string.d48_pick_first))
            return
        }
        // The no-pin check comes first, so that hint appears even while another save is running.
        if (busy) return
        busy = true
        binding.saveLocationButton.isEnabled = false
        lifecycleScope.launch {
            try {
                val resp = ApiClient.service(DriverApi::class.java).location(
                    mapOf("lat" to p.latitude, "lng" to p.longitude)
                )
                val body = resp.body()
                if (resp.isSuccessful && body?.success == true) {
                    Ui.toast(this@DriverSettingsActivity, getString(R.string.d48_location_saved))
                    // After saving, the readout switches from the picked-pin wording to the same
                    // status line used for a loaded location.
                    binding.pickedText.text = getString(R.string.drv_location, Geo.format(p))
                    // Re-checks visibility with the new location so its effect on dispatch shows
                    // right away.
                    loadVisibility()
                } else {
                    Ui.toast(this@DriverSettingsActivity,
                        body?.error ?: ApiClient.reportedError(resp, getString(R.string.drv_err_save)))
                }
            } catch (e: Exception) {
                Ui.toast(this@DriverSettingsActivity, getString(R.string.drv_err_connection))
            } finally {
                busy = false
                binding.saveLocationButton.isEnabled = true
            }
        }
    }

    companion object {
        /**
         * Upper bound in kilometres for setRadius's clamp.
         */
        private const val MAX_RADIUS = 10f
        /**
         * Builds the explicit Intent that other screens use to open this activity.
         */
        fun intent(ctx: Context) = Intent(ctx, DriverSettingsActivity::class.java)
    }
}
