// Geo of the backend stand-in (the real one asks a map service that can't be had here): place
// search over a small gazetteer of Syrian cities and landmarks, resolving shared map links and
// coordinates, reverse geocoding to the nearest known place, straight-line routes (with a road
// factor) and the fare estimate from the ride store's tariffs.
package sy.taxi.stub

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

object Geo {
    /** Average town speed for ETAs, km/h. */
    private const val SPEED = 30.0

    fun km(aLat: Double, aLng: Double, bLat: Double, bLng: Double): Double {
        val r = 6371.0
        val dLat = Math.toRadians(bLat - aLat); val dLng = Math.toRadians(bLng - aLng)
        val h = sin(dLat / 2) * sin(dLat / 2) + cos(Math.toRadians(aLat)) * cos(Math.toRadians(bLat)) * sin(dLng / 2) * sin(dLng / 2)
        return r * 2 * atan2(sqrt(h), sqrt(1 - h))
    }

    /** Road distance: the straight line times a winding factor. */
    fun roadKm(aLat: Double, aLng: Double, bLat: Double, bLng: Double) = (km(aLat, aLng, bLat, bLng) * 1.3 * 100).roundToInt() / 100.0
    fun seconds(km: Double) = (km / SPEED * 3600).roundToInt()
    fun minutes(km: Double) = Math.ceil(km / SPEED * 60).toInt()

    /** Google encoded polyline, precision 1e5. */
    fun encode(points: List<Pair<Double, Double>>): String {
        val out = StringBuilder()
        var pLat = 0L; var pLng = 0L
        for ((lat, lng) in points) {
            val eLat = (lat * 1e5).roundToLong(); val eLng = (lng * 1e5).roundToLong()
            for (d in listOf(eLat - pLat, eLng - pLng)) {
                var v = if (d < 0) (d shl 1).inv() else d shl 1
                while (v >= 0x20) { out.append(((0x20 or (v and 0x1f).toInt()) + 63).toChar()); v = v shr 5 }
                out.append((v.toInt() + 63).toChar())
            }
            pLat = eLat; pLng = eLng
        }
        return out.toString()
    }

    class Named(val name: String, val address: String, val lat: Double, val lng: Double)

    val places = listOf(
        Named("Damascus", "Damascus, Syria", 33.5138, 36.2765),
        Named("Umayyad Square", "Umayyad Square, Damascus", 33.5130, 36.2766),
        Named("Umayyad Mosque", "Old City, Damascus", 33.5116, 36.3066),
        Named("Damascus University", "Baramkeh, Damascus", 33.5111, 36.2881),
        Named("Al-Hamidiyah Souq", "Old City, Damascus", 33.5110, 36.3030),
        Named("Mezzeh", "Mezzeh, Damascus", 33.5000, 36.2500),
        Named("Abbasiyyin Square", "Abbasiyyin, Damascus", 33.5200, 36.3170),
        Named("Damascus International Airport", "Damascus Airport Road", 33.4115, 36.5156),
        Named("Aleppo", "Aleppo, Syria", 36.2021, 37.1343),
        Named("Aleppo Citadel", "Old City, Aleppo", 36.1993, 37.1626),
        Named("Homs", "Homs, Syria", 34.7324, 36.7137),
        Named("Hama", "Hama, Syria", 35.1318, 36.7578),
        Named("Latakia", "Latakia, Syria", 35.5317, 35.7900),
        Named("Tartus", "Tartus, Syria", 34.8890, 35.8866),
        Named("Daraa", "Daraa, Syria", 32.6189, 36.1021),
        Named("As-Suwayda", "As-Suwayda, Syria", 32.7090, 36.5695),
        Named("Deir ez-Zor", "Deir ez-Zor, Syria", 35.3359, 40.1408),
        Named("Idlib", "Idlib, Syria", 35.9306, 36.6339),
    )

    private fun fold(s: String) = s.lowercase().replace(Regex("[^\\p{L}\\p{N} ]"), "").trim()

    fun search(q: String, near: Pair<Double, Double>?, limit: Int): List<Named> {
        val f = fold(q)
        if (f.isEmpty()) return emptyList()
        return places.filter { fold(it.name).contains(f) || fold(it.address).contains(f) }
            .sortedBy { p -> near?.let { km(it.first, it.second, p.lat, p.lng) } ?: 0.0 }.take(limit)
    }

    fun valid(lat: Double, lng: Double) = lat in -90.0..90.0 && lng in -180.0..180.0 && !(lat == 0.0 && lng == 0.0)

