package sy.taxi.app.start

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sy.taxi.app.StubRule
import sy.taxi.app.util.Push
import sy.taxi.stub.notices

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule val stub = StubRule()

    private val fcm = mapOf("projectId" to "taxi-test", "appId" to "1:99:android:ab", "apiKey" to "key", "senderId" to "99")

    @Test fun tokenRegistersOnlyWithCompleteConfigAndAgainAfterANewLogin() {
        val app = RuntimeEnvironment.getApplication()
        val devices = stub.server.notices.devices
        val rami = stub.loginAs("0933000001")
        // بلا إعداد fcm كامل لا تسجيل
        stub.server.config.extra["fcm"] = fcm - "apiKey"
        Push.refresh(app)
        Thread.sleep(500)
        assertEquals(0, devices.size)

        stub.server.config.extra["fcm"] = fcm
        Push.refresh(app)
        stub.waitUntil { devices.any { it.userId == rami.id } }
        val token = devices.single().token

        // دخول حساب آخر على الجهاز نفسه: الـ token نفسه يُسجَّل للحساب الجديد
        val sara = stub.loginAs("0933000002")
        Push.refresh(app)
        stub.waitUntil { devices.any { it.userId == sara.id } }
        assertEquals(token, devices.single().token)
        assertEquals("android", devices.single().platform)
    }
}
