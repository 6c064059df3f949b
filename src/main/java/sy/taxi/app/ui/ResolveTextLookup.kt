package sy.taxi.app.ui

import org.osmdroid.util.GeoPoint
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.util.Ui

/** Resolves shared text to a location via Api.resolve. On success sets the point for [target] with source "share" and shows rd_link_ok; otherwise toasts the error. */
suspend fun RiderActivity.resolveTextLookup(text: String, target: String) {
        try {
            val resp = ApiClient.api.resolve(text)
            // Loading is cleared before inspecting the body so every outcome, including a null
            // body, hides the spinner.
            setLoading(false)
            val g = resp.body()
            if (g?.success == true) {
                setPoint(target, GeoPoint(g.lat, g.lng), "share", g.address)
                Ui.toast(this, getString(R.string.rd_link_ok))
            } else {
                // Prefers the server's own error text, then whatever the response reports, then
                // the generic link failure.
                Ui.toast(this, g?.error ?: ApiClient.reportedError(resp, getString(R.string.rd_link_fail)))
            }
        } catch (_: Exception) {
            setLoading(false)
            Ui.toast(this, getString(R.string.error_network))
        }
    }
