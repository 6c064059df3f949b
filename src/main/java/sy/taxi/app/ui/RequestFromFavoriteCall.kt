package sy.taxi.app.ui

import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Favorite

/** Reports to the server that favorite [f] was used; failures are ignored. */
suspend fun RiderActivity.requestFromFavoriteCall(f: Favorite) {
    // The favorite is already applied locally, so a failed report must not interrupt the rider.
    try {
        ApiClient.api.useFavorite(f.id)
    } catch (_: Exception) { }
}
