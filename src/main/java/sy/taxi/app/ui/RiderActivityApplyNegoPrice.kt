/*
 * Submits the rider's negotiated price for a ride, re-enables the apply button once the call ends,
 * and on success clears the unsaved-change flag and polls at once.
 */
package sy.taxi.app.ui

import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Ride
import sy.taxi.app.util.Ui

/** Valide le tarif négocié par le passager. */
internal suspend fun RiderActivity.applyNegoPriceRequest(ride: Ride) {
    try {
        val resp = ApiClient.api.setPrice(ride.id, mapOf("price" to negoPrice))
        val body = resp.body()
        // Re-enabled here and in the catch below, so a failed request does not leave the button
        // disabled.
        binding.negoApply.isEnabled = true
        if (body != null && body.success) {
            negoDirty = false
            Ui.toast(this, getString(R.string.rd_price_updated))
            pollNow()
        } else {
            Ui.toast(this, body?.error ?: ApiClient.reportedError(resp, getString(R.string.rd_price_failed)))
        }
    } catch (e: Exception) {
        binding.negoApply.isEnabled = true
        Ui.toast(this, getString(R.string.error_network))
    }
}
