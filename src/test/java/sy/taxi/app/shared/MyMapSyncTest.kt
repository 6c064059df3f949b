/*
 * Checks that saved places survive sync races against the stub server, and that a city refresh
 * replaces the built-in list. Each test logs in through the stub rule, changes places locally with
 * create or delete, and triggers a sync with syncSoon or leaves it to run. It then polls with
 * waitUntil until isSynced holds or the item list settles. A place made on the phone has a
 * negative id until the server gives it a positive one. Holding the server's favorites lock lets a
 * test slip a delete or an account switch in while a create is still in flight.
 */
package sy.taxi.app.shared

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sy.taxi.app.StubRule
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.MyMap
import sy.taxi.app.data.Places
import sy.taxi.stub.StubServer
import sy.taxi.stub.favorites

/** Saved places made offline reach the server once it answers; later changes arrive through `since`. */
@RunWith(RobolectricTestRunner::class)
class MyMapSyncTest {
    /**
     * The rule owns the stub server for each test; the test reaches it through stub.server and can
     * swap that field for a new instance.
     */
    @get:Rule val stub = StubRule()
    /**
     * A getter, so each use reads the current Robolectric application instead of one captured when
     * the class is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test fun placeCreatedOfflineIsSentOnceOnlineThenIncrementalSyncFollowsTheServer() {
        stub.loginAs("0933100200")
        // The port is kept so the restarted server answers at the same address the session already
        // points at.
        val port = stub.server.port
        stub.server.stop()                                   // no server: the phone is offline

        val made = MyMap.create(app, 33.5102, 36.2913, "Gym", "2nd floor", "place", MyMap.COLORS[1])
        // A negative id marks a place that only the phone knows.
        assertTrue(made.id < 0)
        MyMap.syncSoon(app)
        // Gives the sync attempt against the stopped server time to run and fail. The place must
        // still be listed locally and not count as synced.
        Thread.sleep(1200); stub.waitUntil { true }
        assertEquals(listOf("Gym"), MyMap.items(app).map { it.label })
        assertFalse(MyMap.isSynced(app))

        stub.server = StubServer(port).start()               // back online, same server address
        stub.loginAs("0933100200")
        MyMap.syncSoon(app)
        stub.waitUntil { MyMap.isSynced(app) }
        val synced = MyMap.items(app).single()
        // After upload the local place carries the server's positive id, which then keys the
        // server-side lookup.
        assertTrue(synced.id > 0)
        val stored = stub.server.favorites.all[synced.id]!!
        assertEquals("2nd floor", stored.note)
        assertEquals(MyMap.COLORS[1], stored.color)
        assertEquals(33.5102, stored.lat, 1e-9)

        // another device adds home and removes the gym: the next sync brings both changes
        runBlocking {
            // Calls the API directly, bypassing the MyMap store, so the phone can learn of these
            // changes only through its next sync.
            ApiClient.api.addFavorite(mapOf("label" to "Home", "lat" to 33.52, "lng" to 36.28, "address" to "", "icon" to "🏠"))
            ApiClient.api.deleteFavorite(synced.id)
        }
        MyMap.syncSoon(app)
        stub.waitUntil { MyMap.items(app).map { it.label } == listOf("Home") }
        // The record was sent with no kind field, only an icon, yet it arrives on the phone with
        // kind home.
        assertEquals("home", MyMap.items(app).single().kind)
    }

    @Test fun aPlaceDeletedWhileItsCreateIsOnItsWayIsGoneFromTheServerToo() {
        val me = stub.loginAs("0933100202")
        val fav = stub.server.favorites
        // While this block holds the lock, the create already sent cannot finish. The sleep lets
        // it reach the server before the local delete is issued.
        synchronized(fav) {                                  // the server holds the create until the delete is made
            val made = MyMap.create(app, 33.5102, 36.2913, "Gym", "", "place", MyMap.COLORS[0])
            Thread.sleep(1500)
            MyMap.delete(app, made)
        }
        stub.waitUntil { MyMap.isSynced(app) }
        assertTrue(MyMap.items(app).isEmpty())
        // Once the held create completes, no place of this owner may remain on the server.
        assertTrue(fav.all.values.none { it.owner == me.id })
    }

    @Test fun anotherAccountsQueueIsSentOnceWhenTheAccountChangesDuringASync() {
        val first = stub.loginAs("0933100203")
        val fav = stub.server.favorites
        synchronized(fav) {                                  // the first account's create is on its way
            MyMap.create(app, 33.5102, 36.2913, "Gym", "", "place", MyMap.COLORS[0])
            Thread.sleep(1500)
            // The account switches while the first account's create is held. The second create
            // must go out under the new login only.
            stub.loginAs("0933100204")
            MyMap.create(app, 33.52, 36.28, "Home", "", "home", MyMap.COLORS[0])
        }
        stub.waitUntil { MyMap.isSynced(app) }
        // Reads the server's map under the same lock the server uses.
        synchronized(fav) {
            assertEquals(listOf("Gym"), fav.all.values.filter { it.owner == first.id }.map { it.label })
            assertEquals(listOf("Home"), fav.all.values.filter { it.owner != first.id }.map { it.label })
        }
        // Only the current account's places remain on the phone.
        assertEquals(listOf("Home"), MyMap.items(app).map { it.label })
    }

    @Test fun citiesFromTheServerReplaceTheBuiltInList() {
        stub.loginAs("0933100201")
        // refresh is a suspending call, run here through runBlocking. Afterwards the list comes
        // from the server, so isBuiltin is false.
        runBlocking { Places.refresh(app) }
        assertFalse(Places.isBuiltin())
        assertNotNull(Places.findByName(app, "homs"))
        assertEquals("Qamishli · Al-Hasakah", Places.label(Places.findByName(app, "Qamishli")!!))
    }
}
