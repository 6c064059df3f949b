// Safety area of the backend stand-in: SOS alerts (created with the caller's position and ride,
// told to the caller's emergency contacts who have accounts, who then see them in sos/incoming),
// live position updates until stopped, the public share page of an alert, and the emergency test
// message (limited per slot: too many in a window answer 429 with the server's message).
package sy.taxi.stub

import java.util.Collections
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class SosAlert(val id: Int, val userId: Int, val rideId: Int, var lat: Double?, var lng: Double?) {
    val token: String = UUID.randomUUID().toString().replace("-", "").take(16)
    val startedAt = now()
    var at = now()
    var active = true
    var stoppedAt = 0L
    /** Ids of the contacts' accounts that were told (they see the alert in sos/incoming). */
    val notified = mutableSetOf<Int>()
}

class EmergencyTestRec(val userId: Int, val slot: Int, val phone: String, val at: Long, val pushSent: Boolean)

class SafetyArea {
    private val ids = AtomicInteger(0)
    val alerts = CopyOnWriteArrayList<SosAlert>()
    val tests = CopyOnWriteArrayList<EmergencyTestRec>()
    /** At most [testLimit] tests per slot within [testWindow] seconds. */
    var testLimit = 3
    var testWindow = 600L

    fun next() = ids.incrementAndGet()
}

private val safetyAreas = Collections.synchronizedMap(WeakHashMap<StubServer, SafetyArea>())
val StubServer.safety: SafetyArea get() = safetyAreas.getOrPut(this) { SafetyArea() }

fun safetyRoutes(s: StubServer) {
    val a = s.safety

    fun shareUrl(al: SosAlert) = "${s.baseUrl}share/${al.token}"

    /** The caller's contacts as saved in the profile, with the account each phone belongs to. */
    fun contacts(u: Account): List<Triple<String, String, Account?>> =
        listOf(u.emergencyName to u.emergencyPhone, u.emergency2Name to u.emergency2Phone)
            .filter { it.second.isNotBlank() }
            .map { (n, p) -> Triple(n, p, s.accounts.all.values.firstOrNull { it.id != u.id && phoneKey(it.phone) == phoneKey(p) }) }

    fun create(c: Call, rideId: Int): Map<String, Any?> {
        val u = c.user
        val lat = c.num("lat"); val lng = c.num("lng")
        // One live alert per user: a repeat returns it with the newer position.
        val al = a.alerts.firstOrNull { it.userId == u.id && it.active }
            ?: SosAlert(a.next(), u.id, rideId, lat, lng).also { a.alerts += it }
        if (lat != null && lng != null) { al.lat = lat; al.lng = lng; al.at = now() }
        val list = contacts(u)
        list.forEach { (_, _, acc) -> if (acc != null) al.notified += acc.id }
        val url = shareUrl(al)
        val text = "${u.name} needs help. Live location: $url"
        return ok(
            "alertId" to al.id, "shareUrl" to url, "message" to text,
            "contacts" to list.map { (n, p, acc) ->
                linkedMapOf("name" to n, "phone" to p, "hasApp" to (acc != null), "pushSent" to (acc != null),
                    "whatsappSent" to false, "smsSent" to false)
            },
            "emergencyNumbers" to s.config.extra["emergency"],
            "emergencyContact" to list.firstOrNull()?.let { mapOf("name" to it.first, "phone" to it.second) },
        )
    }

    s.post("sos") { c ->
        val rideId = c.int("ride_id") ?: 0
        if (rideId > 0) sosRide(s, c, rideId)
        create(c, rideId)
    }
    s.post("rides/{}/sos") { c ->
        val rideId = c.intParam(0)
        sosRide(s, c, rideId)
        create(c, rideId)
    }

    fun mine(c: Call): SosAlert {
        val u = c.user
        return a.alerts.firstOrNull { it.id == c.param(0).toIntOrNull() && it.userId == u.id }
            ?: throw Fail(404, "not_found", "Alert not found")
    }
    s.post("sos/{}/location") { c ->
        val al = mine(c)
        if (!al.active) return@post ok("active" to false)
        val lat = c.num("lat"); val lng = c.num("lng")
        if (lat == null || lng == null) throw Fail(400, "missing_position", "lat and lng are required")
        al.lat = lat; al.lng = lng; al.at = now()
        ok("active" to true)
    }
    s.post("sos/{}/stop") { c ->
        val al = mine(c)
        if (!al.active) throw Fail(409, "already_stopped", "This alert has already ended")
        al.active = false; al.stoppedAt = now()
        ok("active" to false, "message" to "Alert stopped")
    }
    s.get("sos/incoming") { c ->
        val u = c.user
        ok("alerts" to a.alerts.filter { u.id in it.notified }.map { al ->
            val from = s.accounts.all[al.userId]
            linkedMapOf("id" to al.id, "active" to al.active, "name" to from?.name, "phone" to from?.phone,
                "shareUrl" to shareUrl(al), "shareToken" to al.token, "lat" to al.lat, "lng" to al.lng, "at" to al.at)
        })
    }
    // The public live page of an alert (no login: whoever holds the link).
    s.get("share/{}") { c ->
        val al = a.alerts.firstOrNull { it.token == c.param(0) } ?: throw Fail(404, "not_found", "This link is not valid")
        val from = s.accounts.all[al.userId]
        ok("active" to al.active, "name" to from?.name, "phone" to from?.phone, "lat" to al.lat, "lng" to al.lng,
            "at" to al.at, "startedAt" to al.startedAt, "stoppedAt" to al.stoppedAt.takeIf { it > 0 })
    }

    s.post("me/emergency/test") { c ->
        val u = c.user
        val slot = c.int("slot") ?: 0
        val saved = when (slot) { 1 -> u.emergencyPhone; 2 -> u.emergency2Phone; else -> throw Fail(400, "invalid_slot", "Invalid contact") }
        if (saved.isBlank()) throw Fail(400, "no_contact", "Save this contact first")
        val recent = a.tests.count { it.userId == u.id && it.slot == slot && now() - it.at < a.testWindow }
        if (recent >= a.testLimit)
            throw Fail(429, "too_many_tests", "Too many test messages. Try again in ${a.testWindow / 60} minutes")
        val acc = s.accounts.all.values.firstOrNull { it.id != u.id && phoneKey(it.phone) == phoneKey(saved) }
        a.tests += EmergencyTestRec(u.id, slot, saved, now(), acc != null)
        ok("contacts" to listOf(linkedMapOf("slot" to slot, "phone" to saved, "pushSent" to (acc != null),
            "whatsappSent" to false, "smsSent" to false)), "remaining" to a.testLimit - recent - 1)
    }
}

/** The ride an SOS names must be the caller's (as rider or driver) and still running. */
private fun sosRide(s: StubServer, c: Call, rideId: Int) {
    val r = s.rides.rides[rideId] ?: throw Fail(404, "not_found", "Ride not found")
    if (r.customerId != c.user.id && r.driverId != c.user.id) throw Fail(403, "not_your_ride", "This ride is not yours")
    if (!r.isActive) throw Fail(409, "ride_ended", "This ride has ended")
}
