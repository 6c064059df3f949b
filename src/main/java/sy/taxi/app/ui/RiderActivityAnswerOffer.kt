/*
 * Sends the rider's answer to a driver offer; on success it shows the server message, adopts any
 * returned ride as the active one and triggers an immediate poll.
 */
package sy.taxi.app.ui

import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Offer
import sy.taxi.app.data.Ride
import sy.taxi.app.util.Ui

/** Envoie la réponse du passager à une offre du chauffeur. */
internal suspend fun RiderActivity.answerOfferRequest(ride: Ride, offer: Offer, action: String) {
    try {
        val resp = ApiClient.api.answerOffer(ride.id, offer.id, mapOf("action" to action))
        val body = resp.body()
        if (body != null && body.success) {
            Ui.toast(this, body.message ?: getString(R.string.ok))
            // Keeps the current active ride when the response carries none.
            body.ride?.let { activeRide = it }
            pollNow()
        } else {
            Ui.toast(this, body?.error
                ?: ApiClient.reportedError(resp, getString(R.string.error_generic)))
        }
    } catch (e: Exception) {
        Ui.toast(this, getString(R.string.error_network))
    }
}
