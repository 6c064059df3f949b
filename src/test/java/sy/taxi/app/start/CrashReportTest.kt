/*
 * Checks that an exception thrown on a plain thread reaches the server as a crash report. The
 * report carries the class's simple name, the message and source android. The pause first keeps
 * the report from being throttled after an earlier one.
 */
package sy.taxi.app.start

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sy.taxi.app.StubRule
import sy.taxi.app.TaxiApp
import sy.taxi.stub.notices

@RunWith(RobolectricTestRunner::class)
class CrashReportTest {
    @get:Rule val stub = StubRule()

    @Test fun aCrashIsReportedToTheServer() {
        assertTrue(RuntimeEnvironment.getApplication() is TaxiApp)
        Thread.sleep(1600)   // Report يكبح تقريرين خلال 1.5 ث
        Thread { throw IllegalStateException("boom") }.apply { start(); join() }
        val reports = stub.server.notices.reports
        stub.waitUntil { reports.any { it["event"] == "crash" } }
        val r = reports.first { it["event"] == "crash" }
        assertEquals("IllegalStateException: boom" to "android", r["message"] to r["source"])
    }
}
