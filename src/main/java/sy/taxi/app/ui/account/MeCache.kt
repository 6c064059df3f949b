/*
 * Caches the user's profile in private shared preferences, stamped with an owner key built from
 * Session.baseUrl and Session.phone. update writes every field plus that owner; getters and the
 * partial setters check mine(), so data saved under another server or phone reads as empty and is
 * left unchanged. init must run first, because until then prefs is null and calls do nothing or
 * return defaults.
 */
package sy.taxi.app.ui.account

import android.content.Context
import android.content.SharedPreferences
import sy.taxi.app.data.Session
import sy.taxi.app.data.model.Me413User

object MeCache {
  private const val PREFS = "taxi_me413"
  private var prefs: SharedPreferences? = null
  fun init(context: Context) {
    prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
  }
  private fun mine(): Boolean {
    val owner = prefs?.getString("owner", "") ?: ""
    // For example, baseUrl x with phone 09 matches only a stored owner of x|09; an empty stored
    // owner never matches.
    return owner.isNotEmpty() && owner == "${Session.baseUrl}|${Session.phone}"
  }
  fun update(user: Me413User) {
    prefs?.edit()
      ?.putString("owner", "${Session.baseUrl}|${Session.phone}")
      ?.putString("name", user.fullName)
      ?.putString("first", user.first)
      ?.putString("last", user.last)
      ?.putString("email", user.email ?: "")
      ?.putString("emName", user.emergencyName ?: "")
      ?.putString("emPhone", user.emergencyPhone ?: "")
      ?.putString("em2Name", user.emergency2Name ?: "")
      ?.putString("em2Phone", user.emergency2Phone ?: "")
      ?.putBoolean("loaded", true)
      ?.putString("photo", user.photoUrl ?: "")
      ?.putString("referral", user.referralCode ?: "")
      ?.apply()
  }
  fun setPhoto(url: String) { if (mine()) prefs?.edit()?.putString("photo", url)?.apply() }

  /**
   * Also removes the owner, so loaded stays false until the next update.
   */
  fun clear() { prefs?.edit()?.clear()?.apply() }
  private fun get(key: String): String = if (mine()) (prefs?.getString(key, "") ?: "") else ""
  /**
   * Falls back to the session name when no name is cached for the current owner.
   */
  val name: String get() = get("name").ifBlank { Session.name }
  val first: String get() = get("first")
  val last: String get() = get("last")
  val email: String get() = get("email")
  val emergencyName: String get() = get("emName")
  val emergencyPhone: String get() = get("emPhone")
  val photo: String get() = get("photo")
  val emergency2Name: String get() = get("em2Name")
  val emergency2Phone: String get() = get("em2Phone")
  val loaded: Boolean get() = mine() && prefs?.getBoolean("loaded", false) == true
  val hasEmergency: Boolean
    get() = emergencyPhone.isNotBlank() || emergency2Phone.isNotBlank()

  /**
   * Has no effect until update has stamped the current owner, so emergency contacts cannot be
   * saved before the profile is loaded.
   */
  fun setEmergency(name1: String, phone1: String, name2: String, phone2: String) {
    if (!mine()) return
    prefs?.edit()
      ?.putString("emName", name1)?.putString("emPhone", phone1)
      ?.putString("em2Name", name2)?.putString("em2Phone", phone2)
      ?.apply()
  }
}
