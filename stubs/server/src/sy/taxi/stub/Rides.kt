// Rides of the backend stand-in (the real dispatch service is remote): an in-memory store of rides
// with their offers, numbered events and chat, the drivers' availability and location, and the
// rider's endpoints. Rules: a ride starts `pending`; offers come only from drivers who send them;
// accepting one makes the ride `accepted` with that driver and price and closes the others; the
// driver moves it accepted → arrived → ongoing → completed; a pending ride nobody takes expires.
// The driver area calls the store's Kotlin API (s.rides) for its own endpoints.
package sy.taxi.stub

import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.roundToInt

class Spot(val lat: Double, val lng: Double, val address: String) {
    fun json() = linkedMapOf("lat" to lat, "lng" to lng, "address" to address)
}

/** A driver's live state: online/available, last location, car and what he serves. */
class DriverState(val id: Int) {
    var available = false
    var lat = 0.0
    var lng = 0.0
    var lastPing = 0L
    var car = ""
    var plate = ""
    var services = mutableListOf<String>()
    var female = false
    var rating = 0.0
    var ratingCount = 0
    var photoUrl = ""
    val hasLocation get() = lastPing > 0
}

class Offer(val id: Int, val rideId: Int, val driverId: Int, var price: Double, var message: String) {
    var revision = 1
    /** offered · accepted · rejected · closed · withdrawn */
    var status = "offered"
    val createdAt = now()
    var updatedAt = now()
    var ttlSeconds = 120
    val secondsLeft get() = (updatedAt + ttlSeconds - now()).coerceAtLeast(0).toInt()
    val expired get() = status == "offered" && secondsLeft <= 0
    val isOpen get() = status == "offered" && !expired
}

class Event(val id: Int, val at: Long, val kind: String, val label: String)

class ChatMsg(val id: Int, val senderId: Int, val from: String, val text: String, val type: String, val voiceUrl: String?, val duration: Double) {
    val at = now()
}

class RideRec(val id: Int, val customerId: Int, val pickup: Spot, val destination: Spot) {
    /** pending · accepted · arrived · ongoing · completed · cancelled · expired */
    var status = "pending"
    val createdAt = now()
    var acceptedAt = 0L
    var startedAt = 0L
    var finishedAt = 0L
    var service = "taxi"
    var serviceLabel = "Taxi"
    var intercity = false
    var seatsNeeded = 1
    var wholeCar = false
    var seatsBasis = 4
    var distanceKm = 0.0
    var durationS = 0
    /** Prices in the ride's unit (per seat when priceUnit == "seat"). */
    var fare = 0.0
    var minPrice = 0.0
    var maxPrice = 0.0
    var customerPrice = 0.0
    var agreedPrice = 0.0
    var currency = "SYP"
    var paymentMethod = "cash"
    var notes = ""
    var departAt = 0L
    var autoAccept = false
    var femaleOnly = false
    var femaleUntil = 0L
    /** "" until the rider answers: wait (another women-only window) or open (any driver). */
    var genderDecision = ""
    var voucherId = 0
    var pickupFavoriteId = 0
    var driverId = 0
    var voiceNote: Map<String, Any?>? = null
    var cancelledBy = ""
    var cancelReason = ""
    var stars = 0
    var comment = ""
    var ratingSkipped = false
    var shareToken = ""
    val offers = mutableListOf<Offer>()
    val events = mutableListOf<Event>()
    val chat = mutableListOf<ChatMsg>()
    /** Last chat id each party has read. */
    val chatRead = ConcurrentHashMap<Int, Int>()
    /** Drivers the request has been shown to. */
    val seenBy = mutableSetOf<Int>()
    val declinedBy = mutableSetOf<Int>()

    val priceUnit get() = if (intercity && !wholeCar) "seat" else "ride"
    val effectivePrice get() = if (agreedPrice > 0) agreedPrice else if (customerPrice > 0) customerPrice else fare
    val totalPrice get() = if (priceUnit == "seat") effectivePrice * seatsNeeded else effectivePrice
    val isActive get() = status in listOf("pending", "accepted", "arrived", "ongoing")
    val femaleOnlyActive get() = status == "pending" && femaleOnly && genderDecision != "open" && now() < femaleUntil
    val needsGenderDecision get() = status == "pending" && femaleOnly && genderDecision == "" && now() >= femaleUntil
}

/** A service of the catalog and its tariff (per km, with a minimum), in SYP. */
class Tariff(val key: String, val label: String, val hint: String, val icon: String, val base: Double, val perKm: Double,
             val minimum: Double, val seats: Int, val cargo: Boolean = false, val intercity: Boolean = false)

