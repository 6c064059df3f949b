/*
 * Fetches a fare estimate, trying the route endpoint first and filling whatever it lacked from the
 * classic estimate endpoint. Results are applied only if pickup, destination and service still
 * match the request. Fare, minimum and maximum come from the selected service option (seat prices
 * in seatFareMode) before the estimate's own values, and then the route line and fare views are
 * refreshed.
 */
package sy.taxi.app.ui

import android.view.View
import org.osmdroid.util.GeoPoint
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.FareEstimate
import sy.taxi.app.data.RouteResponse
import sy.taxi.app.data.ServiceOption
import sy.taxi.app.util.Ui

internal suspend fun RiderActivity.loadEstimate(from: GeoPoint, to: GeoPoint, wanted: String) {
    var svcList: List<ServiceOption> = emptyList()
    var newFare: FareEstimate? = null
    var route: RouteResponse? = null
    try {
        route = ApiClient.api.route(from.latitude, from.longitude, to.latitude, to.longitude, wanted)
            .body()
        if (route?.success == true) {
            svcList = route.services
            newFare = route.fare
        }
    } catch (_: Exception) {
        // route لم يُجب → لا نمنع التقدير: نرجع لمسار التقدير الكلاسيكي ⤵
    }
    // لا خدمات أو لا تسعيرة → نطلب التقدير الكلاسيكي.
    if (svcList.isEmpty() || newFare == null) {
        // The fallback fills only the missing piece, so services from the route response are kept
        // even when only the fare comes from here.
        val classic = try {
            ApiClient.api.estimate(from.latitude, from.longitude, to.latitude, to.longitude, wanted, seatsNeeded)
                .body()
        } catch (_: Exception) {
            null
        }
        if (classic?.success == true) {
            if (svcList.isEmpty()) svcList = classic.services
            if (newFare == null) newFare = classic
        }
    }
    val f = newFare
    if (f == null) {
        Ui.toast(this, getString(R.string.rd_estimate_failed))
        return
    }
    // Drops the result if pickup, destination or service changed while the requests were running.
    if (pickup != from || destination != to || service != wanted) {
        return
    }
    if (f.currency.isNotBlank()) currency = f.currency
    if (svcList.isNotEmpty()) services = mergePrices(svcList)
    val sel = services.firstOrNull { it.key == service }
    // رحلة بين المدن دون حجز السيارة كاملة → تسعير بالمقعد.
    val seatFareMode = sel?.intercity == true && !wholeCar
    // الفئة المختارة تحمل تسعيرتها — نأخذ السعر منها أولاً.
    estimateFare = when {
        // A selected value of zero or less counts as absent; for example, in seat mode a seatFare
        // of 0.0 falls through to sel.fare if that is positive.
        seatFareMode && (sel?.seatFare ?: 0.0) > 0.0 -> sel!!.seatFare
        (sel?.fare ?: 0.0) > 0.0 -> sel!!.fare
        else -> f.fare
    }
    // الحد الأدنى والأعلى: سعر المقعد أولاً ثم الفئة ثم التقدير.
    minPrice = when {
        seatFareMode && (sel?.seatMinPrice ?: 0.0) > 0.0 -> sel!!.seatMinPrice
        !seatFareMode && (sel?.minPrice ?: 0.0) > 0.0 -> sel!!.minPrice
        f.minPrice > 0.0 -> f.minPrice
        else -> f.minimumFare
    }
    // With no positive maximum anywhere, the ceiling is three times the estimate, so 12.0 gives
    // 36.0.
    maxPrice = when {
        seatFareMode && (sel?.seatMaxPrice ?: 0.0) > 0.0 -> sel!!.seatMaxPrice
        !seatFareMode && (sel?.maxPrice ?: 0.0) > 0.0 -> sel!!.maxPrice
        f.maxPrice > 0.0 -> f.maxPrice
        else -> estimateFare * 3
    }
    if (priceAuto || price <= 0.0) price = estimateFare
    // المسافة/الزمن: يفضَّل المسار الفعلي إن توفر ⤵
    distanceKm = if (route?.success == true && route.distanceM > 0) route.distanceM / 1000.0 else f.distanceKm
    // Seconds round down to minutes with a floor of 1, so 45 s gives 1 and 150 s gives 2; without
    // a route it is 0.
    durationMin = if (route?.success == true && route.durationS > 0) maxOf(1, route.durationS / 60) else 0
    if (route?.success == true) mapHelper.setRoute("route", route.polyline)
    binding.fareBox.visibility = View.VISIBLE
    binding.fareMetaRow.visibility = View.VISIBLE
    renderServices()
    renderPrice()
    renderSeats()
    // Posted so frame runs on a later pass of the UI thread, after the visibility changes above.
    binding.sheet.post { frame() }
}
