/*
 * Posts a price offer for a ride, adding the message only when it is not blank. On a successful
 * reply it toasts whether the offer was sent or an earlier one updated, then polls at once.
 * Otherwise failed reports the error, and an exception shows a connection toast.
 */
package sy.taxi.app.ui

import android.util.Log
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Ride
import sy.taxi.app.util.Ui

internal suspend fun DriverActivity.sendOffer(price: Double, message: String, ride: Ride) {
    try {
        val body = mutableMapOf<String, Any>("price" to price)
        if (message.isNotBlank()) body["message"] = message
        val response = ApiClient.api.makeOffer(ride.id, body)
        val result = response.body()
        if (response.isSuccessful && result != null && result.success) {
            Ui.toast(this, getString(if (result.updated) R.string.drv_offer_updated else R.string.drv_offer_sent))
            pollNow()
        } else {
            failed(response, result?.error, R.string.drv_err_offer)
        }
    } catch (e: Exception) {
        Log.w("TaxiDriver", "request failed", e); Ui.toast(this, getString(R.string.drv_err_connection))
    }
}