class RideStore(val s: StubServer) {
    private val rideIds = AtomicInteger(0)
    private val offerIds = AtomicInteger(0)
    val rides = ConcurrentHashMap<Int, RideRec>()
    val drivers = ConcurrentHashMap<Int, DriverState>()
    /** Seconds a women-only search lasts before the rider is asked. */
    var femaleWindowSeconds = 90
    /** Seconds a pending ride waits before it expires. */
    var pendingTtlSeconds = 15 * 60
    var offerTtlSeconds = 120
    /** The rider moves his bid in steps of this many. */
    val priceStep = 500.0
    /** Uploaded voice notes served back under rides/media/{name}. */
    val media = ConcurrentHashMap<String, Pair<String, ByteArray>>()

    val tariffs = listOf(
        Tariff("taxi", "Taxi", "Everyday rides", "🚕", 3000.0, 1500.0, 5000.0, 4),
        Tariff("taxi_plus", "Taxi Plus", "Newer cars", "🚖", 4000.0, 2000.0, 7000.0, 4),
        Tariff("comfort", "Comfort", "Spacious and quiet", "🚘", 6000.0, 2500.0, 10000.0, 4),
        Tariff("moto", "Moto", "Fast, one passenger", "🏍", 1500.0, 800.0, 3000.0, 1),
        Tariff("cargo", "Cargo", "Goods and parcels", "🚚", 8000.0, 3000.0, 15000.0, 2, cargo = true),
        Tariff("intercity", "Intercity", "Between cities, by seat", "🛣", 10000.0, 1000.0, 20000.0, 4, intercity = true),
    )
    fun tariff(key: String?) = tariffs.firstOrNull { it.key == key } ?: tariffs[0]

    fun driver(id: Int): DriverState = drivers.getOrPut(id) { DriverState(id) }
    fun ride(id: Int): RideRec = rides[id]?.also { tick(it) } ?: throw Fail(404, "not_found", "Ride not found")

    // --- prices -------------------------------------------------------------------------------

    fun round(v: Double) = (v / priceStep).roundToInt() * priceStep

    /** Fare, min and max for a distance (whole ride), as the estimate and a new ride use. */
    fun quote(t: Tariff, km: Double): Triple<Double, Double, Double> {
        val fare = round(maxOf(t.minimum, t.base + t.perKm * km))
        return Triple(fare, round(fare * 0.8), round(fare * 2))
    }

    /** A bid must lie within [min, max] (max ≤ 0 = unbounded) and on the 500 step. */
    fun checkPrice(r: RideRec, price: Double) {
        if (price <= 0) throw Fail(400, "invalid_price", "Enter a price")
        if (price < r.minPrice) throw Fail(400, "price_too_low", "The price can't be below ${r.minPrice.toInt()} ${r.currency}")
        if (r.maxPrice > 0 && price > r.maxPrice) throw Fail(400, "price_too_high", "The price can't be above ${r.maxPrice.toInt()} ${r.currency}")
        if (price % priceStep != 0.0) throw Fail(400, "price_step", "The price goes in steps of ${priceStep.toInt()}")
    }

    // --- life of a ride ------------------------------------------------------------------------

    /** Applies the clock: a pending ride past its time expires, and offers past theirs lapse. */
    fun tick(r: RideRec) = synchronized(r) {
        if (r.status == "pending" && now() >= r.createdAt + pendingTtlSeconds) {
            r.status = "expired"; r.finishedAt = now()
            r.offers.filter { it.status == "offered" }.forEach { it.status = "closed" }
            event(r, "expired", "No driver took the request")
        }
    }

    fun event(r: RideRec, kind: String, label: String): Event = synchronized(r) {
        Event((r.events.maxOfOrNull { it.id } ?: 0) + 1, now(), kind, label).also { r.events += it }
    }

    fun create(customer: Account, pickup: Spot, dest: Spot, service: String, seats: Int, wholeCar: Boolean): RideRec {
        val t = tariff(service)
        val r = RideRec(rideIds.incrementAndGet(), customer.id, pickup, dest)
        r.service = t.key; r.serviceLabel = t.label; r.intercity = t.intercity
        r.seatsNeeded = seats.coerceAtLeast(1); r.wholeCar = wholeCar; r.seatsBasis = t.seats
        r.distanceKm = Geo.roadKm(pickup.lat, pickup.lng, dest.lat, dest.lng)
        r.durationS = Geo.seconds(r.distanceKm)
        val (fare, min, max) = quote(t, r.distanceKm)
        val div = if (r.priceUnit == "seat") t.seats.toDouble() else 1.0
        r.fare = round(fare / div); r.minPrice = round(min / div); r.maxPrice = round(max / div)
        r.currency = s.config.currency
        rides[r.id] = r
        return r
    }

    fun customerActive(userId: Int): RideRec? =
        rides.values.filter { it.customerId == userId }.onEach { tick(it) }.filter { it.isActive }.maxByOrNull { it.id }

