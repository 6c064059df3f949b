/*
 * Sends the given map point to the server as a location update under lat and lng.
 */
package sy.taxi.app.ui

import org.osmdroid.util.GeoPoint
import sy.taxi.app.data.ApiClient

internal suspend fun DriverActivity.pushLocation(point: GeoPoint) {
    try {
        ApiClient.api.updateLocation(mapOf("lat" to point.latitude, "lng" to point.longitude))
    } catch (e: Exception) {
        // Failures are ignored.
    }
}
