package sy.taxi.app.ui

import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Favorite
import sy.taxi.app.util.Ui

/** Saves the home place: updates the existing favorite if there is one, otherwise adds a new one; then toasts the result and reloads favorites. */
suspend fun RiderActivity.saveHomeRequest(existing: Favorite?, body: Map<String, Any>) {
        try {
            // An existing favorite is updated in place so saving home twice never creates a
            // duplicate.
            val resp = if (existing != null) rideApi.updateFavorite(existing.id, body)
            else ApiClient.api.addFavorite(body)
            val j = resp.body()
            Ui.toast(this,
                if (resp.isSuccessful && j?.success == true) getString(R.string.r48_home_saved)
                else j?.error ?: ApiClient.reportedError(resp, getString(R.string.error_generic))
            )
            // Reloads even after a failed save so the list reflects the server's state.
            loadFavorites()
        } catch (_: Exception) {
            Ui.toast(this, getString(R.string.error_network))
        }
    }