    fun driverActive(driverId: Int): RideRec? =
        rides.values.filter { it.driverId == driverId }.onEach { tick(it) }.filter { it.isActive }.maxByOrNull { it.id }

    /** Pending rides a driver may see: not his own, not declined, women-only windows respected, service matched. */
    fun openFor(driverId: Int): List<RideRec> {
        val d = driver(driverId)
        return rides.values.onEach { tick(it) }.filter { r ->
            r.status == "pending" && r.customerId != driverId && driverId !in r.declinedBy &&
                (!r.femaleOnly || r.genderDecision == "open" || d.female) &&
                (d.services.isEmpty() || r.service in d.services)
        }.sortedBy { it.id }
    }

    fun markSeen(r: RideRec, driverId: Int) = synchronized(r) { r.seenBy += driverId }

    /** A driver's offer; a repeat by the same driver revises it (updated = true, revision + 1). */
    fun offer(r: RideRec, driverId: Int, price: Double, message: String): Pair<Offer, Boolean> = synchronized(r) {
        tick(r)
        if (r.status != "pending") throw Fail(409, "ride_taken", "This request is no longer open")
        if (r.customerId == driverId) throw Fail(403, "forbidden", "This is your own request")
        val d = driver(driverId)
        if (r.femaleOnly && r.genderDecision != "open" && !d.female)
            throw Fail(403, "female_only", "This rider asked for a female driver")
        if (price <= 0) throw Fail(400, "invalid_price", "Enter a price")
        val name = s.accounts.all[driverId]?.name ?: "Driver"
        val old = r.offers.firstOrNull { it.driverId == driverId && it.status in listOf("offered", "withdrawn") }
        val o = if (old != null) {
            old.price = price; old.message = message; old.revision++; old.status = "offered"; old.updatedAt = now()
            event(r, "offer", "$name revised the offer: ${price.toInt()} ${r.currency}")
            old
        } else {
            Offer(offerIds.incrementAndGet(), r.id, driverId, price, message).also {
                it.ttlSeconds = offerTtlSeconds; r.offers += it
                event(r, "offer", "$name offered ${price.toInt()} ${r.currency}")
            }
        }
        r.seenBy += driverId
        // قبول تلقائي: عرض بسعر الراكب أو أقل يُقبل فوراً
        if (r.autoAccept && price <= r.effectivePrice) acceptOffer(r, o)
        o to (old != null)
    }

    fun withdraw(r: RideRec, driverId: Int) = synchronized(r) {
        val o = r.offers.firstOrNull { it.driverId == driverId && it.status == "offered" }
            ?: throw Fail(404, "no_offer", "You have no open offer on this request")
        o.status = "withdrawn"; o.updatedAt = now()
        event(r, "offer_withdrawn", "${s.accounts.all[driverId]?.name ?: "Driver"} withdrew the offer")
    }

    /** The rider takes an offer: the ride is the driver's at the offer's price; the others close. */
    fun acceptOffer(r: RideRec, o: Offer) = synchronized(r) {
        tick(r)
        if (r.status != "pending") throw Fail(409, "ride_not_pending", "This request is no longer open")
        if (!o.isOpen) throw Fail(410, "offer_expired", "This offer is no longer available")
        if (driverActive(o.driverId) != null) throw Fail(409, "driver_busy", "This driver has just taken another ride")
        o.status = "accepted"
        r.offers.filter { it !== o && it.status == "offered" }.forEach { it.status = "closed" }
        assign(r, o.driverId, o.price)
    }

    /** Gives the ride to a driver at a price (an accepted offer, or a driver taking the rider's price). */
    fun assign(r: RideRec, driverId: Int, price: Double) = synchronized(r) {
        tick(r)
        if (r.status != "pending") throw Fail(409, "ride_taken", "This request is no longer open")
        r.driverId = driverId; r.agreedPrice = price; r.status = "accepted"; r.acceptedAt = now()
        r.offers.filter { it.driverId != driverId && it.status == "offered" }.forEach { it.status = "closed" }
        event(r, "accepted", "${s.accounts.all[driverId]?.name ?: "Driver"} is on the way")
    }

    private val next = mapOf("accepted" to "arrived", "arrived" to "ongoing", "ongoing" to "completed")

    /** The driver moves his ride one stage on: arrived, ongoing, completed. */
    fun stage(r: RideRec, driverId: Int, to: String) = synchronized(r) {
        tick(r)
        if (r.driverId != driverId) throw Fail(403, "not_your_ride", "This ride is not yours")
        if (next[r.status] != to) throw Fail(409, "bad_status", "The ride is ${r.status}")
        r.status = to
        when (to) {
            "arrived" -> event(r, "arrived", "The driver has arrived")
            "ongoing" -> { r.startedAt = now(); event(r, "ongoing", "The ride has started") }
            "completed" -> { r.finishedAt = now(); event(r, "completed", "The ride is completed") }
        }
    }

