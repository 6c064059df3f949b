package sy.taxi.app.driver

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import sy.taxi.app.StubRule
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Ride
import sy.taxi.app.data.Session
import sy.taxi.stub.Account
import sy.taxi.stub.StoredFile
import sy.taxi.stub.driverProfileOf
import sy.taxi.stub.rides

/** Accounts and requests for the driver tests: a driver whose profile and documents are complete (as an operator would leave them), and a rider's request through the app's client. */
class DriverFixture(private val stub: StubRule) {
    val s get() = stub.server

    fun driver(phone: String, name: String = "Samer", lat: Double = 33.5135, lng: Double = 36.2770): Account =
        s.accounts.create(phone, "secret1", name, "driver").also { a ->
            driverProfileOf(s, a).apply {
                fullName = name; nationalId = "01020304"; licenseNo = "L-77"; city = "Damascus"; gender = "male"
                vehicleType = "car"; vehicleCondition = "good"; carMake = "Kia"; carModel = "Rio"; carColor = "White"
                carYear = 2018; plateNo = "123456"; services = listOf("taxi"); photoUrl = "/p.jpg"
                license = StoredFile("/l.jpg"); idDoc = StoredFile("/i.jpg"); cars += 1 to StoredFile("/c.jpg")
            }
            s.rides.driver(a.id).apply { this.lat = lat; this.lng = lng; lastPing = 1; car = "Kia Rio"; plate = "123456" }
        }

    fun rider(phone: String, name: String = "Lina"): Account = s.accounts.create(phone, "secret1", name, "rider")

    /** Acts as [a] from now on (a fresh token, as after a login). */
    fun use(a: Account) {
        Session.token = s.accounts.issue(a); Session.role = a.role; Session.phone = a.phone; Session.name = a.name
    }

    /** The rider [a] asks for a ride near Umayyad Square. */
    fun request(a: Account, pickupLat: Double = 33.5130, pickupLng: Double = 36.2766): Ride = runBlocking {
        use(a)
        val resp = ApiClient.api.createRide(mapOf("pickup_lat" to pickupLat, "pickup_lng" to pickupLng, "pickup_address" to "Umayyad Square",
            "dest_lat" to 33.5200, "dest_lng" to 36.3170, "dest_address" to "Abbasiyyin", "customer_price" to 0.0,
            "service" to "taxi", "seats_needed" to 1))
        assertTrue(ApiClient.errorMessage(resp, ""), resp.isSuccessful)
        resp.body()!!.ride!!
    }
}
