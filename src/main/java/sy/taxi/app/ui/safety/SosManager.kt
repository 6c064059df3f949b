/*
 * Runs one SOS alert at a time for the whole process. trigger posts the first location and stores
 * the server's result, then starts a coroutine loop that posts the newest fix every 20 s. The loop
 * ends when the server closes the alert, stop succeeds, the user logs out or MAX_MS passes. State
 * lives in this object and is changed on the main dispatcher, and changes are announced to
 * listeners through changed(). The alert id, start time, owner and response are saved to private
 * preferences so resume can re-arm the loop later. message, contacts and the link helpers turn the
 * stored result into share text and WhatsApp or SMS links.
 */
package sy.taxi.app.ui.safety

import android.content.Context
import android.content.SharedPreferences
import android.location.LocationListener
import android.net.Uri
import com.google.gson.Gson
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.osmdroid.util.GeoPoint
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Session
import sy.taxi.app.data.api.Safety414Api
import sy.taxi.app.data.model.EmergencyNumbers
import sy.taxi.app.data.model.SosContact
import sy.taxi.app.data.model.SosResult
import sy.taxi.app.ui.PhoneIntl
import sy.taxi.app.ui.account.MeCache
import sy.taxi.app.util.Loc
import sy.taxi.app.util.Report

/**
 * Process-wide SOS state. While an SOS is live it keeps sending the location
 * every PERIOD_MS even after the screen closes, and it is restored after
 * process recreation (id persisted; loop re-created on resume).
 * Losing connectivity never stops a live alert — the loop keeps retrying.
 */
object SosManager {

    private const val PREFS = "taxi_sos414"
    private const val PERIOD_MS = 20_000L
    const val MAX_MS = 2 * 60 * 60 * 1000L       // 2 h safety stop

    /**
     * SupervisorJob keeps one failing coroutine from cancelling the others, and Main.immediate
     * makes the launched code read and write these plain vars on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Looked up on every access, so each request uses whatever ApiClient.service returns at that
     * moment.
     */
    private val api get() = ApiClient.service(Safety414Api::class.java)
    private val gson = Gson()
    /**
     * Filled on first use by prefs(ctx), which every storage path calls with the application
     * context.
     */
    private var prefs: SharedPreferences? = null
    private fun prefs(ctx: Context): SharedPreferences =
        prefs ?: ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .also { prefs = it }

    // ── observable state (read by UI through listeners) ─────────────────
    var sending = false; private set
    var failed = false; private set
    var failMessage: String? = null; private set
    var result: SosResult? = null; private set
    /**
     * Starts from the SYRIA defaults; numbers from a response are merged in with or(), with the
     * current numbers passed as the argument.
     */
    var numbers: EmergencyNumbers = EmergencyNumbers.SYRIA
    var alertId: Int = 0; private set
    var startedAt: Long = 0L; private set
    var lastSentAt: Long = 0L; private set
    var lastPoint: GeoPoint? = null; private set
    /** True once the alert has been ended locally. */
    var ended: Boolean = false; private set

    /**
     * Example: if startedAt is 1,000,000 and now is 8,200,000, the difference is 7,200,000, which
     * is not below MAX_MS, so live turns false after two hours even if the server still keeps the
     * alert.
     */
    val live: Boolean get() = alertId > 0 && System.currentTimeMillis() - startedAt < MAX_MS
    /**
     * Stays true after an alert ends or fails as long as result or failed is set, until
     * clearIfIdle resets them.
     */
    val hasSession: Boolean get() = sending || live || failed || result != null

    private val listeners = mutableSetOf<() -> Unit>()
    fun addListener(l: () -> Unit) { listeners += l }
    fun removeListener(l: () -> Unit) { listeners -= l }
    /**
     * Iterates over a copy so a listener may add or remove listeners while being notified; an
     * exception in one listener is swallowed and the rest still run.
     */
    private fun changed() { listeners.toList().forEach { try { it() } catch (e: Exception) { } } }