    /** Cancels an active ride; by = "rider" or "driver". */
    fun cancel(r: RideRec, by: String, reason: String) = synchronized(r) {
        tick(r)
        if (!r.isActive) throw Fail(409, "bad_status", "The ride is ${r.status}")
        r.status = "cancelled"; r.cancelledBy = by; r.cancelReason = reason; r.finishedAt = now()
        r.offers.filter { it.status == "offered" }.forEach { it.status = "closed" }
        event(r, "cancelled", if (by == "driver") "The driver cancelled the ride" else "The rider cancelled the ride")
    }

    fun chat(r: RideRec, sender: Account, text: String, type: String = "text", voiceUrl: String? = null, duration: Double = 0.0): ChatMsg = synchronized(r) {
        val from = if (sender.id == r.driverId) "driver" else "rider"
        ChatMsg((r.chat.maxOfOrNull { it.id } ?: 0) + 1, sender.id, from, text, type, voiceUrl, duration).also {
            r.chat += it; r.chatRead[sender.id] = it.id
        }
    }

    val chatOpen: (RideRec) -> Boolean = { it.driverId > 0 && it.status in listOf("accepted", "arrived", "ongoing") }

    fun saveMedia(bytes: ByteArray, type: String?, ext: String): String {
        val name = UUID.randomUUID().toString().take(12) + "." + ext
        media[name] = (type ?: "application/octet-stream") to bytes
        return "/api/taxi/v1/rides/media/$name"
    }

    // --- JSON ---------------------------------------------------------------------------------

    fun driverJson(id: Int, withPhone: Boolean = true): Map<String, Any?> {
        val a = s.accounts.all[id]
        val d = driver(id)
        val p = a?.let { driverProfileOf(s, it) }
        return linkedMapOf(
            "id" to id, "name" to (a?.name ?: ""), "phone" to (if (withPhone) a?.phone else null),
            "car" to d.car, "plate" to d.plate, "rating" to d.rating, "ratingCount" to d.ratingCount,
            "approvalStatus" to (p?.approvalStatus ?: 0), "photoUrl" to d.photoUrl, "carPhotoUrl" to p?.carPhotoUrl.orEmpty(),
            "lat" to d.lat, "lng" to d.lng, "isAvailable" to d.available, "isOnline" to d.available,
            "isFemale" to d.female, "gender" to (a?.gender ?: ""), "services" to d.services,
            "rides" to rides.values.count { it.driverId == id && it.status == "completed" },
            "totalRides" to rides.values.count { it.driverId == id && it.status == "completed" },
        )
    }

    fun offerJson(r: RideRec, o: Offer): Map<String, Any?> {
        val d = driver(o.driverId)
        val km = if (d.hasLocation) Geo.km(d.lat, d.lng, r.pickup.lat, r.pickup.lng) else 0.0
        val open = r.offers.filter { it.isOpen }
        val rank = open.sortedBy { it.price }.indexOf(o) + 1
        return linkedMapOf(
            "id" to o.id, "ride" to r.id, "price" to o.price, "message" to o.message, "status" to o.status,
            "revision" to o.revision, "expired" to o.expired, "secondsLeft" to (if (o.status == "offered") o.secondsLeft else -1),
            "ttlSeconds" to o.ttlSeconds, "createdAt" to o.createdAt, "updatedAt" to o.updatedAt,
            "diff" to (o.price - r.effectivePrice), "rank" to (if (o.isOpen) rank else 0),
            "badges" to (if (o.isOpen && rank == 1 && open.size > 1) listOf("cheapest") else emptyList()),
            "distanceKm" to km, "etaMinutes" to Geo.minutes(km), "etaMin" to Geo.minutes(km),
            "driverLat" to d.lat, "driverLng" to d.lng, "driver" to driverJson(o.driverId, withPhone = false),
        )
    }

