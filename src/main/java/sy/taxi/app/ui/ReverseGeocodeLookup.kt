package sy.taxi.app.ui

import org.osmdroid.util.GeoPoint
import sy.taxi.app.data.ApiClient

/** Background reverse geocode via Api.reverse. Only stores a non-blank address if the point for [target] is still [p]. No toast; failures are ignored. */
suspend fun RiderActivity.reverseGeocodeLookup(p: GeoPoint, target: String) {
        try {
            val g = ApiClient.api.reverse(p.latitude, p.longitude).body()
            if (g?.success == true && g.address.isNotBlank()) {
                // The lookup is slow; if the user moved the point meanwhile, a late address would
                // label the wrong spot.
                val matches = if (target == "pickup") pickup == p else destination == p
                if (matches) {
                    if (target == "pickup") pickupAddress = g.address
                    else destAddress = g.address
                    // Only redraw when an address was stored.
                    renderFields()
                }
            }
        } catch (_: Exception) { }
    }
