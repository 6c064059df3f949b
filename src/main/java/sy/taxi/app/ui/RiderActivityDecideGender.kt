/*
 * Sends the rider's gender decision for a ride, shows any message the server returns, then
 * refreshes at once through pollNow; any exception only shows a network error toast.
 */
package sy.taxi.app.ui

import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Ride
import sy.taxi.app.util.Ui

internal suspend fun RiderActivity.decideGender(ride: Ride, decision: String) {
    try {
        val resp = ApiClient.api.genderDecision(ride.id, mapOf("decision" to decision))
        resp.body()?.message?.let { Ui.toast(this, it) }
        pollNow()
    } catch (_: Exception) {
        Ui.toast(this, getString(R.string.error_network))
    }
}
