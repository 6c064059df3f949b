/*
 * Shows a rider's active taxi ride and lets the rider cancel it. renderDriver takes the current
 * Ride and a LiveResponse poll result. It fills the driver card in the bottom sheet, puts the
 * driver marker and approach route on the map through mapHelper, and writes the ETA texts.
 * cancelRide reads activeRide, currency and riderReasons, which are set elsewhere, and shows
 * either a plain confirm or a reason picker. It then hands the request body to sendCancel, which
 * calls the ride API in lifecycleScope and either leaves the live view or shows a toast.
 */
package sy.taxi.app.ui

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import java.util.Locale
import kotlinx.coroutines.launch
import org.osmdroid.util.GeoPoint
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.LiveResponse
import sy.taxi.app.data.Ride
import sy.taxi.app.data.model.CancelReason
import sy.taxi.app.databinding.ActivityRiderBinding
import sy.taxi.app.util.ImageLoader
import sy.taxi.app.util.Ui

class RiderActivity : AppCompatActivity() {

    /**
     * Both lateinit fields must be assigned before renderDriver or cancelRide runs; reading them
     * earlier throws.
     */
    private lateinit var binding: ActivityRiderBinding
    private lateinit var mapHelper: MapHelper

    /**
     * When this is null, cancelRide returns at once and shows nothing.
     */
    private var activeRide: Ride? = null
    /**
     * Passed to Ui.money when formatting the cancel fee.
     */
    private var currency: String = ""
    /**
     * When this is empty, cancelRide falls back to the plain confirm that sends the fixed reason
     * "customer".
     */
    private var riderReasons: List<CancelReason> = emptyList()

    // =========================================================================
    // Active ride / live view
    // =========================================================================

