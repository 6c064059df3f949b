/*
 * Builds the ride payload from the activity's current form state and the two points, submits it,
 * and hands the outcome to the live-ride flow or an error toast; loading is cleared on every path
 * once the call ends.
 */
package sy.taxi.app.ui

import org.osmdroid.util.GeoPoint
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.util.Geo
import sy.taxi.app.util.Ui

/** Creates the ride via Api.createRide. On success enters the live view, uploads the pickup voice note and polls; otherwise toasts the error. */
suspend fun RiderActivity.sendRequestCall(pickupPt: GeoPoint, destPt: GeoPoint) {
        try {
            val body = mutableMapOf<String, Any?>(
                "pickup_lat" to pickupPt.latitude, "pickup_lng" to pickupPt.longitude,
                "pickup_address" to (pickupAddress.ifBlank { Geo.format(pickupPt) }),
                "dest_lat" to destPt.latitude, "dest_lng" to destPt.longitude,
                "dest_address" to (destAddress.ifBlank { Geo.format(destPt) }),
                "payment_method" to "cash",
                "customer_price" to price, "preferred_driver" to 0, "service" to service,
                "female_driver_only" to femaleOnly, "auto_accept" to autoAccept,
                "notes" to notes, "depart_at" to departAt,
                "seats_needed" to seatsNeeded, "whole_car" to wholeCar
            )
            // Only a positive id is sent; zero or below omits the key.
            if (pickupFavoriteId > 0) body["pickup_favorite_id"] = pickupFavoriteId
            // A selected voucher with id 0 or below is not attached.
            selectedVoucher?.takeIf { it.id > 0 }?.let { body["voucher_id"] = it.id }
            val resp = ApiClient.api.createRide(body)
            setLoading(false)
            val ride = resp.body()?.ride
            // All three checks must pass; a 200 with success true but no ride still counts as
            // failure.
            if (resp.isSuccessful && resp.body()?.success == true && ride != null) {
                Ui.toast(this, getString(R.string.rd_sent))
                enterLive(ride); uploadPickupVoice(ride.id); pollNow()
            } else {
                // The server's own error text wins over ApiClient.reportedError with
                // rd_send_failed.
                Ui.toast(this, resp.body()?.error
                    ?: ApiClient.reportedError(resp, getString(R.string.rd_send_failed)))
            }
        } catch (_: Exception) {
            setLoading(false); Ui.toast(this, getString(R.string.error_network))
        }
    }
