package sy.taxi.app

import android.os.Looper
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sy.taxi.app.data.Session
import sy.taxi.app.ui.safety.DocsReminder
import sy.taxi.app.ui.safety.EmergencyPrompt
import sy.taxi.app.ui.safety.SosIncoming
import sy.taxi.app.ui.theme.ThemeManager
import sy.taxi.app.util.Lang
import sy.taxi.stub.StubServer

/**
 * Starts the stand-in server on 127.0.0.1 for one test and points the app at it through its own
 * setting, Session.baseUrl, as a user would through the server dialog.
 */
class StubRule : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer().start()
        val app = RuntimeEnvironment.getApplication()
        Session.init(app)
        Lang.init(app)
        Session.baseUrl = server.baseUrl
        // One app process stands for many users here, and the main looper is wiped between tests:
        // a request an earlier test left in flight never clears its mark, and its throttle holds.
        SosIncoming.polling = false
        static(SosIncoming::class.java, "lastPoll").setLong(null, 0L)
        static(ThemeManager::class.java, "syncing").setBoolean(null, false)
        static(ThemeManager::class.java, "syncedFor").set(null, null)
        static(DocsReminder::class.java, "checking").setBoolean(null, false)
        static(DocsReminder::class.java, "lastCheck").setLong(null, 0L)
        static(EmergencyPrompt::class.java, "checking").setBoolean(null, false)
        static(EmergencyPrompt::class.java, "showing").setBoolean(null, false)
    }

    private fun static(cls: Class<*>, name: String) = cls.getDeclaredField(name).apply { isAccessible = true }

    override fun after() = server.stop()

    /** Logs a new account in as the app does after auth/login (the token goes into Session). */
    fun loginAs(phone: String, password: String = "secret1", name: String = "Test", role: String = "rider") =
        server.accounts.create(phone, password, name, role).also { Session.token = server.accounts.issue(it); Session.role = role; Session.phone = phone; Session.name = name }

    /**
     * Idles the main looper until [done] holds: network calls run on real IO threads and post
     * their results back to the main thread, so a test waits for them this way.
     */
    fun waitUntil(timeoutMs: Long = 8000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
