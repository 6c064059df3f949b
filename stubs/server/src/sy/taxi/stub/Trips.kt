// Intercity trips of the backend stand-in (stands in for the real trips service): drivers publish
// trips between cities, riders search and book seats (or the whole car of a private trip), seats
// left go down on booking and come back on cancel; deposits are the trip's per-seat deposit × seats.
package sy.taxi.stub

import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicInteger

class StubTrip(
    val id: Int,
    val driverId: Int,
    val fromCity: String,
    val toCity: String,
    val departTime: Long,
    val isPrivate: Boolean,
    val seatsTotal: Int,
    val pricePerSeat: Double,
    val pricePrivate: Double,
    val meetingPoint: String,
    val luggageAllowed: Boolean,
    val smokingAllowed: Boolean,
    val womenOnly: Boolean,
    val notes: String,
    /** "both", "cash" or "qr". */
    val acceptedPayments: String,
    /** Deposit per seat (the whole car counts as one seat). */
    val deposit: Double,
) {
    var seatsLeft = seatsTotal
    /** "open", "full", "completed", "cancelled". */
    var status = "open"

    val departed: Boolean get() = departTime <= now()
    fun accepts(method: String) = acceptedPayments == "both" || acceptedPayments == method
}

class StubBooking(
    val id: Int,
    val tripId: Int,
    val customerId: Int,
    val seats: Int,
    /** Seats taken from the trip: the whole car for a private trip. */
    val held: Int,
    val totalPrice: Double,
    val paymentMethod: String,
    val notes: String,
    val depositAmount: Double,
    val createdAt: Long = now(),
) {
    /** "pending", "confirmed", "completed", "cancelled", "no_show". */
    var status = "pending"
    var depositPaid = false
    val reservedUntil: Long = if (depositAmount > 0) createdAt + 30 * 60 else 0
}

class TripsState {
    val ids = AtomicInteger(0)
    val bookingIds = AtomicInteger(0)
    val trips = linkedMapOf<Int, StubTrip>()
    val bookings = linkedMapOf<Int, StubBooking>()
    /** Deposit per seat, as a percent of the seat (or whole-car) price. */
    var depositPercent = 10.0
}

private val tripStates: MutableMap<StubServer, TripsState> = Collections.synchronizedMap(WeakHashMap())

/** The trips of one server (each test's fresh server starts empty). */
fun tripsOf(s: StubServer): TripsState = tripStates.getOrPut(s) { TripsState() }

private const val MAX_SEATS = 8
private val ENDED = setOf("cancelled", "completed", "no_show")

private fun driverJson(s: StubServer, id: Int): Map<String, Any?>? =
    s.accounts.all[id]?.let { s.rides.driverJson(id, withPhone = false) }

private fun bookable(t: StubTrip, caller: Account?) =
    t.status == "open" && !t.departed && t.seatsLeft > 0 && caller?.id != t.driverId

private fun bookingJson(s: StubServer, b: StubBooking, withTrip: Boolean, caller: Account?): Map<String, Any?> {
    val customer = s.accounts.all[b.customerId]
    return linkedMapOf<String, Any?>(
        "id" to b.id, "tripId" to b.tripId, "seats" to b.seats, "totalPrice" to b.totalPrice,
        "currency" to s.config.currency, "status" to b.status, "paymentMethod" to b.paymentMethod,
        "isPaid" to false, "customerName" to customer?.name, "customerPhone" to customer?.phone,
        "createdAt" to b.createdAt, "depositAmount" to b.depositAmount, "depositPaid" to b.depositPaid,
        "remainingAmount" to b.totalPrice - b.depositAmount, "remainingMethod" to b.paymentMethod,
        "reservedUntil" to b.reservedUntil, "isConfirmed" to (b.status == "confirmed"), "notes" to b.notes,
    ).apply { if (withTrip) put("trip", tripsOf(s).trips[b.tripId]?.let { tripJson(s, it, caller, false) }) }
}

