package sy.taxi.app.ui

import android.util.Log
import org.osmdroid.util.GeoPoint
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.util.Ui

/**
 * Toggle availability, sending the driver's point when one is known. On failure the
 * server's error is shown and the switch is put back to its previous state.
 */
internal suspend fun DriverActivity.setAvailability(available: Boolean, point: GeoPoint?) {
    try {
        val body = mutableMapOf<String, Any>("available" to available)
        if (point != null) {
            body["lat"] = point.latitude
            body["lng"] = point.longitude
        }
        val response = ApiClient.api.setAvailability(body)
        val result = response.body()
        if (response.isSuccessful && result != null && result.success) {
            Ui.toast(this, getString(if (available) R.string.drv_now_available else R.string.drv_now_unavailable))
            pollNow()
        } else {
            failed(response, result?.error, R.string.drv_err_status)
            // The flag is raised around the revert so the switch's listener can tell this change
            // from a user toggle and not send it again.
            suppressSwitch = true
            // Restores the state before the user's toggle, since the server did not accept the new
            // one.
            binding.availabilitySwitch.isChecked = !available
            suppressSwitch = false
        }
    } catch (e: Exception) {
        Log.w("TaxiDriver", "request failed", e); Ui.toast(this, getString(R.string.drv_err_connection))
    }
}