    /** The ride as its rider or a driver sees it. */
    fun json(r: RideRec, viewerId: Int = r.customerId): Map<String, Any?> {
        val customer = s.accounts.all[r.customerId]
        val isDriverView = viewerId != r.customerId
        val d = if (isDriverView) driver(viewerId) else null
        val toPickup = if (d != null && d.hasLocation) Geo.km(d.lat, d.lng, r.pickup.lat, r.pickup.lng) else 0.0
        val mine = r.offers.firstOrNull { it.driverId == viewerId && it.status != "closed" }
        return linkedMapOf(
            "id" to r.id, "status" to r.status, "statusLabel" to "", "currency" to r.currency,
            "pickup" to r.pickup.json(), "destination" to r.destination.json(),
            "distanceKm" to r.distanceKm, "route" to mapOf("polyline" to Geo.encode(listOf(r.pickup.lat to r.pickup.lng, r.destination.lat to r.destination.lng)),
                "distanceM" to (r.distanceKm * 1000).toInt(), "durationS" to r.durationS),
            "fare" to r.fare, "minPrice" to r.minPrice, "maxPrice" to r.maxPrice, "customerPrice" to r.customerPrice,
            "agreedPrice" to r.agreedPrice, "effectivePrice" to r.effectivePrice, "totalPrice" to r.totalPrice,
            "priceUnit" to r.priceUnit, "seatsNeeded" to r.seatsNeeded, "wholeCar" to r.wholeCar, "seatsBasis" to r.seatsBasis,
            "isIntercity" to r.intercity, "departAt" to r.departAt, "service" to r.service, "serviceLabel" to r.serviceLabel,
            "paymentMethod" to r.paymentMethod, "notes" to r.notes,
            "femaleDriverOnly" to r.femaleOnly, "femaleOnlyActive" to r.femaleOnlyActive, "needsGenderDecision" to r.needsGenderDecision,
            "createdAt" to r.createdAt, "acceptedAt" to r.acceptedAt, "startedAt" to r.startedAt, "finishedAt" to r.finishedAt,
            "cancelFeeIfCancelledNow" to 0.0, "voiceNote" to r.voiceNote,
            "customerName" to (customer?.name ?: ""), "customerPhone" to (if (isDriverView && r.driverId == viewerId) customer?.phone else ""),
            "driver" to (if (r.driverId > 0) driverJson(r.driverId) else null),
            "openOffers" to r.offers.count { it.isOpen }, "myOffer" to mine?.let { offerJson(r, it) },
            "reservedForMe" to false, "distanceToPickupKm" to toPickup, "etaToPickupMinutes" to Geo.minutes(toPickup),
        )
    }

    fun dispatchJson(r: RideRec): Map<String, Any?>? {
        if (r.status != "pending") return null
        val radius = s.config.extra["searchRadiusKm"] as? Double ?: 7.0
        return linkedMapOf(
            "radius" to radius, "max" to radius, "drivers" to r.seenBy.size, "expandsInSeconds" to 0, "isMax" to true,
            "intercity" to r.intercity, "service" to r.service, "serviceLabel" to r.serviceLabel,
            "femaleOnly" to r.femaleOnlyActive, "femaleSecondsLeft" to (if (r.femaleOnlyActive) r.femaleUntil - now() else 0),
            "needsGenderDecision" to r.needsGenderDecision,
        )
    }

    fun chatSummary(r: RideRec, viewerId: Int): Map<String, Any?> {
        val read = r.chatRead[viewerId] ?: 0
        return linkedMapOf("enabled" to (r.driverId > 0), "open" to chatOpen(r),
            "unread" to r.chat.count { it.id > read && it.senderId != viewerId }, "lastId" to (r.chat.maxOfOrNull { it.id } ?: 0))
    }

    fun chatJson(m: ChatMsg, viewerId: Int, r: RideRec) = linkedMapOf(
        "id" to m.id, "mine" to (m.senderId == viewerId), "from" to m.from, "text" to m.text, "at" to m.at,
        "read" to ((r.chatRead.filterKeys { it != m.senderId }.values.maxOrNull() ?: 0) >= m.id),
        "type" to m.type, "voiceUrl" to m.voiceUrl, "duration" to m.duration,
    )

    /** The live reply (rides/active, rides/{id}/live) for the ride's rider or driver. */
    fun live(r: RideRec?, viewerId: Int, sinceEvent: Int): Map<String, Any?> {
        if (r == null) return ok("ride" to null, "serverTime" to now())
        tick(r)
        val events = synchronized(r) { r.events.filter { it.id > sinceEvent } }
        val role = if (viewerId == r.customerId) "rider" else "driver"
        val d = if (r.driverId > 0) driver(r.driverId) else null
        val target = if (r.status == "ongoing") r.destination else r.pickup
        val approach = if (d != null && d.hasLocation && r.status in listOf("accepted", "arrived", "ongoing")) {
            val km = Geo.roadKm(d.lat, d.lng, target.lat, target.lng)
            linkedMapOf("target" to (if (r.status == "ongoing") "destination" else "pickup"),
                "polyline" to Geo.encode(listOf(d.lat to d.lng, target.lat to target.lng)), "distanceM" to (km * 1000).toInt(),
                "durationS" to Geo.seconds(km), "etaMinutes" to Geo.minutes(km))
        } else null
        return ok(
            "ride" to json(r, viewerId), "role" to role,
            "offers" to (if (role == "rider") synchronized(r) { r.offers.filter { it.status == "offered" } }.map { offerJson(r, it) } else emptyList()),
            "events" to events.map { mapOf("id" to it.id, "at" to it.at, "kind" to it.kind, "label" to it.label) },
            "lastEventId" to (events.maxOfOrNull { it.id } ?: sinceEvent),
            "dispatch" to dispatchJson(r), "autoAccept" to r.autoAccept, "chat" to chatSummary(r, viewerId),
            "driverLocation" to d?.let { linkedMapOf("lat" to it.lat, "lng" to it.lng, "lastPing" to it.lastPing,
                "ageSeconds" to (now() - it.lastPing), "isOnline" to it.available) },
            "approach" to approach, "nearby" to (if (r.status == "pending") nearby(r.pickup.lat, r.pickup.lng,
                s.config.extra["searchRadiusKm"] as? Double ?: 7.0, r.femaleOnlyActive, r.service, r.customerId) else emptyList()),
            "serverTime" to now(),
        )
    }

