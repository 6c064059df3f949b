package sy.taxi.app.driver

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sy.taxi.app.StubRule
import sy.taxi.app.data.ApiClient
import sy.taxi.stub.driverProfileOf
import sy.taxi.stub.fees

/** The rules the driver screens rest on, through the app's client: the rider and the driver take turns. */
@RunWith(RobolectricTestRunner::class)
class DriverRulesTest {
    @get:Rule val stub = StubRule()
    private val fx = DriverFixture(stub)
    private val api get() = ApiClient.api

    @Test fun requestsShowOnlyToAnAvailableDriverInRange() = runBlocking<Unit> {
        val near = fx.driver("0944200001")
        val far = fx.driver("0944200002", "Omar", lat = 33.80, lng = 36.60)   // ~45 km away
        val rideId = fx.request(fx.rider("0933200001"))

        fx.use(near)
        assertTrue(api.driverLive().body()!!.requests.isEmpty())            // offline
        assertEquals(403, api.makeOffer(rideId, mapOf("price" to 9000.0)).code())
        driverProfileOf(stub.server, near).plateNo = ""
        val gate = api.setAvailability(mapOf("available" to true))
        assertEquals(403, gate.code())
        assertTrue(gate.errorBody()!!.string().contains("profile_incomplete"))
        driverProfileOf(stub.server, near).plateNo = "123456"
        assertTrue(api.setAvailability(mapOf("available" to true)).body()!!.success)
        val live = api.driverLive(33.5135, 36.2770).body()!!
        assertEquals(listOf(rideId), live.requests.map { it.id })
        assertTrue(live.readiness!!.available == true)

        fx.use(far)
        assertTrue(api.setAvailability(mapOf("available" to true)).body()!!.success)
        assertTrue(api.driverLive().body()!!.requests.isEmpty())
        assertEquals(403, api.makeOffer(rideId, mapOf("price" to 9000.0)).code())
    }

    @Test fun aRepeatedOfferRevisesTheSameOfferAndTheRidersChoiceAssigns() = runBlocking<Unit> {
        val d = fx.driver("0944200003")
        val rider = fx.rider("0933200003")
        val rideId = fx.request(rider)
        fx.use(d); api.setAvailability(mapOf("available" to true))
        val first = api.makeOffer(rideId, mapOf("price" to 9000.0)).body()!!
        val second = api.makeOffer(rideId, mapOf("price" to 8500.0, "message" to "5 min")).body()!!
        assertFalse(first.updated); assertTrue(second.updated)
        assertEquals(first.offer!!.id, second.offer!!.id)
        assertEquals(2, second.offer!!.revision)
        assertEquals(8500.0, api.driverLive().body()!!.requests.single().myOffer!!.price, 0.1)

        fx.use(rider)
        val offer = api.live(rideId).body()!!.offers.single()
        assertEquals(2, offer.revision); assertEquals("5 min", offer.message)
        assertTrue(api.answerOffer(rideId, offer.id, mapOf("action" to "accept")).body()!!.success)

        fx.use(d)
        val live = api.driverLive().body()!!
        assertEquals("accepted", live.active!!.ride!!.status)
        assertEquals(8500.0, live.active!!.ride!!.effectivePrice, 0.1)
        assertTrue(live.requests.isEmpty())
    }

    @Test fun stagesMoveInOrderAndCompletionBillsTheRoundedFee() = runBlocking<Unit> {
        stub.server.config.commissionPercent = 7.5
        val d = fx.driver("0944200004")
        val rider = fx.rider("0933200004")
        val rideId = fx.request(rider)
        fx.use(d); api.setAvailability(mapOf("available" to true))
        val offerId = api.makeOffer(rideId, mapOf("price" to 12500.0)).body()!!.offer!!.id
        fx.use(rider); api.answerOffer(rideId, offerId, mapOf("action" to "accept"))
        val cursor = api.live(rideId).body()!!.lastEventId

        fx.use(d)
        assertEquals(409, api.markOngoing(rideId).code())
        assertEquals(409, api.markCompleted(rideId).code())
        assertEquals("arrived", api.markArrived(rideId).body()!!.ride!!.status)
        assertEquals(409, api.markArrived(rideId).code())
        api.markOngoing(rideId)
        val done = api.markCompleted(rideId).body()!!.ride!!
        assertEquals("completed", done.status)
        assertTrue(done.payCode.isNotBlank() && done.awaitingPayment)

        fx.use(rider)
        val labels = api.live(rideId, cursor).body()!!.events.map { it.label }
        assertEquals(listOf("The driver has arrived", "The ride has started", "The ride is completed"), labels)

        fx.use(d)
        val fees = ApiClient.service(sy.taxi.app.data.api.FeesApi::class.java).fees().body()!!.fees!!
        val inv = fees.activeInvoices!!.single()
        assertEquals(938.0, inv.amount, 0.001)          // 12 500 × 7.5 % = 937.5 → 938
        assertEquals("open", inv.status)
        assertEquals(938.0, fees.unpaidTotal, 0.001)
        assertFalse(fees.locked)
        // past its deadline the open invoice locks the driver out of going online
        stub.server.fees.invoices.values.single().dueAt = sy.taxi.stub.now() - 1
        assertEquals(403, api.setAvailability(mapOf("available" to true)).code())
        assertTrue(api.driverLive().body()!!.getFees()!!.locked)
    }

    @Test fun theWalletPaysOnlyWithEnoughBalance() = runBlocking<Unit> {
        val d = fx.driver("0944200005")
        val rider = fx.rider("0933200005")
        val rideId = fx.request(rider)
        fx.use(d); api.setAvailability(mapOf("available" to true))
        api.acceptRide(rideId)
        api.markArrived(rideId); api.markOngoing(rideId)
        val code = api.markCompleted(rideId).body()!!.ride!!.payCode

        fx.use(rider)
        val info = api.paymentInfo(code).body()!!.payment!!
        assertTrue(info.isMine); assertFalse(info.canPayFromWallet)
        assertEquals(info.amount, info.commission + info.driverShare, 0.001)
        val refused = api.payFromWallet(code)
        assertEquals(409, refused.code())
        assertTrue(refused.errorBody()!!.string().contains("insufficient_balance"))
        rider.balance = info.amount + 1000
        assertTrue(api.payFromWallet(code).body()!!.success)
        assertEquals(1000.0, api.wallet().body()!!.balance, 0.001)
        assertTrue(api.paymentInfo(code).body()!!.payment!!.isPaid)
        assertEquals(409, api.payFromWallet(code).code())
    }
}
