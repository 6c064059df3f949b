package sy.taxi.app.data

import android.content.Context
import android.content.SharedPreferences
import android.os.Build

/**
 * Persistent login token, user info and the server address the app talks to.
 */
object Session {
    private const val FILE = "taxi_session"

    /** Official production server. */
    const val OFFICIAL_BASE = "https://taxi-service.example/api/taxi/v1/"

    // Local-network test server + emulator loopback address.
    private const val LAN_HOST = ""
    private const val PROD_BASE = "https://taxi-service.example/api/taxi/v1/"
    private const val EMULATOR_HOST = "10.0.2.2"

    private fun isEmulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") ||
        android.os.Build.FINGERPRINT.lowercase().contains("") ||
        Build.MODEL.contains("Emulator", ignoreCase = true) ||
        Build.MODEL.contains("Android SDK built for", ignoreCase = true) ||
        Build.PRODUCT.contains("sdk", ignoreCase = true) ||
        Build.HARDWARE.contains("goldfish", ignoreCase = true) ||
        Build.HARDWARE.contains("ranchu", ignoreCase = true)

    private const val KEY_TOKEN = "token"
    private const val KEY_NAME = "name"
    private const val KEY_PHONE = "phone"
    private const val KEY_ROLE = "role"
    private const val KEY_BASE = "base_url"
    private const val KEY_LAST_PHONE = "last_phone"
    private lateinit var prefs: SharedPreferences

    /** Default API base URL: the production server. */
    val DEFAULT_BASE: String get() = PROD_BASE

    /** `true` when this address is the official server. */
    fun isOfficial(url: String): Boolean {
        val u = url.trimEnd(*charArrayOf())
        return u.equals(OFFICIAL_BASE.trimEnd(*charArrayOf()), ignoreCase = true)
    }

    /** The current address host, for display. */
    fun displayHost(url: String = baseUrl): String =
        url.substringAfter("://").substringBefore("/api/taxi/v1").trimEnd(*charArrayOf())

    /** Turns a typed address into a full API base URL, or null if it isn't valid. */
    fun normalize(raw: String): String? {
        var u = raw.trim().replace(" ", "")
        if (u.isEmpty()) return null
        if (!u.contains("://")) {  // LAN defaults to http, everything else (your server) to https
            val host = u.substringBefore('/').substringBefore(':')
            val scheme = if (host == "localhost" || host.startsWith("10.") || host.startsWith("192.168.") ||
                host.startsWith("127.") || Regex("^172\\.(1[6-9]|2[0-9]|3[01])\\.").containsMatchIn(host)) "http://" else "https://"
            u = scheme + u
        }
        if (!u.startsWith("http://") && !u.startsWith("https://")) return null
        val host = u.substringAfter("://").substringBefore('/').substringBefore(':')
        if (host.isBlank() || !host.matches(Regex("^[A-Za-z0-9]([A-Za-z0-9.-]*[A-Za-z0-9])?$"))) return null
        if (!u.contains("/api/taxi/v1")) u = u.trimEnd('/') + "/api/taxi/v1/"
        if (!u.endsWith("/")) u += "/"
        return u
    }

    fun init(context: Context) {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
    }

    var token: String
        get() = prefs.getString(KEY_TOKEN, "") ?: ""
        set(v) = prefs.edit().putString(KEY_TOKEN, v).apply()

    var name: String
        get() = prefs.getString(KEY_NAME, "") ?: ""
        set(v) = prefs.edit().putString(KEY_NAME, v).apply()

    var phone: String
        get() = prefs.getString(KEY_PHONE, "") ?: ""
        set(v) = prefs.edit().putString(KEY_PHONE, v).apply()

    var role: String
        get() = prefs.getString(KEY_ROLE, "rider") ?: "rider"
        set(v) = prefs.edit().putString(KEY_ROLE, v).apply()

    /**
     * The server address. Without a saved address it points at the default server.
     * Changing the address rebuilds the shared client.
     */
    var baseUrl: String
        get() {
            val saved = prefs.getString(KEY_BASE, null)
            if (saved.isNullOrBlank()) return DEFAULT_BASE
            // Ignore a leftover emulator address on a real phone.
            if (!isEmulator() && saved.contains(EMULATOR_HOST)) return DEFAULT_BASE
            return saved
        }
        set(v) {
            val fixed = if (v.endsWith("/")) v else "$v/"
            prefs.edit().putString(KEY_BASE, fixed).apply()
            ApiClient.reset()
        }

    /** `true` when the saved role is driver. */
    val isDriver: Boolean get() = role == "driver"

    /** `true` when a logged-in session token is present. */
    fun isLoggedIn(): Boolean = token.isNotBlank()

    /** The current phone, or else the last number remembered. */
    var lastPhone: String
        get() = phone.ifBlank { prefs.getString(KEY_LAST_PHONE, "") ?: "" }
        set(v) = prefs.edit().putString(KEY_LAST_PHONE, v).apply()

    /** Short device descriptor, e.g. "Samsung SM-S928B · Android 15". */
    val deviceLabel: String
        get() = "${Build.MANUFACTURER} ${Build.MODEL} · Android ${Build.VERSION.RELEASE}".trim().take(80)

    fun save(response: LoginResponse) {
        token = response.token.orEmpty()
        name = response.user?.name.orEmpty()
        phone = response.user?.phone.orEmpty()
        role = response.user?.role ?: "rider"
        if (phone.isNotBlank()) lastPhone = phone
    }

    fun clear() {
        // Keep the phone number and the server address for the next sign-in.
        val last = lastPhone
        val keptBase = prefs.getString(KEY_BASE, null)
        val editor = prefs.edit().clear()
        if (last.isNotBlank()) editor.putString(KEY_LAST_PHONE, last)
        if (!keptBase.isNullOrBlank()) editor.putString(KEY_BASE, keptBase)
        editor.apply()
        ApiClient.reset()
    }
}