    /** Free online drivers within [radius] km of a point, nearest first (drivers/nearby, and the live reply while a ride waits). */
    fun nearby(lat: Double, lng: Double, radius: Double, female: Boolean, service: String?, viewerId: Int?): List<Map<String, Any?>> =
        drivers.values.filter { d ->
            d.available && d.hasLocation && (!female || d.female) && (service == null || d.services.isEmpty() || service in d.services) &&
                driverActive(d.id) == null && viewerId != d.id
        }.map { it to Geo.km(lat, lng, it.lat, it.lng) }.filter { it.second <= radius }.sortedBy { it.second }.map { (d, km) ->
            driverJson(d.id, withPhone = false) + mapOf("distanceKm" to km, "etaMinutes" to Geo.minutes(km),
                "isPreferred" to false, "statusColor" to "green", "statusLabel" to "Available")
        }

    fun servicesJson(km: Double?, seats: Int = 1) = tariffs.map { t ->
        val (fare, min, max) = if (km != null) quote(t, km) else Triple(0.0, 0.0, 0.0)
        linkedMapOf("key" to t.key, "label" to t.label, "hint" to t.hint, "icon" to t.icon, "cargo" to t.cargo,
            "intercity" to t.intercity, "seats" to t.seats, "seatsBasis" to t.seats, "fare" to fare, "minPrice" to min, "maxPrice" to max,
            "seatFare" to (if (t.intercity) round(fare / t.seats) else 0.0), "seatMinPrice" to (if (t.intercity) round(min / t.seats) else 0.0),
            "seatMaxPrice" to (if (t.intercity) round(max / t.seats) else 0.0))
    }
}

private val stores = WeakHashMap<StubServer, RideStore>()

/** The server's ride store (one per server, so each test's server starts empty). */
val StubServer.rides: RideStore get() = synchronized(stores) { stores.getOrPut(this) { RideStore(this) } }

