// Account area of the backend stand-in: profile fields, theme and emergency contacts (POST me),
// password change, phone change by a code the server makes and keeps, profile photo (kept and
// served by URL), account deletion (password checked), becoming a driver, vouchers an operator
// creates (redeemed once per user, expired refused), referral codes, ride history (rides/mine and
// rides/{id}, read from the ride store), feedback, info, and the
// config keys the account screens read (contact, social, legal, emergency, referral).
package sy.taxi.stub

import java.util.Collections
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random

/** A voucher code as an operator creates it. [validTo] in epoch seconds (0 = no end). */
class Voucher(
    val id: Int, val code: String, val title: String, val kind: String, val value: Double,
    val maxDiscount: Double = 0.0, val minFare: Double = 0.0, val validTo: Long = 0, val uses: Int = 1,
) {
    /**
     * True only when an end is set and has already passed: validTo 0 never expires, and with
     * validTo 100 the voucher is still valid at 100 and expired from 101.
     */
    fun expired(at: Long = now()) = validTo in 1 until at
    /** Off a ride's price: the amount, or the percent up to [maxDiscount]; none below [minFare], never above the price. */
    fun discount(fare: Double): Double {
        // A free or negative fare gets nothing, and so does a fare under a set minimum; with
        // minFare 10000, a fare of 9999 gets 0.
        if (fare <= 0 || (minFare > 0 && fare < minFare)) return 0.0
        // Any kind other than "percent" counts as a fixed amount.
        val off = if (kind == "percent") fare * value / 100 else value
        // The maxDiscount cap applies only when it is set, and the fare is always the ceiling. For
        // example, 10 percent of 20000 is 2000, capped to 1500 by maxDiscount 1500, while an
        // amount of 5000 on a fare of 3000 gives 3000.
        return minOf(if (maxDiscount > 0) minOf(off, maxDiscount) else off, fare)
    }
    /**
     * A null usesLeft counts as usable. A validTo of 0 is sent as null, so the client sees no end
     * date.
     */
    fun json(usesLeft: Int? = null): Map<String, Any?> = linkedMapOf(
        "id" to id, "code" to code, "title" to title, "kind" to kind, "value" to value,
        "maxDiscount" to maxDiscount, "minFare" to minFare, "validTo" to validTo.takeIf { it > 0 },
        "usesLeft" to usesLeft, "usable" to ((usesLeft ?: 1) > 0),
    )
}

/** A voucher in a user's wallet: redeemed from a code (or given for an invite), then used on rides. */
class OwnedVoucher(val voucher: Voucher, val userId: Int) {
    /**
     * Rides this holder has booked with the voucher, compared with voucher.uses by useVoucher and
     * by GET vouchers.
     */
    var used = 0
}

/** A code sent to a new phone number, as the SMS gateway would have delivered it. */
class PhoneCode(val userId: Int, val phone: String, val code: String, val at: Long = now())

/**
 * userId is null when feedback is sent without a login; photo and voice are the raw bytes of the
 * multipart parts, if any were sent.
 */
class Feedback(
    val userId: Int?, val type: String, val message: String, val appVersion: String, val platform: String,
    val device: String, val photo: ByteArray?, val voice: ByteArray?, val duration: Int,
)

/** The account area's state for one server. */
class AccountArea(private val s: StubServer) {
    /**
     * Voucher ids for this server, starting at 1 and shared by operator codes and invite rewards.
     */
    private val ids = AtomicInteger(0)
    /** Codes created by an operator. */
    val vouchers = CopyOnWriteArrayList<Voucher>()
    /** Vouchers users hold. */
    val owned = CopyOnWriteArrayList<OwnedVoucher>()
    /** Every code sent for a phone change (the stand-in's SMS record that a test reads). */
    val phoneCodes = CopyOnWriteArrayList<PhoneCode>()
    /** Uploaded photos by file name. */
    val files = ConcurrentHashMap<String, ByteArray>()
    /** Who claimed whose invite code: invitee id → inviter id. */
    val claims = ConcurrentHashMap<Int, Int>()
    /**
     * Filled by POST feedback; nothing in this area reads it back, so a test checks it here.
     */
    val feedback = CopyOnWriteArrayList<Feedback>()
    /**
     * The amounts of the vouchers made at each invite claim, also shown by GET referral. A change
     * affects later claims only.
     */
    var inviterReward = 5000.0
    var inviteeReward = 3000.0
    /** `GET info`; a test may change it as an operator would. */
    val info = linkedMapOf<String, Any?>(
        "whatsappNumber" to "963900000001", "supportPhone" to "0900000001",
        "supportEmail" to "support@taxi.example", "supportHours" to "9:00-21:00",
        "app" to linkedMapOf("version" to "2.8.0", "size" to "", "date" to "", "url" to ""),
    )

