package sy.taxi.app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** حالة الشبكة: متصل؟ وهل الاتصال غير محدود (واي فاي)؟ */
object Net {
    private fun caps(ctx: Context): NetworkCapabilities? = try {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        cm.getNetworkCapabilities(cm.activeNetwork)
    } catch (_: Exception) { null }

    fun isOnline(ctx: Context): Boolean =
        caps(ctx)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

    /** Wi-Fi / ethernet: not billed per MB, so large downloads may run. */
    fun isUnmetered(ctx: Context): Boolean =
        caps(ctx)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) == true
}
