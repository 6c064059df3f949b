package sy.taxi.app.driverprofile

import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sy.taxi.app.StubRule
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.api.DriverApi
import sy.taxi.app.data.api.ProfileApi
import sy.taxi.app.data.api.Safety414Api
import sy.taxi.app.data.model.DriverDocs

/** Rules of the driver's profile, radius and documents, through the app's APIs against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DriverProfileRulesTest {
    @get:Rule val stub = StubRule()
    private val driver get() = ApiClient.service(DriverApi::class.java)
    private val docs get() = ApiClient.service(Safety414Api::class.java)

    private fun photo(bytes: ByteArray = byteArrayOf(1, 2, 3)) =
        MultipartBody.Part.createFormData("photo", "photo.jpg", bytes.toRequestBody("image/jpeg".toMediaType()))

    private fun parseDocs(o: JsonObject?): DriverDocs? = o?.get("docs")?.let { Gson().fromJson(it, DriverDocs::class.java) }

    private fun missing() = runBlocking { driver.profile() }.body()!!.missingFields!!.map { it.key }

    @Test fun missingFieldsFollowWhatTheDriverHasGiven() {
        stub.loginAs("0944100001", role = "driver")
        val first = runBlocking { driver.profile() }.body()!!
        assertEquals(false, first.profileComplete)
        assertTrue(first.missingFields!!.map { it.key }.containsAll(listOf("fullName", "plateNo", "vehicleType", "photo", "services")))
        assertTrue(first.allowedServices.isEmpty())

        val saved = runBlocking { driver.saveProfile(mapOf(
            "fullName" to "Samer Ali", "nationalId" to "0101", "licenseNo" to "L-9", "city" to "Damascus", "gender" to "male",
            "vehicleType" to "pickup", "vehicleCondition" to "good", "carMake" to "Kia", "carModel" to "Bongo",
            "carColor" to "White", "carYear" to 2015, "plateNo" to "123456", "seats" to 2, "services" to listOf("cargo", "taxi"),
        )) }.body()!!
        // A pickup needs its load; taxi isn't a pickup's service, so only cargo is kept.
        assertEquals(listOf("cargoKg", "photo"), saved.missingFields!!.map { it.key })
        assertEquals(listOf("cargoKg", "photo"), saved.driver!!.missingFields.map { it.key })
        assertEquals(listOf("cargo"), saved.driver!!.services)
        assertEquals(listOf("cargo", "moving"), saved.allowedServices.map { it.key })

        assertEquals(422, runBlocking { driver.saveProfile(mapOf("carYear" to 1900)) }.code())
        runBlocking { driver.saveProfile(mapOf("cargoKg" to 900)) }
        val up = runBlocking { ApiClient.service(ProfileApi::class.java).uploadPhoto(photo()) }.body()!!
        assertEquals(emptyList<String>(), up.missingFields!!.map { it.key })
        assertTrue(runBlocking { driver.profile() }.body()!!.driver!!.profileComplete)
        assertEquals(emptyList<String>(), missing())
    }

    @Test fun radiusStaysWithinZeroToTenInHalfKilometreSteps() {
        stub.loginAs("0944100002", role = "driver")
        fun set(r: Double) = runBlocking { driver.radius(mapOf("radius" to r)) }
        assertEquals(3.5, set(3.3).body()!!.serviceRadius, 0.0)
        assertEquals(10.0, set(10.0).body()!!.serviceRadius, 0.0)
        assertEquals(422, set(10.5).code())
        assertEquals(422, set(-0.5).code())
        assertEquals(10.0, runBlocking { driver.profile() }.body()!!.driver!!.serviceRadius, 0.0)
        val none = set(0.0).body()!!
        assertEquals(0.0, none.serviceRadius, 0.0)
        assertEquals("No limit", none.serviceRadiusLabel)
    }

    @Test fun documentsCompleteWithLicenceIdAndACarPhotoAndAreServedBack() {
        stub.loginAs("0944100003", role = "driver")
        val bytes = byteArrayOf(9, 8, 7, 6)
        runBlocking { docs.uploadDoc("license", photo(bytes)); docs.uploadDoc("id", photo()) }
        var d = parseDocs(runBlocking { docs.driverProfileRaw() }.body())!!
        assertFalse(d.complete)
        assertEquals("missing", d.status)
        repeat(5) { assertTrue(runBlocking { docs.uploadCar(photo()) }.isSuccessful) }
        assertEquals(409, runBlocking { docs.uploadCar(photo()) }.code())
        val afterDelete: JsonObject = runBlocking { docs.deleteCar(2) }.body()!!
        d = parseDocs(afterDelete)!!
        assertEquals(listOf(1, 3, 4, 5), d.cars!!.map { it.n })
        assertTrue(d.complete)
        assertEquals("pending", d.status)
        val served = OkHttpClient().newCall(Request.Builder().url(d.license!!.url!!).build()).execute().body!!.bytes()
        assertArrayEquals(bytes, served)

        assertTrue(runBlocking { docs.deleteDoc("id") }.isSuccessful)
        assertEquals(404, runBlocking { docs.deleteDoc("id") }.code())
        assertFalse(parseDocs(runBlocking { docs.driverProfileRaw() }.body())!!.complete)
    }
}
