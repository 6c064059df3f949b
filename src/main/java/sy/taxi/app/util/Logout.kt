package sy.taxi.app.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Session
import sy.taxi.app.ui.account.MeCache
import sy.taxi.app.ui.theme.ThemeManager

/** تسجيل الخروج: يُمسح كل شيء محلياً فوراً، ثم يُبلَّغ الخادم بالرمز القديم. */
object Logout {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun signOut() {
        val old = Session.token
        Session.clear()
        MeCache.clear()
        ThemeManager.onLoggedOut()
        if (old.isBlank()) return
        // Session.clear dropped the token from the interceptor, so Api.logout carries it itself.
        scope.launch { try { ApiClient.api.logout(old) } catch (_: Exception) { } }
    }
}
