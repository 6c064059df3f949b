/*
 * Asks the server to withdraw the driver's offer on a ride and toasts the outcome: a confirmation
 * on success, else the server's error, else text from ApiClient.reportedError. It polls afterwards
 * whether or not the withdrawal succeeded.
 */
package sy.taxi.app.ui

import android.util.Log
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Ride
import sy.taxi.app.util.Ui

internal suspend fun DriverActivity.withdrawOffer(ride: Ride) {
    try {
        val response = ApiClient.api.withdrawOffer(ride.id)
        val result = response.body()
        Ui.toast(
            this,
            if (result != null && result.success) getString(R.string.drv_offer_withdrawn)
            else result?.error
                ?: ApiClient.reportedError(response, getString(R.string.drv_err_withdraw))
        )
        pollNow()
    } catch (e: Exception) {
        Log.w("TaxiDriver", "request failed", e); Ui.toast(this, getString(R.string.drv_err_connection))
    }
}