private fun tripJson(s: StubServer, t: StubTrip, caller: Account?, withBookings: Boolean): Map<String, Any?> = linkedMapOf<String, Any?>(
    "id" to t.id, "fromCity" to t.fromCity, "toCity" to t.toCity, "departTime" to t.departTime,
    "isPrivate" to t.isPrivate, "seatsTotal" to t.seatsTotal, "seatsLeft" to t.seatsLeft,
    "pricePerSeat" to t.pricePerSeat, "pricePrivate" to t.pricePrivate, "currency" to s.config.currency,
    "meetingPoint" to t.meetingPoint, "luggageAllowed" to t.luggageAllowed, "smokingAllowed" to t.smokingAllowed,
    "womenOnly" to t.womenOnly, "notes" to t.notes, "status" to t.status, "isBookable" to bookable(t, caller),
    "driver" to driverJson(s, t.driverId), "acceptedPayments" to t.acceptedPayments,
    "acceptsCash" to t.accepts("cash"), "acceptsQr" to t.accepts("qr"), "deposit" to t.deposit,
).apply {
    if (withBookings) put("bookings", tripsOf(s).bookings.values.filter { it.tripId == t.id }.map { bookingJson(s, it, false, caller) })
}


fun tripRoutes(s: StubServer) {
    val st = tripsOf(s)

    fun trip(id: Int): StubTrip = st.trips[id] ?: throw Fail(404, "not_found", "Trip not found")

    val day = { t: Long -> SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(t * 1000)) }

    s.get("trips") { c ->
        val from = c.str("from")?.trim().orEmpty()
        val to = c.str("to")?.trim().orEmpty()
        val date = c.str("date")?.trim().orEmpty()
        val type = c.str("type")?.trim().orEmpty()
        val seats = (c.int("seats") ?: 1).coerceAtLeast(1)
        val caller = c.userOrNull
        val found = synchronized(st) {
            st.trips.values.filter { t ->
                t.status == "open" && !t.departed &&
                    (from.isEmpty() || t.fromCity.equals(from, true)) &&
                    (to.isEmpty() || t.toCity.equals(to, true)) &&
                    (date.isEmpty() || day(t.departTime) == date) &&
                    (type.isEmpty() || (type == "private") == t.isPrivate) &&
                    t.seatsLeft >= (if (t.isPrivate) 1 else seats) && (!t.isPrivate || t.seatsTotal >= seats)
            }.sortedBy { it.departTime }.map { tripJson(s, it, caller, false) }
        }
        ok("trips" to found)
    }

    s.get("trips/{}") { c -> ok("trip" to synchronized(st) { tripJson(s, trip(c.intParam(0)), c.userOrNull, false) }) }

    s.post("trips/{}/book") { c ->
        val user = c.user
        val seats = c.int("seats") ?: 1
        val method = c.str("payment_method")?.trim()?.ifEmpty { null } ?: "cash"
        synchronized(st) {
            val t = trip(c.intParam(0))
            if (t.driverId == user.id) throw Fail(409, "own_trip", "You can't book your own trip")
            if (t.status != "open" || t.departed) throw Fail(409, "not_bookable", "This trip can no longer be booked")
            if (method != "cash" && method != "qr") throw Fail(422, "invalid_payment", "Unknown payment method")
            if (!t.accepts(method)) throw Fail(422, "payment_not_accepted", "The driver doesn't accept this payment method")
            if (seats < 1 || seats > MAX_SEATS) throw Fail(422, "invalid_seats", "Choose between 1 and $MAX_SEATS seats")
            // رحلة خاصة: السيارة كاملة لحجز واحد.
            val held = if (t.isPrivate) t.seatsTotal else seats
            if (t.isPrivate && t.seatsLeft < t.seatsTotal || held > t.seatsLeft) {
                throw Fail(409, "not_enough_seats", "Only ${t.seatsLeft} seats left")
            }
            val counted = if (t.isPrivate) 1 else seats
            val b = StubBooking(
                st.bookingIds.incrementAndGet(), t.id, user.id, counted, held,
                if (t.isPrivate) t.pricePrivate else t.pricePerSeat * seats,
                method, c.str("notes")?.trim().orEmpty(), t.deposit * counted,
            )
            st.bookings[b.id] = b
            t.seatsLeft -= held
            if (t.seatsLeft == 0) t.status = "full"
            ok("booking" to bookingJson(s, b, true, user), "message" to "Booking received")
        }
    }

    s.get("bookings/mine") { c ->
        val user = c.user
        ok("bookings" to synchronized(st) {
            st.bookings.values.filter { it.customerId == user.id }.sortedByDescending { it.id }.map { bookingJson(s, it, true, user) }
        })
    }

    s.post("bookings/{}/cancel") { c ->
        val user = c.user
        synchronized(st) {
            val b = st.bookings[c.intParam(0)]?.takeIf { it.customerId == user.id }
                ?: throw Fail(404, "not_found", "Booking not found")
            if (b.status in ENDED) throw Fail(409, "not_cancellable", "This booking can no longer be cancelled")
            b.status = "cancelled"
            st.trips[b.tripId]?.let { t ->
                t.seatsLeft = (t.seatsLeft + b.held).coerceAtMost(t.seatsTotal)
                if (t.status == "full" && t.seatsLeft > 0) t.status = "open"
            }
            ok("message" to "Booking cancelled")
        }
    }

    s.post("trips") { c ->
        val user = c.user
        if (user.role != "driver") throw Fail(403, "not_driver", "Only drivers can publish trips")
        val from = c.str("from_city")?.trim().orEmpty()
        val to = c.str("to_city")?.trim().orEmpty()
        val depart = c.num("depart_time")?.toLong() ?: 0L
        val isPrivate = c.str("is_private") == "1"
        val seats = c.int("seats_total") ?: 0
        val perSeat = c.num("price_per_seat") ?: 0.0
        val whole = c.num("price_private") ?: 0.0
        if (from.isEmpty() || to.isEmpty()) throw Fail(422, "missing_places", "Choose both cities")
        if (from.equals(to, true)) throw Fail(422, "same_places", "The cities must differ")
        if (depart <= now()) throw Fail(422, "past_time", "The departure must be in the future")
        if (seats !in 1..MAX_SEATS) throw Fail(422, "invalid_seats", "Seats must be between 1 and $MAX_SEATS")
        if (if (isPrivate) whole <= 0 else perSeat <= 0) throw Fail(422, "missing_price", "Enter a price")
        val pay = c.str("accepted_payments")?.trim().orEmpty().ifEmpty { "both" }
        if (pay !in setOf("both", "cash", "qr")) throw Fail(422, "invalid_payment", "Unknown payment choice")
        synchronized(st) {
            val t = StubTrip(
                st.ids.incrementAndGet(), user.id, from, to, depart, isPrivate, seats, perSeat, whole,
                c.str("meeting_point")?.trim().orEmpty(), c.str("luggage_allowed") == "1",
                c.str("smoking_allowed") == "1", c.str("women_only") == "1", c.str("notes")?.trim().orEmpty(), pay,
                (if (isPrivate) whole else perSeat) * st.depositPercent / 100,
            )
            st.trips[t.id] = t
            ok("trip" to tripJson(s, t, user, true), "message" to "Trip published")
        }
    }

    s.get("driver/trips") { c ->
        val user = c.user
        ok("trips" to synchronized(st) {
            st.trips.values.filter { it.driverId == user.id }.sortedByDescending { it.departTime }.map { tripJson(s, it, user, true) }
        })
    }

    s.post("trips/{}/cancel") { c ->
        val user = c.user
        synchronized(st) {
            val t = trip(c.intParam(0)).takeIf { it.driverId == user.id } ?: throw Fail(404, "not_found", "Trip not found")
            if (t.status == "cancelled" || t.status == "completed" || t.departed) {
                throw Fail(409, "not_cancellable", "This trip can no longer be cancelled")
            }
            t.status = "cancelled"
            st.bookings.values.filter { it.tripId == t.id && it.status !in ENDED }.forEach { it.status = "cancelled" }
            ok("message" to "Trip cancelled")
        }
    }
}