    private val NUM = "(-?\\d{1,3}(?:\\.\\d+)?)"
    private val patterns = listOf(
        Regex("@$NUM,$NUM"), Regex("[?&](?:q|ll|query|destination|daddr|center)=(?:loc:)?$NUM(?:,|%2C)\\s*$NUM"),
        Regex("geo:$NUM,$NUM"), Regex("mlat=$NUM&mlon=$NUM"), Regex("^\\s*$NUM\\s*[, ]\\s*$NUM\\s*$"),
        Regex("$NUM\\s*,\\s*$NUM"),
    )

    /** Coordinates in a shared text or map link, or null. */
    fun parse(text: String): Pair<Double, Double>? {
        for (p in patterns) {
            val m = p.find(text) ?: continue
            val lat = m.groupValues[1].toDouble(); val lng = m.groupValues[2].toDouble()
            if (valid(lat, lng)) return lat to lng
        }
        return null
    }

    /** The address of a point: the nearest known place when close, else the coordinates. */
    fun reverse(lat: Double, lng: Double): String {
        val best = places.minByOrNull { km(lat, lng, it.lat, it.lng) }!!
        val d = km(lat, lng, best.lat, best.lng)
        return when {
            d < 0.3 -> best.name + ", " + best.address.substringAfterLast(", ")
            d < 15 -> "Near ${best.name}, ${best.address.substringAfterLast(", ")}"
            else -> "%.5f, %.5f".format(java.util.Locale.US, lat, lng)
        }
    }
}

fun geoRoutes(s: StubServer) {
    val st = s.rides

    s.get("geo/search") { c ->
        val q = c.str("q").orEmpty()
        val near = c.num("near_lat")?.let { lat -> c.num("near_lng")?.let { lat to it } }
        ok("results" to Geo.search(q, near, c.int("limit") ?: 6).map {
            mapOf("name" to it.name, "address" to it.address, "lat" to it.lat, "lng" to it.lng)
        })
    }

    s.get("geo/resolve") { c ->
        val text = c.str("text").orEmpty()
        val pt = Geo.parse(text) ?: Geo.search(text.trim(), null, 1).firstOrNull()?.let { it.lat to it.lng }
            ?: throw Fail(404, "not_found", "No place found in this text")
        ok("lat" to pt.first, "lng" to pt.second, "address" to Geo.reverse(pt.first, pt.second))
    }

    s.get("geo/reverse") { c ->
        val lat = c.num("lat"); val lng = c.num("lng")
        if (lat == null || lng == null || !Geo.valid(lat, lng)) throw Fail(400, "invalid_point", "Invalid coordinates")
        ok("lat" to lat, "lng" to lng, "address" to Geo.reverse(lat, lng))
    }

    fun point(c: Call, a: String, b: String): Pair<Double, Double> {
        val lat = c.num(a); val lng = c.num(b)
        if (lat == null || lng == null || !Geo.valid(lat, lng)) throw Fail(400, "invalid_point", "Invalid coordinates")
        return lat to lng
    }

    fun estimate(from: Pair<Double, Double>, to: Pair<Double, Double>, service: String?, seats: Int): Map<String, Any?> {
        val km = Geo.roadKm(from.first, from.second, to.first, to.second)
        val t = st.tariff(service)
        val (fare, min, max) = st.quote(t, km)
        return ok("distanceKm" to km, "baseFare" to t.base, "perKm" to t.perKm, "minimumFare" to t.minimum,
            "fare" to fare, "minPrice" to min, "maxPrice" to max, "currency" to s.config.currency,
            "commission" to (fare * s.config.commissionPercent / 100), "driverShare" to fare * (1 - s.config.commissionPercent / 100),
            "service" to t.key, "serviceLabel" to t.label, "seatsBasis" to t.seats, "seatsNeeded" to seats,
            "seatFare" to (if (t.intercity) st.round(fare / t.seats) else 0.0), "services" to st.servicesJson(km))
    }

    s.get("geo/route") { c ->
        val from = point(c, "from_lat", "from_lng"); val to = point(c, "to_lat", "to_lng")
        val km = Geo.roadKm(from.first, from.second, to.first, to.second)
        ok("polyline" to Geo.encode(listOf(from, to)), "distanceM" to (km * 1000).toInt(), "durationS" to Geo.seconds(km),
            "source" to "line", "services" to st.servicesJson(km), "fare" to estimate(from, to, c.str("service"), 1))
    }

    s.get("rides/estimate") { c ->
        estimate(point(c, "pickup_lat", "pickup_lng"), point(c, "dest_lat", "dest_lng"), c.str("service"), c.int("seats_needed") ?: 1)
    }
}
