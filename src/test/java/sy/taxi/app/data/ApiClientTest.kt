/*
 * Checks that a 401 answer to me(), sent with a token the server never issued, empties
 * Session.token and leaves Session logged out.
 */
package sy.taxi.app.data

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sy.taxi.app.StubRule

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    @get:Rule val stub = StubRule()

    @Test fun unknownTokenIsClearedOnUnauthorized() {
        Session.token = "stale-token"
        val resp = runBlocking { ApiClient.api.me() }
        assertEquals(401, resp.code())
        assertEquals("", Session.token)
        assertFalse(Session.isLoggedIn())
    }
}
