package sy.taxi.app

import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import sy.taxi.app.data.Session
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
    }

    override fun after() = server.stop()
}
