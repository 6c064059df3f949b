package sy.taxi.app.ui.safety

import androidx.appcompat.app.AppCompatActivity
import sy.taxi.app.data.Session

/** نقطة استدعاء لوحدة الأمان عند استئناف الشاشة الرئيسية. */
object SafetyHooks {
    fun onMainResume(activity: AppCompatActivity) {
        if (!Session.isLoggedIn()) return
        // استئناف حالة SOS؛ فشله لا يوقف بقية الخطوات.
        try {
            SosManager.resume(activity)
        } catch (_: Exception) {
        }
        SosIncoming.poll(activity)
        // Runs after polling on every resume of a logged-in session.
        EmergencyPrompt.maybeShow(activity)
    }
}
