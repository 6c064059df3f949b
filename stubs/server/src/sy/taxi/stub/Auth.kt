// Registration and password help of the backend stand-in: auth/register/groups, start (the server
// makes a 6-digit code and "sends" it: the message is kept in `outbox`, where a test reads it as a
// user reads a message), resend, verify (a wrong code is refused; the right one gives a short-lived
// grant), complete (grant checked and expiring; a taken phone is refused with phone_taken), forgot.
package sy.taxi.stub

import java.security.SecureRandom
import java.util.Collections
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class Registrations {
    class Group(val id: Int, val title: String, val hint: String, val role: String)
    class Message(val phone: String, val channel: String, val code: String, val text: String, val at: Long)
    class Pending(val code: String, var tries: Int = 0)
    class Grant(val phone: String, val exp: Long)
    class ForgotRequest(val reference: String, val phone: String, val at: Long)

    /** Account types offered at sign-up (an operator may change them; empty = rider/driver choice). */
    val groups = CopyOnWriteArrayList(listOf(
        Group(1, "Rider", "Book rides in the city and between cities", "rider"),
        Group(2, "Driver", "Take ride requests with your car", "driver"),
    ))
    /** Codes sent, oldest first: what the phone's owner would read. */
    val outbox = CopyOnWriteArrayList<Message>()
    val pending = ConcurrentHashMap<String, Pending>()
    val grants = ConcurrentHashMap<String, Grant>()
    val forgot = CopyOnWriteArrayList<ForgotRequest>()
    /** How long a grant from verify stays valid. */
    var grantSeconds = 15 * 60L
    /** The support WhatsApp number password help hands over to ("" = the contact page). */
    var supportWhatsapp = "963944000000"
    private val random = SecureRandom()

    /** The last code sent to this phone, as its owner reads it. */
    fun lastCode(phone: String): String? = outbox.lastOrNull { it.phone == phone }?.code

    fun send(phone: String): Message {
        val code = (random.nextInt(900_000) + 100_000).toString()
        pending[phone] = Pending(code)
        return Message(phone, "sms", code, "Your taxi code: $code", now()).also { outbox += it }
    }
}

private val byServer = Collections.synchronizedMap(WeakHashMap<StubServer, Registrations>())
val StubServer.registrations: Registrations get() = synchronized(byServer) { byServer.getOrPut(this) { Registrations() } }

private val PHONE = Regex("^\\+?[0-9]{8,15}$")

private fun Call.phone(): String {
    val phone = str("phone")?.trim()?.replace(" ", "").orEmpty()
    if (!PHONE.matches(phone)) throw Fail(400, "invalid_phone", "Invalid phone number")
    return phone
}

fun authRoutes(s: StubServer) {
    val reg = s.registrations

    s.get("auth/register/groups") {
        ok("groups" to reg.groups.map { mapOf("id" to it.id, "title" to it.title, "hint" to it.hint, "role" to it.role) })
    }

    s.post("auth/register/start") { c ->
        val phone = c.phone()
        if (s.accounts.byPhone(phone) != null) throw Fail(409, "phone_taken", "This phone number is already registered")
        val m = reg.send(phone)
        ok("otpRequired" to true, "phone" to phone, "channel" to m.channel)
    }

    s.post("auth/register/resend") { c ->
        val phone = c.phone()
        if (!reg.pending.containsKey(phone)) throw Fail(400, "not_started", "Start the registration again")
        val m = reg.send(phone)
        ok("channel" to m.channel, "message" to "A new code was sent")
    }

    s.post("auth/register/verify") { c ->
        val phone = c.phone()
        val p = reg.pending[phone] ?: throw Fail(400, "not_started", "Start the registration again")
        if (c.str("code")?.trim() != p.code) {
            // خمس محاولات خاطئة تُلغي الرمز
            if (++p.tries >= 5) reg.pending.remove(phone)
            throw Fail(400, "wrong_code", "The code is not correct")
        }
        reg.pending.remove(phone)
        val grant = UUID.randomUUID().toString().replace("-", "")
        val exp = now() + reg.grantSeconds
        reg.grants[grant] = Registrations.Grant(phone, exp)
        ok("grant" to mapOf("token" to grant, "exp" to exp))
    }

    s.post("auth/register/complete") { c ->
        val phone = c.phone()
        val token = c.str("grant_token").orEmpty()
        val grant = reg.grants[token]
        if (grant == null || grant.phone != phone) throw Fail(400, "invalid_grant", "Verify your phone number first")
        if (now() > grant.exp) {
            reg.grants.remove(token)
            throw Fail(400, "grant_expired", "The verification has expired")
        }
        val name = c.str("name")?.trim().orEmpty()
        val password = c.str("password").orEmpty()
        if (name.isEmpty()) throw Fail(400, "missing_name", "Enter your name")
        if (password.length < 6) throw Fail(400, "weak_password", "The password is too short")
        val group = c.int("group_id")?.let { id -> reg.groups.firstOrNull { it.id == id } ?: throw Fail(400, "invalid_group", "Unknown account type") }
        val role = group?.role ?: c.str("role")?.takeIf { it == "driver" } ?: "rider"
        val user = s.accounts.create(phone, password, name, role, c.str("city")?.trim().orEmpty())
        reg.grants.remove(token)
        ok("token" to s.accounts.issue(user), "user" to user.json())
    }

    s.post("auth/forgot") { c ->
        val phone = c.phone()
        if (s.accounts.byPhone(phone) == null) throw Fail(404, "not_found", "No account uses this phone number")
        val request = Registrations.ForgotRequest("P" + (1000 + reg.forgot.size + 1), phone, now())
        reg.forgot += request
        ok("reference" to request.reference, "whatsapp" to reg.supportWhatsapp)
    }
}
