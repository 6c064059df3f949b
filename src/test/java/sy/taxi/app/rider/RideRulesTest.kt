package sy.taxi.app.rider

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sy.taxi.app.StubRule
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Ride
import sy.taxi.stub.rides

/** The ride rules the rider screen rests on, through the app's client; a test acts as the driver via the store. */
@RunWith(RobolectricTestRunner::class)
class RideRulesTest {
    @get:Rule val stub = StubRule()

    private val api get() = ApiClient.api
    private fun driver(phone: String, name: String, female: Boolean = false) =
        stub.server.accounts.create(phone, "secret1", name, "driver").also {
            stub.server.rides.driver(it.id).apply { available = true; lat = 33.51; lng = 36.28; lastPing = 1; this.female = female; car = "Kia" }
        }

    private fun request(extra: Map<String, Any?> = emptyMap()): Ride = runBlocking {
        val body = mapOf("pickup_lat" to 33.5130, "pickup_lng" to 36.2766, "pickup_address" to "Umayyad Square",
            "dest_lat" to 33.5200, "dest_lng" to 36.3170, "dest_address" to "Abbasiyyin", "customer_price" to 0.0,
            "service" to "taxi", "seats_needed" to 1) + extra
        val resp = api.createRide(body)
        assertTrue(ApiClient.errorMessage(resp, ""), resp.isSuccessful)
        resp.body()!!.ride!!
    }

    @Test fun priceMovesOnlyWithinBoundsInSteps() = runBlocking<Unit> {
        stub.loginAs("0933100001")
        val ride = request()
        assertEquals("pending", ride.status)
        assertTrue(ride.minPrice > 0 && ride.maxPrice > ride.minPrice)
        assertFalse(api.setPrice(ride.id, mapOf("price" to ride.minPrice - 500)).isSuccessful)
        assertFalse(api.setPrice(ride.id, mapOf("price" to ride.maxPrice + 500)).isSuccessful)
        val off = api.setPrice(ride.id, mapOf("price" to ride.minPrice + 250))
        assertTrue(off.errorBody()!!.string().contains("price_step"))
        assertTrue(api.setPrice(ride.id, mapOf("price" to ride.minPrice + 500)).body()!!.success)
        assertEquals(ride.minPrice + 500, api.live(ride.id).body()!!.ride!!.customerPrice, 0.1)
    }

    @Test fun acceptingAnOfferAssignsThatDriverAndClosesTheOthers() = runBlocking<Unit> {
        stub.loginAs("0933100002")
        val ride = request()
        val first = api.live(ride.id).body()!!
        assertEquals("Request sent", first.events.single().label)
        val store = stub.server.rides
        val r = store.rides[ride.id]!!
        val a = driver("0944100001", "Samer"); val b = driver("0944100002", "Omar")
        val offerA = store.offer(r, a.id, 9000.0, "").first
        store.offer(r, b.id, 8000.0, "")
        val (revised, updated) = store.offer(r, a.id, 7500.0, "")
        assertTrue(updated); assertEquals(2, revised.revision)

        // only the events after the cursor come back
        val live = api.live(ride.id, first.lastEventId).body()!!
        assertEquals(3, live.events.size)
        assertEquals(2, live.offers.size)
        assertEquals(first.lastEventId + 3, live.lastEventId)

        assertTrue(api.answerOffer(ride.id, offerA.id, mapOf("action" to "accept")).body()!!.success)
        val after = api.live(ride.id, live.lastEventId).body()!!
        assertEquals("accepted", after.ride!!.status)
        assertEquals("Samer", after.ride!!.driver!!.name)
        assertEquals(7500.0, after.ride!!.effectivePrice, 0.1)
        assertTrue(after.offers.isEmpty())
        assertEquals("closed", r.offers.first { it.driverId == b.id }.status)
        assertTrue(after.chat!!.enabled)
    }

    @Test fun anExpiredOfferCannotBeAccepted() = runBlocking<Unit> {
        stub.loginAs("0933100003")
        val ride = request()
        val store = stub.server.rides
        store.offerTtlSeconds = 0
        val o = store.offer(store.rides[ride.id]!!, driver("0944100003", "Fadi").id, 8000.0, "").first
        val offer = api.live(ride.id).body()!!.offers.single()
        assertTrue(offer.expired); assertFalse(offer.isOpen())
        val resp = api.answerOffer(ride.id, o.id, mapOf("action" to "accept"))
        assertEquals(410, resp.code())
        assertEquals("pending", api.live(ride.id).body()!!.ride!!.status)
    }

    @Test fun theRideMovesThroughItsStagesAndIsRatedOnce() = runBlocking<Unit> {
        stub.loginAs("0933100004")
        val ride = request()
        val store = stub.server.rides
        val r = store.rides[ride.id]!!
        val d = driver("0944100004", "Nour")
        assertFalse(runCatching { store.stage(r, d.id, "arrived") }.isSuccess)
        store.assign(r, d.id, r.fare)
        assertFalse(runCatching { store.stage(r, d.id, "ongoing") }.isSuccess)
        for (to in listOf("arrived", "ongoing")) {
            store.stage(r, d.id, to)
            assertEquals(to, api.activeRide().body()!!.ride!!.status)
        }
        store.stage(r, d.id, "completed")
        assertNull(api.activeRide().body()!!.ride)
        val unrated = api.live(ride.id).body()!!
        assertEquals("completed", unrated.ride!!.status)
        val rideApi = ApiClient.service(sy.taxi.app.data.api.RideApi::class.java)
        assertEquals(ride.id, rideApi.unrated().body()!!.ride!!.id)
        assertFalse(rideApi.rate(ride.id, mapOf("stars" to 6, "comment" to "")).isSuccessful)
        assertTrue(rideApi.rate(ride.id, mapOf("stars" to 5, "comment" to "")).body()!!.success)
        assertFalse(rideApi.rate(ride.id, mapOf("stars" to 4, "comment" to "")).isSuccessful)
        assertNull(rideApi.unrated().body()!!.ride)
    }

    @Test fun aWomenOnlyRequestAsksTheRiderWhenNoFemaleDriverAnswers() = runBlocking<Unit> {
        stub.loginAs("0933100005")
        val store = stub.server.rides
        store.femaleWindowSeconds = 0
        val ride = request(mapOf("female_driver_only" to true))
        val male = driver("0944100005", "Karim"); val female = driver("0944100006", "Hala", female = true)
        val live = api.live(ride.id).body()!!
        assertTrue(live.dispatch!!.needsGenderDecision)
        assertTrue(store.openFor(male.id).isEmpty())
        assertEquals(listOf(ride.id), store.openFor(female.id).map { it.id })
        assertFalse(runCatching { store.offer(store.rides[ride.id]!!, male.id, 8000.0, "") }.isSuccess)
        assertTrue(api.genderDecision(ride.id, mapOf("decision" to "open")).body()!!.success)
        assertFalse(api.live(ride.id).body()!!.dispatch!!.needsGenderDecision)
        assertTrue(store.offer(store.rides[ride.id]!!, male.id, 8000.0, "").first.isOpen)
    }
}
