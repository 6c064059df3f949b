/*
 * Posts a favorite place to the server, toasts the outcome and reloads the favorites list either
 * way; a thrown exception only shows a network-error toast.
 */
package sy.taxi.app.ui

import org.osmdroid.util.GeoPoint

import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.util.Ui

internal suspend fun RiderActivity.addFavoriteRequest(label: String, p: GeoPoint, addr: String, icon: String) {
    try {
        val r = ApiClient.api.addFavorite(
            mapOf("label" to label, "lat" to p.latitude, "lng" to p.longitude,
                "address" to addr, "icon" to icon)
        )
        val body = r.body()
        // The body's error text wins over the reported error, which falls back to a generic
        // message.
        val msg = if (body != null && body.success) getString(R.string.rd_saved)
        else body?.error ?: ApiClient.reportedError(r, getString(R.string.error_generic))
        Ui.toast(this, msg)
        loadFavorites()
    } catch (e: Exception) {
        Ui.toast(this, getString(R.string.error_network))
    }
}
