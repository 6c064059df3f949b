// Core routes of the backend stand-in: ping, config, login, me, logout.
package sy.taxi.stub

/** The public configuration (`GET config`); other areas add their keys here. */
class Config {
    var currency = "SYP"
    var commissionPercent = 10.0
    val extra = linkedMapOf<String, Any?>()
    fun json(): Map<String, Any?> = ok("currency" to currency, "commissionPercent" to commissionPercent) + extra
}

fun coreRoutes(s: StubServer) {
    s.get("ping") { ok("time" to now()) }
    s.get("config") { s.config.json() }

    s.post("auth/login") { c ->
        val phone = c.str("phone")?.trim().orEmpty()
        val password = c.str("password").orEmpty()
        if (phone.isEmpty() || password.isEmpty()) throw Fail(400, "missing_fields", "Phone and password are required")
        val user = s.accounts.byPhone(phone)
        val recent = s.accounts.failures.getOrPut(phone) { java.util.concurrent.CopyOnWriteArrayList() }.apply { removeIf { now() - it > 900 } }
        if (recent.size >= 5) throw Fail(429, "too_many_attempts", "Too many attempts. Try again in 15 minutes")
        if (user == null || user.password != password) {
            recent += now()
            throw Fail(401, "invalid_credentials", "Wrong phone number or password")
        }
        recent.clear()
        ok("token" to s.accounts.issue(user), "user" to user.json())
    }

    s.post("auth/logout") { c ->
        c.token?.let { s.accounts.drop(it) }
        ok()
    }

    s.get("me") { c ->
        val user = c.user
        ok("user" to user.json())
    }
}
