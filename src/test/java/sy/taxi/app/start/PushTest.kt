/*
 * Checks push handling end to end. Push.refresh registers the device token only when the server's
 * fcm config is complete, and again for each newly logged-in account. The messaging service
 * registers a new token at once, and incoming messages are routed by their kind field. A notice
 * reaches the Notify listener, or with a rider screen open becomes a popup and a notification that
 * reopens the notice list. An sos message posts a notification on its own channel instead of
 * reaching the listener.
 */
package sy.taxi.app.start

import android.Manifest
import android.app.NotificationManager
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sy.taxi.app.StubRule
import sy.taxi.app.ui.RiderActivity
import sy.taxi.app.util.Notices
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertTrue
import android.widget.TextView
import sy.taxi.app.util.Notify
import sy.taxi.app.util.Push
import sy.taxi.app.util.TaxiMessagingService
import sy.taxi.stub.notices

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule val stub = StubRule()

    /**
     * Test config values; one test drops apiKey from this map to make the config incomplete.
     */
    private val fcm = mapOf("projectId" to "taxi-test", "appId" to "1:99:android:ab", "apiKey" to "key", "senderId" to "99")

    /** The app's messaging service, as the push host hands it a message. */
    private fun push(vararg data: Pair<String, String>) =
        Robolectric.setupService(TaxiMessagingService::class.java)
            .onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }))

    @Test fun tokenRegistersOnlyWithCompleteConfigAndAgainAfterANewLogin() {
        val app = RuntimeEnvironment.getApplication()
        val devices = stub.server.notices.devices
        val rami = stub.loginAs("0933000001")
        // بلا إعداد fcm كامل لا تسجيل
        stub.server.config.extra["fcm"] = fcm - "apiKey"
        Push.refresh(app)
        // Nothing should happen here, so a fixed pause is used before checking that no device was
        // registered.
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
        // Still one device entry: the same token now belongs to the second account rather than
        // being added twice.
        assertEquals(token, devices.single().token)

        // token جديد من مضيف الـ push يُسجَّل فوراً
        Robolectric.setupService(TaxiMessagingService::class.java).onNewToken("token-2")
        stub.waitUntil { devices.any { it.token == "token-2" && it.userId == sara.id } }
    }

    @Test fun messagesGoToTheScreenOrTheSosAlert() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        stub.loginAs("0933000001")
        val got = mutableListOf<Pair<String, Int>>()
        // Records each dispatch as kind and user id; the userId string from the message data
        // arrives as an Int.
        Notify.listener = { kind, userId -> got += kind to userId }
        push("kind" to "notice", "userId" to "5")
        stub.waitUntil { got.isNotEmpty() }
        assertEquals("notice" to 5, got.single())

        push("kind" to "sos", "alertId" to "7", "name" to "Sami", "lat" to "33.5", "lng" to "36.3")
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The sos message uses the sos channel, and got stays at one entry, so it never reached
        // the listener.
        assertEquals("sos", nm.allNotifications.single().channelId)
        assertEquals(1, got.size)
        // Reset because Notify.listener is shared static state that later tests would see.
        Notify.listener = null
    }

    @Test fun aNoticePushReachesTheRiderScreenAsPopupAndNotificationThatOpensTheList() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val user = stub.loginAs("0933000001")
        val rider = Robolectric.buildActivity(RiderActivity::class.java).setup().get()
        // Waits until the screen's first notice check has stored a cursor, so the notice posted
        // next counts as new.
        stub.waitUntil { Notices.lastSeen(rider) >= 0 }          // أول فحص انتهى
        stub.server.notices.post("Fuel", "Prices changed")
        push("kind" to "notice", "userId" to user.id.toString())
        stub.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val popup = ShadowDialog.getLatestDialog()
        assertEquals("Prices changed", popup.findViewById<TextView>(android.R.id.message)!!.text.toString())
        popup.dismiss()

        // الإشعار يفتح قائمة الإعلانات في شاشة الراكب
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // Reads the intent inside the notification's PendingIntent to confirm it carries
        // open_notices.
        val open = shadowOf(n.contentIntent).savedIntent
        assertTrue(open.getBooleanExtra("open_notices", false))
        Robolectric.buildActivity(RiderActivity::class.java, open).setup()
        // The new rider screen opens an AlertDialog list holding the one notice.
        stub.waitUntil { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.listView?.count == 1 }
    }
}