    /** Creates a voucher code as an operator would. */
    fun createVoucher(code: String, value: Double, kind: String = "amount", title: String = "",
                      validTo: Long = 0, maxDiscount: Double = 0.0, minFare: Double = 0.0, uses: Int = 1): Voucher =
        Voucher(ids.incrementAndGet(), code.uppercase(), title, kind, value, maxDiscount, minFare, validTo, uses)
            .also { vouchers += it }

    /** The last code sent to [phone] (what the user reads in the SMS). */
    fun lastCode(phone: String): String? = phoneCodes.lastOrNull { it.phone == phone }?.code

    /** Marks one use of a user's voucher (a ride booked with it). */
    fun useVoucher(userId: Int, voucherId: Int): Boolean {
        // Only the first matching wallet entry is checked; when the user does not hold the
        // voucher, the result is false.
        val o = owned.firstOrNull { it.userId == userId && it.voucher.id == voucherId } ?: return false
        // A spent or expired voucher leaves the count unchanged and gives false.
        if (o.used >= o.voucher.uses || o.voucher.expired()) return false
        o.used++; return true
    }

    /**
     * Adds without a duplicate check; redeem makes that check before it calls this method.
     */
    fun give(userId: Int, v: Voucher) { owned += OwnedVoucher(v, userId) }

    /**
     * The link that GET media/{} below serves, built on this server's origin.
     */
    fun fileUrl(name: String) = "${s.origin}${PREFIX}media/$name"
}

/**
 * One area per server, held weakly, so it goes away with the server.
 */
private val areas = Collections.synchronizedMap(WeakHashMap<StubServer, AccountArea>())

/** The account area of this server (created with the server's routes). */
val StubServer.account: AccountArea get() = areas.getOrPut(this) { AccountArea(this) }

/** Digits of a phone in one form: 09XXXXXXXX and +9639XXXXXXXX compare equal. */
fun phoneKey(p: String?): String {
    // Null or empty input gives "", and all separators and the plus sign are dropped.
    val d = p.orEmpty().filter(Char::isDigit)
    return when {
        // An international prefix is removed: 00963912345678 becomes 963912345678.
        d.startsWith("00") -> d.substring(2)
        // A local mobile number gets the country code: 0912345678 becomes 963912345678, the same
        // key as +963912345678.
        d.length == 10 && d.startsWith("09") -> "963" + d.substring(1)
        else -> d
    }
}

/**
 * Registers the account routes on s and, at that time, sets the config.extra keys the account
 * screens read, replacing any values already there.
 */
