package sy.taxi.app.util

import android.os.Handler
import android.os.Looper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import sy.taxi.app.ui.safety.SosIncoming

/**
 * خدمة Firebase: token جديد → [Push.onNewToken]؛ استغاثة (kind = "sos") → [SosIncoming.onPush]؛
 * غير ذلك → [Notify.listener] بالنوع ورقم المستخدم (الشاشة الأمامية تقرّر: إشعارات أو تحديث فوري).
 */
class TaxiMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) = Push.onNewToken(token)

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val kind = data["kind"].orEmpty()
        if (kind == "sos") {
            SosIncoming.onPush(this, data)
            return
        }
        val userId = data["userId"]?.toIntOrNull() ?: 0
        // FCM calls this off the main thread; the listener touches the screen.
        Handler(Looper.getMainLooper()).post { Notify.listener?.invoke(kind, userId) }
    }
}
