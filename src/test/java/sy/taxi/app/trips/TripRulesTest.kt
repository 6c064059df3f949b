package sy.taxi.app.trips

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
import sy.taxi.app.data.Session
import sy.taxi.app.data.api.TripApi
import sy.taxi.stub.Account
import sy.taxi.stub.tripsOf

/** The trip rules the screen rests on, through the app's TripApi against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class TripRulesTest {
    @get:Rule val stub = StubRule()
    private val api get() = ApiClient.service(TripApi::class.java)

    private fun act(a: Account) { Session.token = stub.server.accounts.issue(a) }

    private fun publish(private: Boolean, seats: Int = 4, inHours: Long = 24): Int = runBlocking {
        val r = api.publish(mapOf(
            "from_city" to "Damascus", "to_city" to "Aleppo", "depart_time" to System.currentTimeMillis() / 1000 + inHours * 3600,
            "is_private" to if (private) "1" else "0", "seats_total" to seats, "price_per_seat" to 20000.0,
            "price_private" to 70000.0, "meeting_point" to "", "luggage_allowed" to "1", "smoking_allowed" to "0",
            "women_only" to "0", "notes" to "", "accepted_payments" to "",
        ))
        assertTrue(r.body()!!.success)
        r.body()!!.trip!!.id
    }

    private fun book(id: Int, seats: Int) = runBlocking { api.book(id, mapOf("seats" to seats, "payment_method" to "cash", "notes" to "")) }
    private fun trip(id: Int) = runBlocking { api.trip(id) }.body()!!.trip!!
    private fun found(seats: Int) = runBlocking { api.search("Damascus", "Aleppo", "", "", seats) }.body()!!.trips.orEmpty().map { it.id }

    @Test fun seatsGoDownOnBookingUpOnCancelAndAreNeverOversold() {
        val driver = stub.loginAs("0944000001", role = "driver")
        val id = publish(private = false, seats = 4)
        val a = stub.loginAs("0933000001")
        val first = book(id, 3).body()!!.booking!!
        // العربون = عربون المقعد × المقاعد، والباقي = المجموع − العربون.
        assertEquals(60000.0, first.totalPrice, 0.0)
        assertEquals(trip(id).deposit * 3, first.depositAmount, 0.0)
        assertEquals(60000.0 - first.depositAmount, first.remainingAmount, 0.0)
        assertEquals(1, trip(id).seatsLeft)
        assertFalse(id in found(2))

        stub.loginAs("0933000002")
        val tooMany = book(id, 2)
        assertEquals(409, tooMany.code())
        assertTrue(book(id, 1).body()!!.success)
        assertEquals("full", trip(id).status)
        assertFalse(trip(id).isBookable)
        assertFalse(id in found(1))

        act(a)
        val mine = runBlocking { api.myBookings() }.body()!!.bookings!!.single()
        assertTrue(runBlocking { api.cancelBooking(mine.id) }.body()!!.success)
        assertEquals(3, trip(id).seatsLeft)
        assertEquals("open", trip(id).status)
        assertTrue(id in found(3))

        act(driver)
        val passengers = runBlocking { api.driverTrips() }.body()!!.trips!!.single().bookings!!
        assertEquals(listOf("cancelled", "pending"), passengers.map { it.status })
    }

    @Test fun privateTripBooksTheWholeCarOnce() {
        stub.loginAs("0944000002", role = "driver")
        val id = publish(private = true, seats = 4)
        stub.loginAs("0933000003")
        val b = book(id, 1).body()!!.booking!!
        assertEquals(70000.0, b.totalPrice, 0.0)
        assertEquals(trip(id).deposit, b.depositAmount, 0.0)
        assertEquals(0, trip(id).seatsLeft)
        assertEquals("full", trip(id).status)
        stub.loginAs("0933000004")
        assertEquals(409, book(id, 1).code())
    }

    @Test fun cancelIsRefusedOnceEndedAndTripCancelEndsItsBookings() {
        val driver = stub.loginAs("0944000003", role = "driver")
        val id = publish(private = false)
        val rider = stub.loginAs("0933000005")
        val b1 = book(id, 1).body()!!.booking!!
        val b2 = book(id, 1).body()!!.booking!!
        assertTrue(runBlocking { api.cancelBooking(b1.id) }.body()!!.success)
        assertEquals(409, runBlocking { api.cancelBooking(b1.id) }.code())
        for (status in listOf("completed", "no_show")) {
            tripsOf(stub.server).bookings[b2.id]!!.status = status
            assertEquals(409, runBlocking { api.cancelBooking(b2.id) }.code())
        }
        tripsOf(stub.server).bookings[b2.id]!!.status = "pending"

        // رحلة السائق: يلغيها فتُلغى حجوزاتها، ولا تُلغى مرتين.
        act(rider)
        assertEquals(404, runBlocking { api.cancelTrip(id) }.code())
        act(driver)
        assertTrue(runBlocking { api.cancelTrip(id) }.body()!!.success)
        assertEquals(409, runBlocking { api.cancelTrip(id) }.code())
        act(rider)
        assertEquals("cancelled", runBlocking { api.myBookings() }.body()!!.bookings!!.first { it.id == b2.id }.status)
        assertFalse(id in found(1))
    }

    @Test fun searchFiltersByPlaceDateTypeAndKeepsOnlyFutureOpenTrips() {
        stub.loginAs("0944000004", role = "driver")
        val shared = publish(private = false)
        val whole = publish(private = true)
        val soon = tripsOf(stub.server).trips[shared]!!.departTime
        val day = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(java.util.Date(soon * 1000))
        fun ids(from: String, type: String, date: String = "") =
            runBlocking { api.search(from, "", date, type, 1) }.body()!!.trips.orEmpty().map { it.id }
        assertEquals(listOf(shared, whole), ids("damascus", ""))
        assertEquals(listOf(whole), ids("", "private"))
        assertEquals(listOf(shared), ids("", "shared", day))
        assertEquals(emptyList<Int>(), ids("Homs", ""))
        assertEquals(emptyList<Int>(), ids("", "", "2001-01-01"))
        // The publish refuses a past departure.
        val past = runBlocking { api.publish(mapOf("from_city" to "Damascus", "to_city" to "Homs", "depart_time" to 1000L,
            "is_private" to "0", "seats_total" to 2, "price_per_seat" to 1.0, "price_private" to 0.0)) }
        assertEquals(422, past.code())
    }
}