fun accountRoutes(s: StubServer) {
    val a = s.account
    s.config.extra["contact"] = mapOf("phone" to "0900000001", "whatsapp" to "963900000001",
        "email" to "support@taxi.example", "hours" to "9:00-21:00")
    s.config.extra["whatsappNumber"] = "963900000001"
    s.config.extra["social"] = mapOf("facebook" to "https://facebook.com/taxi", "instagram" to "https://instagram.com/taxi",
        "x" to "", "tiktok" to "")
    s.config.extra["legal"] = listOf(
        mapOf("id" to "terms", "title" to "Terms of use", "url" to "/legal/terms"),
        mapOf("id" to "privacy", "title" to "Privacy policy", "url" to "/legal/privacy"),
    )
    s.config.extra["emergency"] = mapOf("police" to "112", "ambulance" to "110", "fire" to "113")
    s.config.extra["referral"] = mapOf("enabled" to true)

    // ── profile ──
    s.post("me") { c ->
        val u = c.user
        // The password changes only when one is sent. The confirmation is compared only when
        // password2 is present.
        val pw = c.str("password")
        if (pw != null) {
            if (pw.length < 6) throw Fail(400, "password_short", "Password must be at least 6 characters")
            if (c.str("password2") != null && c.str("password2") != pw) throw Fail(400, "password_mismatch", "Passwords do not match")
            u.password = pw
        }
        c.str("ui_theme")?.let {
            if (it != "gold" && it != "fresh") throw Fail(400, "invalid_theme", "Unknown theme")
            u.uiTheme = it
        }
        c.str("ui_mode")?.let {
            if (it !in setOf("auto", "light", "dark")) throw Fail(400, "invalid_mode", "Unknown mode")
            u.uiMode = it
        }
        // An empty email is accepted and clears the field; any other value needs one @ and a dot
        // in the domain part.
        c.str("email")?.trim()?.let {
            if (it.isNotEmpty() && !Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(it)) throw Fail(400, "invalid_email", "Invalid email")
            u.email = it
        }
        // When a name is sent it may not be blank, while first and last names may be set to "".
        c.str("name")?.trim()?.let { if (it.isEmpty()) throw Fail(400, "missing_name", "Name is required"); u.name = it }
        c.str("first_name")?.let { u.firstName = it.trim() }
        c.str("last_name")?.let { u.lastName = it.trim() }
        val e1 = c.str("emergency_phone")?.trim()
        val e2 = c.str("emergency2_phone")?.trim()
        // The numbers are compared by phoneKey, so 0912345678 and +963912345678 are refused as the
        // same number. The check runs before either emergency field is written.
        if (!e1.isNullOrEmpty() && !e2.isNullOrEmpty() && phoneKey(e1) == phoneKey(e2))
            throw Fail(400, "emergency_same", "The two emergency numbers are the same")
        c.str("emergency_name")?.let { u.emergencyName = it.trim() }
        // Stored as typed (trimmed), not normalised. An empty value clears the number.
        e1?.let { u.emergencyPhone = it }
        c.str("emergency2_name")?.let { u.emergency2Name = it.trim() }
        e2?.let { u.emergency2Phone = it }
        ok("message" to "Saved", "user" to u.json())
    }

    s.post("me/phone/start") { c ->
        val u = c.user
        val phone = c.str("new_phone")?.trim().orEmpty()
        // Only the digit count is checked, 8 to 15, so spaces and dashes are allowed.
        if (phone.filter(Char::isDigit).length !in 8..15) throw Fail(400, "invalid_phone", "Invalid phone number")
        if (phoneKey(phone) == phoneKey(u.phone)) throw Fail(400, "same_phone", "This is already your number")
        // Another account holding the same number in any format blocks the change; the caller's
        // own account is skipped.
        if (s.accounts.all.values.any { it.id != u.id && phoneKey(it.phone) == phoneKey(phone) })
            throw Fail(409, "phone_taken", "This phone number is already registered")
        // A zero-padded 6-digit code; for example, 42 becomes "000042". The code is only stored,
        // and a test reads it with lastCode.
        val code = "%06d".format(Random.nextInt(0, 1_000_000))
        a.phoneCodes += PhoneCode(u.id, phone, code)
        ok("otpRequired" to true, "channel" to "sms", "message" to "We sent a code to $phone")
    }

    s.post("me/phone/confirm") { c ->
        val u = c.user
        val phone = c.str("new_phone")?.trim().orEmpty()
        val code = c.str("code")?.trim().orEmpty()
        // The latest code for this user and this exact trimmed string, so new_phone must be typed
        // as it was at start.
        val sent = a.phoneCodes.lastOrNull { it.userId == u.id && it.phone == phone }
            ?: throw Fail(400, "no_code", "Request a code first")
        // A code is valid for 600 seconds after it was made.
        if (now() - sent.at > 600) throw Fail(400, "code_expired", "The code has expired; request a new one")
        if (sent.code != code) throw Fail(400, "wrong_code", "Wrong code")
        // Checked again because another account may have taken the number after start.
        if (s.accounts.all.values.any { it.id != u.id && phoneKey(it.phone) == phoneKey(phone) })
            throw Fail(409, "phone_taken", "This phone number is already registered")
        u.phone = phone
        // Every pending code of this user is dropped, so no code can confirm a second change.
        a.phoneCodes.removeIf { it.userId == u.id }
        ok("message" to "Phone number changed", "user" to u.json())
    }

    // ── photo ──
    s.post("me/photo") { c ->
        val u = c.user
        // A missing or empty photo part is refused.
        val part = c.parts["photo"]?.takeIf { it.data.isNotEmpty() } ?: throw Fail(400, "missing_photo", "No photo")
        // The previous upload is found by the last path segment of the photo URL and removed; an
        // empty URL removes nothing.
        u.photoUrl.substringAfterLast('/', "").takeIf { it.isNotEmpty() }?.let { a.files.remove(it) }
        // The file name is u{id}- plus 8 random UUID characters, so each upload gets a new URL.
        val name = "u${u.id}-" + UUID.randomUUID().toString().take(8) + ".jpg"
        a.files[name] = part.data
        u.photoUrl = a.fileUrl(name)
        ok("photoUrl" to u.photoUrl, "user" to u.json(), "message" to "Photo saved")
    }
    s.delete("me/photo") { c ->
        val u = c.user
        u.photoUrl.substringAfterLast('/', "").takeIf { it.isNotEmpty() }?.let { a.files.remove(it) }
        u.photoUrl = ""
        ok("message" to "Photo removed", "user" to u.json())
    }
    s.get("media/{}") { c ->
        val bytes = a.files[c.param(0)] ?: throw Fail(404, "not_found", "Not found")
        // Always sent as image/jpeg, whatever bytes were uploaded.
        Reply(200, null, bytes, "image/jpeg")
    }

    s.post("me/delete") { c ->
        val u = c.user
        // The confirm field must be exactly "DELETE", case included, before the password is even
        // checked.
        if (c.str("confirm") != "DELETE") throw Fail(400, "confirm_required", "Type DELETE to confirm")
        if (c.str("password") != u.password) throw Fail(403, "wrong_password", "Wrong password")
        // Tokens are dropped first, so every open session of the account stops resolving.
        s.accounts.dropAll(u)
        s.accounts.all.remove(u.id)
        ok("message" to "Account deleted")
    }

    s.post("me/become-driver") { c ->
        val u = c.user
        // A repeat call still succeeds and only changes the message.
        val was = u.role
        u.role = "driver"
        ok("user" to u.json(), "message" to if (was == "driver") "You are already a driver" else "Your driver account is ready")
    }

    // ── vouchers ──
    s.get("vouchers") { c ->
        val u = c.user
        // Each held voucher lands in exactly one list: live when uses are left and it has not
        // expired, used when all uses are spent (even if it has also expired), and expired
        // otherwise.
        val mine = a.owned.filter { it.userId == u.id }
        val live = mine.filter { it.used < it.voucher.uses && !it.voucher.expired() }
        val used = mine.filter { it.used >= it.voucher.uses }
        val expired = mine.filter { it.used < it.voucher.uses && it.voucher.expired() }
        ok("currency" to s.config.currency,
            "vouchers" to live.map { it.voucher.json(it.voucher.uses - it.used) },
            "used" to used.map { it.voucher.json(0) },
            "expired" to expired.map { it.voucher.json(0) })
    }
    s.post("vouchers/redeem") { c ->
        val u = c.user
        val code = c.str("code")?.trim()?.uppercase().orEmpty()
        if (code.isEmpty()) throw Fail(400, "missing_code", "Enter a code")
        // Codes are stored in upper case by createVoucher, so the match ignores the case the user
        // typed.
        val v = a.vouchers.firstOrNull { it.code == code } ?: throw Fail(400, "invalid_code", "This code is not valid")
        if (v.expired()) throw Fail(400, "voucher_expired", "This code has expired")
        // Redeeming is limited once per user per voucher, but each user gets a separate wallet
        // entry with the full voucher.uses.
        if (a.owned.any { it.userId == u.id && it.voucher.id == v.id }) throw Fail(409, "already_redeemed", "You already used this code")
        a.give(u.id, v)
        ok("message" to "Voucher added", "voucher" to v.json(v.uses), "currency" to s.config.currency)
    }

    // ── referral ──
    s.get("referral") { c ->
        val u = c.user
        // rewarded equals invited because each claim gives the inviter a voucher at once.
        val invited = a.claims.values.count { it == u.id }
        val url = "${s.origin}/invite/${u.referralCode}"
        ok("enabled" to true, "code" to u.referralCode, "shareUrl" to url,
            "shareText" to "Use my code ${u.referralCode} in the taxi app: $url",
            "invited" to invited, "rewarded" to invited,
            "inviterReward" to a.inviterReward, "inviteeReward" to a.inviteeReward)
    }
    s.post("referral/claim") { c ->
        val u = c.user
        val code = c.str("code")?.trim()?.uppercase().orEmpty()
        // The code the user typed is matched against referral codes regardless of case.
        val inviter = s.accounts.all.values.firstOrNull { it.referralCode.uppercase() == code }
            ?: throw Fail(400, "invalid_code", "This invite code is not valid")
        if (inviter.id == u.id) throw Fail(400, "own_code", "You can't use your own invite code")
        // putIfAbsent makes the one-claim-per-invitee check and the record a single atomic step.
        if (a.claims.putIfAbsent(u.id, inviter.id) != null) throw Fail(409, "already_claimed", "You already used an invite code")
        // Both rewards are new fixed-amount codes, named after the invitee's id, that go straight
        // into the two wallets.
        a.give(u.id, a.createVoucher("INVITE-${u.id}", a.inviteeReward, title = "Welcome gift"))
        a.give(inviter.id, a.createVoucher("INVITED-${u.id}", a.inviterReward, title = "Invite reward"))
        ok("message" to "Invite accepted: a gift was added to your vouchers")
    }

    // ── ride history (read from the ride store of Rides.kt) ──
    fun order(r: RideRec, viewer: Int): Map<String, Any?> = s.rides.json(r, viewer) + mapOf(
        "price" to r.totalPrice, "endedAt" to r.finishedAt.takeIf { it > 0 }, "durationMin" to r.durationS / 60.0,
        "myRating" to r.stars, "voucherDiscount" to (a.vouchers.firstOrNull { it.id == r.voucherId }?.discount(r.totalPrice) ?: 0.0))
    s.get("rides/mine") { c ->
        val u = c.user
        // The limit defaults to 20 and is clamped to 1..50. before is an exclusive id cursor, so
        // the next page passes the smallest id already shown.
        val limit = (c.int("limit") ?: 20).coerceIn(1, 50)
        val before = c.int("before") ?: Int.MAX_VALUE
        // Every matching ride is ticked before it is read, not only the ones on the returned page.
        val all = s.rides.rides.values.filter { (it.customerId == u.id || it.driverId == u.id) && it.id < before }
            .onEach { s.rides.tick(it) }.sortedByDescending { it.id }
        // With 30 matches and a limit of 20, the reply holds the 20 newest rides and hasMore is
        // true.
        ok("rides" to all.take(limit).map { order(it, u.id) }, "hasMore" to (all.size > limit))
    }
    s.get("rides/{}") { c ->
        val u = c.user
        val r = s.rides.ride(c.intParam(0))
        // A ride is visible to its customer and its driver only.
        if (r.customerId != u.id && r.driverId != u.id) throw Fail(403, "not_your_ride", "This ride is not yours")
        ok("ride" to order(r, u.id))
    }

    // ── feedback, info ──
    s.post("feedback") { c ->
        val type = c.str("type")?.trim().orEmpty()
        val message = c.str("message")?.trim().orEmpty()
        // Feedback needs no login; it needs only a known type and a non-blank message.
        if (type !in setOf("bug", "idea", "other")) throw Fail(400, "invalid_type", "Choose a type")
        if (message.isEmpty()) throw Fail(400, "missing_message", "Write a message")
        a.feedback += Feedback(c.userOrNull?.id, type, message, c.str("appVersion").orEmpty(), c.str("platform").orEmpty(),
            c.str("device").orEmpty(), c.parts["photo"]?.data, c.parts["voice"]?.data, c.int("duration") ?: 0)
        ok("message" to "Thank you! We received your message")
    }
    // Keys of info are merged after ok(), so an info key with the same name replaces the one from
    // ok().
    s.get("info") { ok() + a.info }
}
