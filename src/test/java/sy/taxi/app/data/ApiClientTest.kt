package sy.taxi.app.data

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sy.taxi.app.StubRule

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    @get:Rule val stub = StubRule()

    private fun login(phone: String, password: String) = runBlocking {
        ApiClient.api.login(mapOf("phone" to phone, "password" to password, "device" to Session.deviceLabel))
    }

    @Test fun registeredUserLogsInAndMeReturnsThatUser() {
        stub.server.accounts.create("0933000001", "secret1", "Rami")
        val resp = login("0933000001", "secret1")
        assertTrue(resp.isSuccessful && resp.body()!!.success)
        Session.save(resp.body()!!)
        val me = runBlocking { ApiClient.api.me() }.body()!!
        assertEquals("Rami", me.user!!.name)
        assertEquals("0933000001", Session.phone)
    }

    @Test fun wrongPasswordShowsTheServersError() {
        stub.server.accounts.create("0933000002", "secret1", "Lina")
        val resp = login("0933000002", "nope!!")
        assertFalse(resp.isSuccessful)
        assertEquals("Wrong phone number or password", ApiClient.errorMessage(resp, "fallback"))
    }

    @Test fun unknownTokenIsClearedOnUnauthorized() {
        Session.token = "stale-token"
        val resp = runBlocking { ApiClient.api.me() }
        assertEquals(401, resp.code())
        assertEquals("", Session.token)
        assertFalse(Session.isLoggedIn())
    }
}
