package sy.taxi.app.driver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import sy.taxi.app.StubRule
import sy.taxi.app.data.Session
import sy.taxi.stub.Account
import sy.taxi.stub.RideRec
import sy.taxi.stub.Spot
import sy.taxi.stub.StoredFile
import sy.taxi.stub.driverProfileOf
import sy.taxi.stub.fees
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
            a.emergencyName = "Home"; a.emergencyPhone = "0933000000"
        }

    fun rider(phone: String, name: String = "Lina"): Account = s.accounts.create(phone, "secret1", name, "rider")

    /** Acts as [a] from now on (a fresh token, as after a login). */
    fun use(a: Account) {
        Session.token = s.accounts.issue(a); Session.role = a.role; Session.phone = a.phone; Session.name = a.name
    }

    private val tokens = mutableMapOf<Int, String>()
    private val http = OkHttpClient()

    /** A call as [a] through the HTTP API with its own token, so a screen keeps the session it runs with. */
    fun call(a: Account, method: String, path: String, body: Map<String, Any?> = emptyMap()): JsonObject {
        val token = tokens.getOrPut(a.id) { s.accounts.issue(a) }
        val req = Request.Builder().url(s.baseUrl + path).header("X-Auth-Token", token)
        if (method == "POST") req.post(Gson().toJson(body).toRequestBody("application/json".toMediaType()))
        http.newCall(req.build()).execute().use { return JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    /** The rider [a] asks for a ride near Umayyad Square; returns the ride id. */
    fun request(a: Account): Int {
        val r = call(a, "POST", "rides", mapOf("pickup_lat" to 33.5130, "pickup_lng" to 36.2766, "pickup_address" to "Umayyad Square",
            "dest_lat" to 33.5200, "dest_lng" to 36.3170, "dest_address" to "Abbasiyyin", "customer_price" to 0.0,
            "service" to "taxi", "seats_needed" to 1))
        check(r["success"].asBoolean) { r.toString() }
        return r["ride"].asJsonObject["id"].asInt
    }

    /** A ride [d] drove for [rider] at [price], completed earlier (its invoice and pay code made). */
    fun completedRide(d: Account, rider: Account, price: Double = 10000.0): RideRec {
        val st = s.rides
        val r = st.create(rider, Spot(33.5130, 36.2766, "Umayyad Square"), Spot(33.5200, 36.3170, "Abbasiyyin"), "taxi", 1, false)
        st.assign(r, d.id, price)
        for (stage in listOf("arrived", "ongoing", "completed")) st.stage(r, d.id, stage)
        s.fees.completed(r)
        return r
    }
}