fun rideRoutes(s: StubServer) {
    val st = s.rides
    s.config.extra["searchRadiusKm"] = 7.0
    s.config.extra["services"] = st.servicesJson(null)
    s.config.extra["cancelReasons"] = mapOf(
        "rider" to listOf(
            mapOf("key" to "changed_mind", "label" to "I changed my mind", "excused" to true),
            mapOf("key" to "driver_late", "label" to "The driver is late", "excused" to true),
            mapOf("key" to "found_other", "label" to "I found another ride", "excused" to false),
        ),
        "driver" to listOf(
            mapOf("key" to "rider_absent", "label" to "The rider didn't come", "excused" to true),
            mapOf("key" to "car_problem", "label" to "Car problem", "excused" to false),
        ),
    )

    fun mine(c: Call): RideRec {
        val r = st.ride(c.intParam(0))
        if (r.customerId != c.user.id) throw Fail(403, "not_your_ride", "This ride is not yours")
        return r
    }

    s.post("rides") { c ->
        val u = c.user
        if (u.blocked) throw Fail(403, "blocked", u.blockReason.ifBlank { "Your account is blocked" })
        if (st.customerActive(u.id) != null) throw Fail(409, "active_ride", "You already have an active ride")
        val plat = c.num("pickup_lat"); val plng = c.num("pickup_lng"); val dlat = c.num("dest_lat"); val dlng = c.num("dest_lng")
        if (plat == null || plng == null || dlat == null || dlng == null) throw Fail(400, "missing_fields", "Choose the pickup and the destination")
        val r = st.create(u, Spot(plat, plng, c.str("pickup_address").orEmpty()), Spot(dlat, dlng, c.str("dest_address").orEmpty()),
            c.str("service") ?: "taxi", c.int("seats_needed") ?: 1, c.bool("whole_car") ?: false)
        val price = c.num("customer_price") ?: 0.0
        if (price > 0) { st.checkPrice(r, price); r.customerPrice = price }
        r.paymentMethod = c.str("payment_method") ?: "cash"
        r.notes = c.str("notes").orEmpty()
        r.departAt = c.num("depart_at")?.toLong() ?: 0L
        r.autoAccept = c.bool("auto_accept") ?: false
        r.femaleOnly = c.bool("female_driver_only") ?: false
        if (r.femaleOnly) r.femaleUntil = now() + st.femaleWindowSeconds
        r.voucherId = c.int("voucher_id")?.takeIf { s.account.useVoucher(u.id, it) } ?: 0
        r.pickupFavoriteId = c.int("pickup_favorite_id") ?: 0
        st.event(r, "created", "Request sent")
        ok("ride" to st.json(r))
    }

    s.get("rides/active") { c -> st.live(st.customerActive(c.user.id), c.user.id, c.int("since_event") ?: 0) }

    s.get("rides/unrated") { c ->
        val u = c.user
        val r = st.rides.values.filter { it.customerId == u.id && it.status == "completed" && it.stars == 0 && !it.ratingSkipped && it.driverId > 0 }
            .maxByOrNull { it.id }
        ok("ride" to r?.let {
            linkedMapOf("id" to it.id, "finishedAt" to it.finishedAt, "fare" to it.totalPrice, "from" to it.pickup.address,
                "to" to it.destination.address, "driver" to st.driverJson(it.driverId, withPhone = false))
        })
    }

    s.get("rides/media/{}") { c ->
        val (type, bytes) = st.media[c.param(0)] ?: throw Fail(404, "not_found", "Not found")
        Reply(200, null, bytes, type)
    }

    s.get("rides/{}/live") { c -> st.live(mine(c), c.user.id, c.int("since_event") ?: 0) }

    s.post("rides/{}/price") { c ->
        val r = mine(c)
        val price = c.num("price") ?: throw Fail(400, "invalid_price", "Enter a price")
        synchronized(r) {
            if (r.status != "pending") throw Fail(409, "ride_not_pending", "The price can only change while searching")
            st.checkPrice(r, price)
            r.customerPrice = price
            st.event(r, "price", "New price: ${price.toInt()} ${r.currency}")
        }
        ok("ride" to st.json(r), "message" to "Price updated")
    }

    s.post("rides/{}/offers/{}") { c ->
        val r = mine(c)
        val o = synchronized(r) { r.offers.firstOrNull { it.id == c.intParam(1) } } ?: throw Fail(404, "no_offer", "Offer not found")
        when (c.str("action")) {
            "accept" -> {
                c.str("payment_method")?.takeIf { it.isNotBlank() }?.let { r.paymentMethod = it }
                st.acceptOffer(r, o)
                ok("ride" to st.json(r), "message" to "Offer accepted")
            }
            "reject" -> synchronized(r) {
                if (o.status != "offered") throw Fail(410, "offer_expired", "This offer is no longer available")
                o.status = "rejected"
                st.event(r, "offer_rejected", "Offer declined")
                ok("ride" to st.json(r), "message" to "Offer declined")
            }
            else -> throw Fail(400, "invalid_action", "Unknown action")
        }
    }

    s.post("rides/{}/gender") { c ->
        val r = mine(c)
        synchronized(r) {
            if (r.status != "pending" || !r.femaleOnly) throw Fail(409, "bad_status", "Nothing to decide")
            when (c.str("decision")) {
                "wait" -> { r.genderDecision = ""; r.femaleUntil = now() + st.femaleWindowSeconds
                    st.event(r, "gender_wait", "Still looking for a female driver") }
                "open", "mixed" -> { r.genderDecision = "open"; st.event(r, "gender_open", "Any driver can now answer") }
                else -> throw Fail(400, "invalid_decision", "Unknown decision")
            }
        }
        ok("ride" to st.json(r), "message" to if (r.genderDecision == "open") "Any driver can now answer" else "We keep looking for a female driver")
    }

    s.post("rides/{}/auto") { c ->
        val r = mine(c)
        r.autoAccept = c.bool("enabled") ?: false
        // عرض مفتوح بسعر الراكب أو أقل يُقبل الآن
        if (r.autoAccept && r.status == "pending")
            synchronized(r) { r.offers.filter { it.isOpen && it.price <= r.effectivePrice }.minByOrNull { it.price } }?.let { st.acceptOffer(r, it) }
        ok("autoAccept" to r.autoAccept)
    }

    s.post("rides/{}/cancel") { c ->
        val r = mine(c)
        val key = c.str("reason_key")
        val reasons = ((s.config.extra["cancelReasons"] as? Map<*, *>)?.get("rider") as? List<*>).orEmpty()
            .mapNotNull { (it as? Map<*, *>)?.get("key") as? String }
        if (key != null && key !in reasons) throw Fail(400, "invalid_reason", "Choose a reason")
        st.cancel(r, "rider", key ?: c.str("reason") ?: "customer")
        ok("message" to "Ride cancelled", "ride" to st.json(r))
    }

    s.post("rides/{}/rate") { c ->
        val r = mine(c)
        val stars = c.int("stars") ?: 0
        if (stars !in 1..5) throw Fail(400, "invalid_stars", "Choose 1 to 5 stars")
        synchronized(r) {
            if (r.status != "completed" || r.driverId == 0) throw Fail(409, "bad_status", "Only a completed ride can be rated")
            if (r.stars > 0) throw Fail(409, "already_rated", "You already rated this ride")
            r.stars = stars; r.comment = c.str("comment").orEmpty()
        }
        val d = st.driver(r.driverId)
        synchronized(d) { d.rating = (d.rating * d.ratingCount + stars) / (d.ratingCount + 1); d.ratingCount++ }
        ok("message" to "Thank you for your rating")
    }

    s.post("rides/{}/share") { c ->
        val r = mine(c)
        if (!r.isActive) throw Fail(409, "bad_status", "Only an active ride can be shared")
        if (r.shareToken.isEmpty()) r.shareToken = UUID.randomUUID().toString().replace("-", "").take(16)
        ok("url" to "${s.origin}${PREFIX}rides/shared/${r.shareToken}", "expiresAt" to now() + 6 * 3600)
    }

    // ما يراه من فُتح له رابط المشاركة
    s.get("rides/shared/{}") { c ->
        val r = st.rides.values.firstOrNull { it.shareToken.isNotEmpty() && it.shareToken == c.param(0) }
            ?: throw Fail(404, "not_found", "This link is not valid")
        st.tick(r)
        val d = if (r.driverId > 0) st.driver(r.driverId) else null
        ok("status" to r.status, "pickup" to r.pickup.json(), "destination" to r.destination.json(),
            "driver" to d?.let { st.driverJson(it.id, withPhone = false) })
    }

    fun chatParty(c: Call): Pair<RideRec, Account> {
        val u = c.user
        val r = st.ride(c.intParam(0))
        if (u.id != r.customerId && u.id != r.driverId) throw Fail(403, "not_your_ride", "This ride is not yours")
        return r to u
    }

    s.get("rides/{}/chat") { c ->
        val (r, u) = chatParty(c)
        val after = c.int("after") ?: 0
        val list = synchronized(r) { r.chat.filter { it.id > after } }
        val last = r.chat.maxOfOrNull { it.id } ?: 0
        r.chatRead.merge(u.id, last, ::maxOf)
        ok("messages" to list.map { st.chatJson(it, u.id, r) }, "open" to st.chatOpen(r), "lastId" to last, "serverTime" to now())
    }

    s.post("rides/{}/chat") { c ->
        val (r, u) = chatParty(c)
        if (!st.chatOpen(r)) throw Fail(409, "chat_closed", "The chat is closed for this ride")
        val voice = c.parts["voice"]
        val m = if (voice != null) {
            val secs = c.num("duration") ?: 0.0
            if (secs < 1) throw Fail(400, "invalid_duration", "The voice message is too short")
            st.chat(r, u, "", "voice", st.saveMedia(voice.data, voice.type, "m4a"), secs)
        } else {
            val text = c.str("text")?.trim().orEmpty()
            if (text.isEmpty()) throw Fail(400, "empty_message", "Write a message")
            st.chat(r, u, text)
        }
        ok("message" to st.chatJson(m, u.id, r), "open" to st.chatOpen(r))
    }

    s.post("rides/{}/voice") { c ->
        val r = mine(c)
        val voice = c.parts["voice"] ?: throw Fail(400, "missing_voice", "No voice note")
        val secs = c.num("duration") ?: 0.0
        if (secs < 1) throw Fail(400, "invalid_duration", "The voice note is too short")
        r.voiceNote = linkedMapOf("url" to st.saveMedia(voice.data, voice.type, "m4a"), "duration" to secs)
        ok("voiceNote" to r.voiceNote)
    }

    s.delete("rides/{}/voice") { c ->
        val r = mine(c)
        r.voiceNote = null
        ok()
    }

    s.get("drivers/nearby") { c ->
        val lat = c.num("lat") ?: throw Fail(400, "missing_fields", "lat and lng are required")
        val lng = c.num("lng") ?: throw Fail(400, "missing_fields", "lat and lng are required")
        val radius = c.num("radius")?.takeIf { it > 0 } ?: 7.0
        val list = st.nearby(lat, lng, radius, c.bool("female_only") ?: false, c.str("service")?.takeIf { it.isNotBlank() }, c.userOrNull?.id)
        ok("drivers" to list, "count" to list.size, "radiusKm" to radius)
    }
}
