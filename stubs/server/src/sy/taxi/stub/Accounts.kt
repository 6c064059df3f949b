// Accounts of the backend stand-in: users exist only once created (by registration, or by a test
// as an operator would), a login succeeds only with the phone and password that were registered,
// and each login issues a fresh token until logout drops it.
package sy.taxi.stub

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class Account(
    val id: Int,
    var phone: String,
    var password: String,
    var name: String,
    var role: String = "rider",
    var city: String = "",
) {
    var firstName = ""
    var lastName = ""
    var email = ""
    var emergencyName = ""
    var emergencyPhone = ""
    var emergency2Name = ""
    var emergency2Phone = ""
    var photoUrl = ""
    var uiTheme: String? = null   // a new account has no look yet: its first home screen runs the setup wizard
    var uiMode = "auto"
    var referralCode = "INV$id"
    var blocked = false
    var blockReason = ""
    var warnings = 0
    var balance = 0.0
    var gender = ""

    /** The `user` object of login and `me` replies (the union of the client's views). */
    fun json(): Map<String, Any?> = linkedMapOf(
        "id" to id, "name" to name, "phone" to phone, "role" to role, "city" to city,
        "firstName" to firstName, "lastName" to lastName, "email" to email,
        "emergencyName" to emergencyName, "emergencyPhone" to emergencyPhone,
        "emergency2Name" to emergency2Name, "emergency2Phone" to emergency2Phone,
        "photoUrl" to photoUrl, "uiTheme" to uiTheme, "uiMode" to uiMode, "referralCode" to referralCode,
        "blocked" to blocked, "blockReason" to blockReason, "warnings" to warnings, "balance" to balance,
    )
}

class Accounts {
    private val ids = AtomicInteger(0)
    val all = ConcurrentHashMap<Int, Account>()
    private val tokens = ConcurrentHashMap<String, Int>()
    /** Failed logins per phone (epoch seconds): five within 15 minutes answer 429. */
    val failures = ConcurrentHashMap<String, MutableList<Long>>()

    fun byPhone(phone: String): Account? = all.values.firstOrNull { it.phone == phone }
    fun byToken(token: String): Account? = tokens[token]?.let { all[it] }

    /** Creates an account; a phone that is taken is refused with `phone_taken`. */
    fun create(phone: String, password: String, name: String, role: String = "rider", city: String = ""): Account {
        synchronized(this) {
            if (byPhone(phone) != null) throw Fail(409, "phone_taken", "This phone number is already registered")
            return Account(ids.incrementAndGet(), phone, password, name, role, city).also { all[it.id] = it }
        }
    }

    /** A new session token for the account. */
    fun issue(account: Account): String = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = account.id }

    fun drop(token: String) { tokens.remove(token) }
    fun dropAll(account: Account) { tokens.values.removeIf { it == account.id } }
}