    private var loopJob: Job? = null
    private var locListener: LocationListener? = null
    private var latest: GeoPoint? = null
    private var rideId = 0

    fun trigger(ctx: Context, ride: Int = 0, hint: GeoPoint? = null) {
        // A repeat tap while the request is in flight or while an alert is live is ignored.
        if (sending || live) return
        val app = ctx.applicationContext
        prefs(app)
        sending = true; failed = false; failMessage = null; ended = false; result = null
        rideId = ride
        changed()
        scope.launch {
            // Tries a fresh fix for up to 4 s, then the last known fix, then the caller's hint;
            // with all three null the alert is still posted, without coordinates.
            val here = try { Loc.current(app, timeoutMs = 4_000)
            } catch (e: Exception) { null } ?: Loc.lastKnown(app) ?: hint
            if (here != null) lastPoint = here
            val body = hashMapOf<String, Any>().apply {
                here?.let { put("lat", it.latitude); put("lng", it.longitude) }
                if (ride > 0) put("ride_id", ride)
            }
            var created: SosResult? = null
            try {
                val r = api.sos(body)
                val b = r.body()
                // Counts as created on a successful call whose body reports success or carries a
                // positive alertId.
                if (r.isSuccessful && b != null && (b.success || b.alertId > 0)) created = b
                else if (r.code() == 404 && ride > 0) {
                    // Fall back to the ride-scoped SOS endpoint.
                    val r2 = api.rideSos(ride, body); val b2 = r2.body()
                    if (r2.isSuccessful && b2 != null && b2.success) created = b2
                } else if (!r.isSuccessful && ride > 0 && r.code() in 400..499 && r.code() != 429) {
                    // Other client errors: retry without the ride id.
                    body.remove("ride_id")
                    val r3 = api.sos(body); val b3 = r3.body()
                    if (r3.isSuccessful && b3 != null && (b3.success || b3.alertId > 0)) created = b3
                    else failMessage = if (r3.isSuccessful) b3?.error else ApiClient.errorMessage(r3, "").ifBlank { null }
                } else failMessage = if (!r.isSuccessful) ApiClient.errorMessage(r, "").ifBlank { null } else b?.error
            } catch (e: Exception) { Report.networkError("sos", e) }
            sending = false
            if (created == null) failed = true else {
                result = created
                created.emergencyNumbers?.let { numbers = it.or(numbers) }
                alertId = created.alertId; startedAt = System.currentTimeMillis()
                // lastSentAt is set only when the first post carried coordinates.
                if (here != null) lastSentAt = startedAt
                // An alert without a positive id is shown as a result but is neither stored nor
                // followed by the loop.
                if (alertId > 0) { save(app); startLoop(app) }
            }
            changed()
        }
    }

    /** Clears a finished or failed session while nothing is running. */
    fun clearIfIdle() {
        // Does not call changed(), so listeners see the cleared fields only at the next
        // notification.
        if (sending || live) return
        result = null; failed = false; failMessage = null; ended = false
    }

    private fun startLoop(app: Context) {
        // Cancelling the previous loop keeps at most one poster running.
        loopJob?.cancel()
        startLocation(app)
        loopJob = scope.launch {
            while (live) {
                // Waits first: the first fix went with the create call, so the next post comes
                // PERIOD_MS later.
                delay(PERIOD_MS)
                if (!live) break
                if (!Session.isLoggedIn()) { endLocal(app); return@launch }
                // With no fix at all, continue skips the round and its changed() call.
                val point = latest ?: Loc.lastKnown(app) ?: continue
                val id = alertId
                try {
                    val r = api.sosLocation(id, mapOf("lat" to point.latitude, "lng" to point.longitude))
                    // If alertId changed while the request was in flight, this loop exits without
                    // touching the newer alert's state.
                    if (id != alertId) return@launch // the alert changed meanwhile
                    when {
                        r.isSuccessful -> {
                            lastSentAt = System.currentTimeMillis(); lastPoint = point
                            if (r.body()?.active == false) { endLocal(app); return@launch }
                        }
                        // 404, 409 and 410 mean the alert is gone; other codes and exceptions just
                        // wait for the next round.
                        r.code() in listOf(404, 409, 410) -> { endLocal(app); return@launch }
                    }
                } catch (e: Exception) { /* keep retrying within the window */ }
                changed()
            }
            // Reached when the time window closed; a positive alertId means no other path has
            // ended it yet.
            if (alertId > 0) endLocal(app) // 2 h safety stop
        }
    }

