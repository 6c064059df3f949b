// The driver's side of the backend stand-in (stands in for the real dispatch service): going
// online, the live view (requests, active ride, fees, readiness), offers, accept/decline and the
// stages of a ride, all on the ride store (s.rides). Rules: a driver sees (and may answer) pending
// rides only while available, located, not locked for fees, without a ride of his own and within
// his service radius (or the search radius); going online asks the profile gate first; completing
// a ride makes its commission invoice and pay code (s.fees).
package sy.taxi.stub

fun driverRoutes(s: StubServer) {
    val st = s.rides
    val fs = s.fees

    fun driver(c: Call): Account = c.user.also { if (it.role != "driver") throw Fail(403, "not_driver", "This is for drivers only") }

    fun radius(a: Account): Double = driverProfileOf(s, a).serviceRadius.takeIf { it > 0 }
        ?: (s.config.extra["searchRadiusKm"] as? Double ?: 7.0)

    /** Pending rides this driver may see and answer now. */
    fun requestsFor(a: Account): List<RideRec> {
        val d = st.driver(a.id)
        if (!d.available || !d.hasLocation || fs.locked(a.id) || st.driverActive(a.id) != null) return emptyList()
        val km = radius(a)
        return st.openFor(a.id).filter { Geo.km(d.lat, d.lng, it.pickup.lat, it.pickup.lng) <= km }
    }

    fun visible(c: Call, a: Account): RideRec {
        val r = st.ride(c.intParam(0))
        if (requestsFor(a).none { it.id == r.id }) {
            if (r.status != "pending") throw Fail(409, "ride_taken", "This request is no longer open")
            throw Fail(403, "not_available", "Go online near the pickup to answer this request")
        }
        return r
    }

    fun rideJson(r: RideRec, a: Account) = st.json(r, a.id) + fs.payFields(r)

    fun stats(a: Account): Map<String, Any?> {
        val done = fs.completedRides(a.id)
        val today = done.filter { it.finishedAt >= fs.startOfDay(0) }
        val d = st.driver(a.id)
        return linkedMapOf("todayRides" to today.size, "todayEarnings" to today.sumOf { it.totalPrice }, "totalRides" to done.size,
            "balance" to a.balance, "rating" to d.rating)
    }

    s.post("driver/availability") { c ->
        val a = driver(c)
        val on = c.bool("available") ?: throw Fail(400, "missing_fields", "available is required")
        if (on) {
            profileGate(c, a)?.let { return@post it }
            if (fs.locked(a.id)) throw Fail(403, "account_locked", fs.lockedNote(a.id) ?: "Your account is locked")
        }
        val d = st.driver(a.id)
        val lat = c.num("lat"); val lng = c.num("lng")
        synchronized(d) {
            d.available = on
            if (lat != null && lng != null && !(lat == 0.0 && lng == 0.0)) { d.lat = lat; d.lng = lng; d.lastPing = now() }
        }
        ok("available" to on, "message" to if (on) "You are online" else "You are offline")
    }

    s.get("driver/live") { c ->
        val a = driver(c)
        val d = st.driver(a.id)
        val lat = c.num("lat"); val lng = c.num("lng")
        if (lat != null && lng != null && !(lat == 0.0 && lng == 0.0)) synchronized(d) { d.lat = lat; d.lng = lng; d.lastPing = now() }
        val active = st.driverActive(a.id)
        val requests = requestsFor(a).onEach { st.markSeen(it, a.id) }
        val p = driverProfileOf(s, a)
        val missing = missingProfileFields(p) + missingDocs(p)
        ok(
            "driver" to st.driverJson(a.id) + mapOf("profileComplete" to missing.isEmpty(), "hasProfile" to missing.isEmpty(),
                "missingFields" to c.options(missing)),
            "active" to active?.let { st.live(it, a.id, 0) + mapOf("ride" to rideJson(it, a)) },
            "requests" to requests.map { rideJson(it, a) },
            "settlement" to fs.feesJson(a.id),
            "readiness" to linkedMapOf(
                "activeRide" to (active?.id ?: 0), "activeStatus" to active?.status, "pendingTotal" to st.openFor(a.id).size,
                "approved" to (p.approvalStatus == 1), "locked" to fs.locked(a.id), "available" to d.available,
                "online" to d.available, "hasLocation" to d.hasLocation, "services" to d.services, "serviceRadius" to radius(a),
                "hasProfile" to missing.isEmpty(), "lockedNote" to fs.lockedNote(a.id),
                "lastPingAgoMin" to (if (d.hasLocation) ((now() - d.lastPing) / 60).toInt() else -1)),
            "blocked" to emptyList<Any>(), "serverTime" to now(),
        )
    }

    s.get("driver/requests") { c ->
        val a = driver(c)
        ok("requests" to requestsFor(a).map { rideJson(it, a) })
    }

    s.get("driver/stats") { c ->
        val a = driver(c)
        ok("driver" to st.driverJson(a.id), "stats" to stats(a), "currency" to s.config.currency)
    }

    s.post("rides/{}/offers") { c ->
        val a = driver(c)
        val r = visible(c, a)
        val price = c.num("price") ?: throw Fail(400, "invalid_price", "Enter a price")
        val (o, updated) = st.offer(r, a.id, price, c.str("message")?.trim().orEmpty())
        ok("offer" to st.offerJson(r, o), "updated" to updated, "ride" to rideJson(r, a),
            "message" to if (updated) "Offer updated" else "Offer sent")
    }

    s.post("rides/{}/offers/withdraw") { c ->
        val a = driver(c)
        st.withdraw(st.ride(c.intParam(0)), a.id)
        ok("message" to "Offer withdrawn")
    }

    // السائق يقبل بسعر الراكب مباشرة
    s.post("rides/{}/accept") { c ->
        val a = driver(c)
        val r = visible(c, a)
        st.assign(r, a.id, r.effectivePrice)
        ok("pending" to false, "ride" to rideJson(r, a), "message" to "The ride is yours")
    }

    s.post("rides/{}/decline") { c ->
        val a = driver(c)
        val r = st.ride(c.intParam(0))
        synchronized(r) {
            r.declinedBy += a.id
            r.offers.filter { it.driverId == a.id && it.status == "offered" }.forEach { it.status = "withdrawn"; it.updatedAt = now() }
        }
        ok("message" to "Request hidden")
    }

    for (stage in listOf("arrived", "ongoing", "completed")) {
        s.post("rides/{}/$stage") { c ->
            val a = driver(c)
            val r = st.ride(c.intParam(0))
            st.stage(r, a.id, stage)
            if (stage == "completed") fs.completed(r)
            ok("ride" to rideJson(r, a))
        }
    }
}
