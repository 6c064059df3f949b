/*
 * Checks NoticeCenter against the stub notice board. On resume or checkNow it fetches notices past
 * the user's read cursor and shows each new one as a dialog and a notification. The server's
 * readUpTo for the user then moves forward. The test polls the board's readUpTo, the shadow dialog
 * and the shadow NotificationManager to see that nothing is shown twice.
 */
package sy.taxi.app.start

import android.Manifest
import android.app.Dialog
import android.app.NotificationManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sy.taxi.app.StubRule
import sy.taxi.app.ui.NoticeCenter
import sy.taxi.stub.notices
import sy.taxi.stub.now

@RunWith(RobolectricTestRunner::class)
class NoticeCursorTest {
    @get:Rule val stub = StubRule()

    /**
     * Only a showing dialog counts, so a dismissed one reads as null.
     */
    private fun shown(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    private fun message(d: Dialog) = d.findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test fun eachNoticeShowsOnceFromTheCursorAndIsMarkedRead() {
        val app = RuntimeEnvironment.getApplication()
        // Granted so notifications can be posted and counted through the shadow manager.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val user = stub.loginAs("0933000001")
        val board = stub.server.notices
        board.post("Old", "two days ago", at = now() - 2 * 86400)   // أول تشغيل: آخر 24 ساعة فقط
        board.post("Fuel", "Prices changed")
        // Addressed to another user id, so it is not expected to show here.
        board.post("Other", "for someone else", userId = user.id + 1)
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val center = NoticeCenter(activity)
        center.onResume()
        stub.waitUntil { shown() != null }
        assertEquals("Prices changed", message(shown()!!))
        // One notification for the single notice shown; the old and foreign notices add none.
        assertEquals(1, nm.allNotifications.size)

        shown()!!.dismiss()
        stub.waitUntil { board.readUpTo[user.id] == 2 }

        // الجديد فقط بعد المؤشّر؛ ما عُرض لا يعود
        board.post("Roads", "Road closed")
        center.checkNow()
        stub.waitUntil { shown() != null }
        assertEquals("Road closed", message(shown()!!))
        shown()!!.dismiss()
        center.checkNow()
        stub.waitUntil { board.readUpTo[user.id] == 4 }
        // Drains the main looper several times with short pauses, so any late dialog would have
        // appeared before asserting that none is showing.
        repeat(10) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertTrue(shown() == null)
        assertEquals(2, nm.allNotifications.size)
    }
}