    private fun startLocation(app: Context) {
        if (locListener != null) return
        locListener = try {
            // Asks for updates at most every 10 s or 10 m; if starting them throws, the loop
            // relies on Loc.lastKnown.
            Loc.startUpdates(app, minTimeMs = 10_000, minDistM = 10f) { latest = it }
        } catch (e: Exception) { null }
    }

    private fun stopLocation(app: Context) {
        Loc.stopUpdates(app, locListener); locListener = null; latest = null
    }

    /** Explicit stop — one attempt; ends locally once the server confirms or no longer knows the alert. */
    fun stop(ctx: Context, done: (Boolean) -> Unit) {
        val app = ctx.applicationContext
        val id = alertId
        // With no alert id there is nothing to stop on the server, so only the local cleanup runs
        // and done gets true at once.
        if (id <= 0) { endLocal(app); done(true); return }
        scope.launch {
            var stopped = false
            try {
                val r = api.sosStop(id)
                // 404, 409 and 410 count as stopped because the server no longer holds an active
                // alert with this id.
                stopped = r.isSuccessful || r.code() in listOf(404, 409, 410)
            } catch (e: Exception) { Report.networkError("sos/stop", e) }
            if (stopped) endLocal(app)
            // Gets false on an exception or any other error code; the loop then keeps running.
            done(stopped)
        }
    }

    private fun endLocal(app: Context) {
        // loopJob is detached before the reset so that resume and startLoop no longer see it. The
        // old job is cancelled last, which also covers calls made from inside that loop.
        val job = loopJob; loopJob = null
        stopLocation(app)
        // result and failed are kept, so the outcome stays visible until clearIfIdle.
        alertId = 0; startedAt = 0L; lastSentAt = 0L; sending = false; ended = true
        // Removes every stored key, so resume finds no id afterwards.
        prefs(app).edit().clear().apply()
        changed()
        job?.cancel()
    }

    private fun save(app: Context) {
        try {
            prefs(app).edit()
                .putInt("id", alertId).putLong("at", startedAt)
                // Ties the saved alert to this server and account.
                .putString("owner", Session.baseUrl + "|" + Session.phone)
                .putString("result", gson.toJson(result))
                .apply()
        } catch (e: Exception) { /* persistence is best-effort */ }
    }

    /** Re-arm a live SOS after process death (idempotent if armed already). */
    fun resume(ctx: Context) {
        val app = ctx.applicationContext
        // Returns early while a loop is active or a trigger is sending, so repeated calls do
        // nothing.
        if (loopJob?.isActive == true || sending) return
        val preferences = prefs(app)
        val id = preferences.getInt("id", 0)
        if (id <= 0) return
        val at = preferences.getLong("at", 0L)
        val owner = preferences.getString("owner", "") ?: ""
        // Discards a stored alert that is MAX_MS old or older, belongs to another server or phone,
        // or finds the user logged out. Example: saved at T and checked at T plus 2 h 1 min, the
        // age is above 7,200,000 ms, so storage is cleared.
        if (System.currentTimeMillis() - at >= MAX_MS || owner != Session.baseUrl + "|" + Session.phone
            || !Session.isLoggedIn()) {
            preferences.edit().clear().apply(); return
        }
        alertId = id; startedAt = at; ended = false
        // A missing or unparsable result leaves result null; the loop is still started.
        result = try { gson.fromJson(preferences.getString("result", null), SosResult::class.java) } catch (e: Exception) { null }
        result?.emergencyNumbers?.let { numbers = it.or(numbers) }
        startLoop(app)
        changed()
    }