    private fun renderDriver(ride: Ride, live: LiveResponse) {
        val d = ride.driver
        if (d != null) {
            ImageLoader.circle(binding.driverPhoto, d.photoUrl, d.name)
            binding.driverName.text = d.name.ifBlank { getString(R.string.rd_driver) }
            // Locale.US keeps a dot as the decimal separator, so a rating of 4.66 shows as "★ 4.7"
            // in any device locale.
            binding.driverRating.text = "★ ${"%.1f".format(Locale.US, d.rating)}"
            // A driver with no ratings gets no rating line, so the formatted default number is
            // never shown.
            binding.driverRating.visibility = if (d.ratingCount > 0) View.VISIBLE else View.GONE
            binding.driverVerified.visibility = if (d.isApproved) View.VISIBLE else View.GONE
            binding.driverCar.text = d.car
            binding.driverCar.visibility = if (d.car.isNullOrBlank()) View.GONE else View.VISIBLE
            // The plate chip shows only when there's a plate, and what TalkBack
            // says is the same string that's on the chip.
            val plate = d.plate.trim()
            binding.plateText.text = plate
            binding.plateBox.visibility = if (plate.isEmpty()) View.GONE else View.VISIBLE
            binding.plateBox.contentDescription = plate
            // Car photo thumbnail.
            binding.driverCarPhoto.clipToOutline = true
            // clipToOutline makes the thumbnail follow the outline of the view's background shape.
            RidePhoto.bindSingle(binding.driverCarPhoto, d.carPhotoUrl)
        }
        // Only show the button when there's actually a number to dial.
        binding.callDriverButton.visibility =
            if (d != null && !d.phone.isNullOrBlank()) View.VISIBLE else View.GONE

        val dl = live.driverLocation
        val app = live.approach

        // The driver's trimmed name (null when blank), used to personalise the ETA label.
        val driverName = d?.name?.trim()?.takeIf { it.isNotBlank() }

        if (dl != null) {
            mapHelper.setLive(GeoPoint(dl.lat, dl.lng), d?.name ?: getString(R.string.rd_driver))
            mapHelper.setRoute("approach", app?.polyline)
            // Re-fit on a throttle, not on every update — jumping the map each poll is
            // disorienting and fights the rider who panned.
            val now = System.currentTimeMillis()
            // lastLiveFit starts at 0, so the first live update always refits. With polls at 0, 5
            // and 10 s, the map refits at 0 and 10 s only.
            if (now - lastLiveFit > 8000) {
                lastLiveFit = now
                // post waits until the sheet has been laid out, so its measured height pads the
                // map and the driver stays visible above the sheet.
                binding.sheet.post {
                    mapHelper.setPadBottom(binding.sheet.height)
                    mapHelper.fitAll()
                }
            }

            // An arrived ride always shows 0. A missing approach ETA defaults to 1, so the text
            // reads "1" plus the short minutes unit.
            val mins = if (ride.status == "arrived") 0 else (app?.etaMinutes ?: 1)
            binding.etaMinutes.text = "$mins ${getString(R.string.rd_minutes_short)}"
            binding.etaMinutes.visibility = View.VISIBLE
            binding.etaLabel.text = when {
                ride.status == "arrived" -> getString(R.string.rd_driver_arrived)
                ride.status == "ongoing" -> getString(R.string.rd_to_destination)
                // substringBefore(' ') keeps only the first word, so "Sami Haddad" becomes "Sami".
                // A name with no space is used whole.
                driverName != null -> getString(R.string.r413_driver_coming, driverName.substringBefore(' '))
                else -> getString(R.string.rd_driver_on_way)
            }
            binding.etaSub.text = buildString {
                // distanceM is in metres, so 2500 is passed to Ui.km as 2.5.
                if (app != null) append("${Ui.km(app.distanceM / 1000.0)} • ")
                // toInt drops the fraction, so an age of 12.9 seconds reads as 12.
                append(getString(R.string.rd_updated_ago, dl.ageSeconds.toInt()))
                if (!dl.isOnline) append(" • ⚠ ${getString(R.string.rd_driver_offline)}")
            }
            binding.liveTag.visibility = if (dl.isOnline) View.VISIBLE else View.GONE
        } else {
            // No live position yet — nothing to draw. Say so.
            binding.etaMinutes.text = "–"
            binding.etaMinutes.visibility = View.GONE
            binding.etaLabel.text = getString(R.string.rd_wait_location)
            binding.etaSub.text = ""
            binding.liveTag.visibility = View.GONE
        }

        // This method never writes liveStatus. It only hides or shows it based on whatever text is
        // already there.
        binding.liveStatus.visibility =
            if (binding.liveStatus.text.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    // Last time the map was re-fitted around the live driver position.
    private var lastLiveFit = 0L

    private fun cancelRide() {
        val rideId = activeRide?.id ?: return
        // A missing fee counts as 0.0, and then neither dialog mentions a fee.
        val fee = activeRide?.cancelFeeIfCancelledNow ?: 0.0
        val reasons = riderReasons

        // Fallback when no reasons are available: a plain confirm without a reason.
        if (reasons.isEmpty()) {
            AlertDialog.Builder(this)
                .setTitle(R.string.rd_cancel_order)
                .setMessage(
                    if (fee > 0) getString(R.string.rd_cancel_fee, Ui.money(fee, currency))
                    else getString(R.string.rd_cancel_q)
                )
                .setPositiveButton(R.string.rd_cancel_order) { _, _ ->
                    sendCancel(rideId, mapOf("reason" to "customer"))
                }
                .setNegativeButton(R.string.back, null)
                .show()
            return
        }

        // The picker path sends "reason_key" with the selected key, while the fallback path sends
        // "reason".
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_r48_cancel, null)
        val feeLine = view.findViewById<TextView>(R.id.cancelFee)
        val group = view.findViewById<RadioGroup>(R.id.reasonGroup)

        // Show the fee that would apply if the ride were cancelled right now.
        if (fee > 0) {
            feeLine.text = getString(R.string.rd_cancel_fee, Ui.money(fee, currency))
            feeLine.visibility = View.VISIBLE
        }

        val tint = ColorStateList.valueOf(attrColor(R.attr.tsPrimary))
        reasons.forEach { r ->
            val rb = RadioButton(this).apply {
                // Each generated button gets a unique id. RadioGroup uses these ids to keep a
                // single selection and to report checkedRadioButtonId.
                id = View.generateViewId()
                // A null or blank label falls back to the raw key, so every reason still has
                // visible text.
                text = r.label?.ifBlank { null } ?: r.key
                // The tag holds the key that the confirm handler reads back.
                tag = r.key
                buttonTintList = tint
                textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                // dp(44) gives each row a minimum touch height.
                minHeight = dp(44)
            }
            group.addView(
                rb,
                RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }

        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.rd_cancel_order)
            .setView(view)
            .setPositiveButton(R.string.r48_confirm_cancel, null)
            .setNegativeButton(R.string.back, null)
            .create()

        // Override the positive button AFTER show() so a missing pick keeps the dialog open
        // instead of auto-dismissing on tap (the classic AlertDialog trap).
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                // When nothing is checked, checkedRadioButtonId is -1. No button matches that id,
                // so key is null and the toast is shown instead.
                val key = group.findViewById<RadioButton>(group.checkedRadioButtonId)
                    ?.tag as? String
                if (key.isNullOrBlank()) {
                    Ui.toast(this, getString(R.string.r48_pick_reason))
                    return@setOnClickListener
                }
                // The dialog closes before the request starts. The result is reported later
                // through exitLive or a toast.
                dialog.dismiss()
                sendCancel(rideId, mapOf("reason_key" to key))
            }
        }
        dialog.show()
    }

    /**
     * Posts body to the cancel endpoint for rideId. It runs in lifecycleScope, so the call is tied
     * to this activity's lifecycle.
     */
    private fun sendCancel(rideId: Int, body: Map<String, String>) {
        lifecycleScope.launch {
            try {
                val resp = rideApi.cancel(rideId, body)
                val b = resp.body()
                // Both the HTTP status and the body's success flag must hold. A 2xx reply with
                // success false still counts as a failure.
                if (resp.isSuccessful && b?.success == true) {
                    // The server's message is preferred, and the generic cancelled string is used
                    // only when it is null.
                    exitLive(b.message ?: getString(R.string.rd_cancelled))
                } else {
                    // The server's error, or one derived from the response.
                    Ui.toast(this@RiderActivity,
                        b?.error ?: ApiClient.reportedError(resp, getString(R.string.rd_cancel_failed)))
                }
            } catch (e: Exception) {
                // Any exception thrown by the call ends here and shows the generic network error.
                Ui.toast(this@RiderActivity, getString(R.string.error_network))
            }
        }
    }

}