    fun mapsLink(p: GeoPoint?): String? =
        p?.let { "https://maps.google.com/?q=%.6f,%.6f".format(Locale.US, it.latitude, it.longitude) }

    /** The SMS/WhatsApp share text (server message + location link). */
    fun message(ctx: Context): String {
        val serverMsg = result?.message?.trim()
        // A non-blank server message replaces the locally built text entirely.
        if (!serverMsg.isNullOrEmpty()) return serverMsg
        val name = MeCache.name.ifBlank { Session.name }.ifBlank { ctx.getString(R.string.s414_me) }
        val map = mapsLink(lastPoint) ?: ctx.getString(R.string.s414_no_location)
        var text = ctx.getString(R.string.s414_msg_local, name, map)
        result?.shareUrl?.trim()?.takeIf { it.isNotEmpty() }?.let {
            text += " — " + ctx.getString(R.string.s414_msg_local_live, it)
        }
        return text
    }

    /**
     * Emergency contacts ready for one-tap WhatsApp/SMS. Missing links are
     * built from the contact's phone number and the share text.
     */
    fun contacts(ctx: Context): List<SosContact> {
        // Source order: the response's contacts list, then its single emergency contact, then up
        // to two contacts cached locally.
        val linked = result?.contacts?.takeIf { it.isNotEmpty() }
            ?: result?.emergencyContact?.takeIf { !it.phone.isNullOrBlank() }?.let { listOf(SosContact(it.name, it.phone)) }
            // Without contacts in the response, still expose the saved
            // emergency contacts.
            ?: listOfNotNull(
                MeCache.emergencyPhone.takeIf { !it.isNullOrBlank() }?.let { SosContact(MeCache.emergencyName, it) },
                MeCache.emergency2Phone.takeIf { !it.isNullOrBlank() }?.let { SosContact(MeCache.emergency2Name, it) }
            )
        val msg = message(ctx)
        return linked
            .filter { !it.phone.isNullOrBlank() || !it.whatsappUrl.isNullOrBlank() || !it.smsUri.isNullOrBlank() }
            .map { c ->
                val phone = c.phone.orEmpty()
                // Links sent by the server are kept. Blank or missing ones are built from the
                // phone and the share text, and stay null when the phone gives no usable digits.
                c.copy(
                    whatsappUrl = c.whatsappUrl?.takeIf { it.isNotBlank() } ?: whatsappUrl(phone, msg),
                    smsUri = c.smsUri?.takeIf { it.isNotBlank() } ?: smsUri(phone, msg)
                )
            }
    }

    fun waDigits(phone: String): String {
        // WhatsApp needs an international number: 09XXXXXXXX becomes 9639XXXXXXXX.
        val e164 = PhoneIntl.normalizeLogin(phone)
        // Only a 10-digit number that starts with 09 is rewritten; any other result just has its
        // non-digits stripped.
        if (e164.matches(Regex("^09[0-9]{8}$"))) return "963" + e164.substring(1)
        return e164.filter(Char::isDigit)
    }

    fun whatsappUrl(phone: String, text: String): String? {
        val digits = waDigits(phone)
        // No digits means no usable wa.me link, so null is returned.
        if (digits.isEmpty()) return null
        return "https://wa.me/$digits?text=${Uri.encode(text)}"
    }

    fun smsUri(phone: String, text: String): String? {
        // Keeps a leading plus sign so international numbers stay dialable.
        val cleaned = phone.filter { it.isDigit() || it == '+' }
        if (cleaned.isEmpty()) return null
        return "sms:$cleaned?body=${Uri.encode(text)}"
    }
}
