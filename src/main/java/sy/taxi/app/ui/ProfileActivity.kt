/*
 * Runs the account screen: it loads the signed-in user's profile, lets them edit their name, email
 * and two emergency contacts, change their password, upload or delete a photo, change their phone
 * number in two steps, log out, or delete the account. Every network call runs in `lifecycleScope`
 * and brackets itself with `setLoading`. `setLoading` keeps the `busy` counter that enables and
 * disables the buttons. Cached values from `MeCache` fill the fields first, then `load` refreshes
 * them; the `filled` map stops that refresh from overwriting edits. `pendingPhone` and `channel`
 * carry the phone-change step across recreation, and `cooldownJob` gates resending the code.
 */
package sy.taxi.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Session
import sy.taxi.app.data.User
import sy.taxi.app.data.api.Account413Api
import sy.taxi.app.data.api.AccountApi
import sy.taxi.app.data.model.Me413User
import sy.taxi.app.databinding.ActivityProfileBinding
import sy.taxi.app.ui.account.Kit
import sy.taxi.app.ui.account.MeCache
import sy.taxi.app.ui.account.PhotoPick
import sy.taxi.app.ui.safety.EmergencyPrompt
import sy.taxi.app.ui.safety.EmergencyTest
import sy.taxi.app.ui.theme.ThemeManager
import sy.taxi.app.ui.theme.Ts
import sy.taxi.app.util.Edge
import sy.taxi.app.util.ImageLoader
import sy.taxi.app.util.Logout
import sy.taxi.app.util.Report
import sy.taxi.app.util.Ui

/**
 * شاشة الحساب: الاسم والبريد وجهات الطوارئ وكلمة المرور والصورة وتغيير الهاتف وحذف الحساب.
 */
class ProfileActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any other member touches views, so no method may run earlier.
     */
    private lateinit var binding: ActivityProfileBinding
    /**
     * A custom getter, so `ApiClient.service` is called again on every access; nothing is stored
     * in the activity.
     */
    private val api: AccountApi get() = ApiClient.service(AccountApi::class.java)
    private val api413: Account413Api get() = ApiClient.service(Account413Api::class.java)

    /**
     * Set in onCreate from `PhoneIntl.bind`. Each supplier returns the country code picked at call
     * time; calling one before onCreate throws because it is lateinit.
     */
    private lateinit var currentDial: () -> String
    private lateinit var emergencyDial: () -> String
    private lateinit var emergency2Dial: () -> String
    /**
     * Number of requests in flight, changed only by setLoading. While it is above zero, the action
     * buttons stay disabled.
     */
    private var busy = 0

    /**
     * Created as a field, so it exists from construction; the chosen image's Uri goes straight to
     * uploadPhoto.
     */
    private val photos = PhotoPick(this, "profile") { uri -> uploadPhoto(uri) }
    /**
     * Server URL of the current photo. Empty means no photo: renderPhoto passes null to the loader
     * and hides the delete button.
     */
    private var photoUrl = ""
    /**
     * True while a photo upload or delete runs. The click handlers and uploadPhoto check it, so
     * only one photo request runs at a time.
     */
    private var uploading = false

    /**
     * The full new number waiting for its code. Empty means step one (enter a number) is shown;
     * non-empty means step two (enter the code).
     */
    private var pendingPhone = ""
    /**
     * Last delivery channel the server reported, such as "whatsapp" or "sms". renderCodeHint and
     * the resend toast pick their text from it; any other value uses the generic text.
     */
    private var channel = ""
    /**
     * The resend countdown. While it is active, the resend button stays disabled even when busy
     * drops to zero.
     */
    private var cooldownJob: Job? = null

    /**
     * آخر قيم مُحمَّلة للحقول. يمنع الكتابة فوق تغيير يدوي قبل أن
     * تصل استجابة `/me`، مع السماح بالتحديث إذا بقي الحقل على قيمته التلقائية السابقة فقط.
     */
    private var filled: Map<Int, String> = emptyMap()

    /**
     * The order matters here: the dial pickers are bound before fillFromCache, and channel is
     * restored before showPhoneStep, so the hint uses it. load runs last, once all views and
     * suppliers exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Edge.apply(this)

        // Returns before any wiring, so a logged-out user never triggers a request or touches
        // unset lateinit suppliers.
        if (!Session.isLoggedIn()) {
            startActivity(Intent(this, LoginActivity::class.java)); finish(); return
        }

        // سهم الرجوع يُعكس يدوياً في اتجاه RTL.
        if (resources.configuration.layoutDirection == android.util.LayoutDirection.RTL) {
            binding.profileBack.scaleX = -1f
        }
        binding.profileBack.setOnClickListener { finish() }

        // تلميح واتساب يتبع كود الدولة المختار والرقم المكتوب.
        currentDial = PhoneIntl.bind(this, binding.profileCountry, binding.profileNewPhone,
            onChange = { c ->
                binding.profileWhatsappHint.visibility = if (PhoneIntl.viaWhatsApp(c.dial, binding.profileNewPhone.text?.toString().orEmpty()))
                    View.VISIBLE else View.GONE
            })
        // تنبيه كلمة المرور، وزر واحد يعرض/يخفي الحقلين معاً.
        AccountUi.watchPassword(binding.profilePassword, binding.profilePasswordWarn, 6)
        // The confirmation field is watched without a warning view; only the first field shows the
        // short-password warning.
        AccountUi.watchPassword(binding.profilePassword2, null)
        AccountUi.passwordToggle(binding.profileTogglePassword, binding.profilePassword, binding.profilePassword2)
        // كود بلد لكل رقم طوارئ: 963 إن كان الرقم المحفوظ فارغاً أو يبدأ بـ 0.
        val em1 = MeCache.emergencyPhone
        // Example: a blank or "0…" saved number starts the picker at "963". Any other saved number
        // uses whatever `PhoneIntl.detectDial()` returns.
        val em1Dial = if (em1.isBlank() || em1.startsWith("0")) "963" else PhoneIntl.detectDial()
        // The second slot below is bound the same way with its own code; the two pickers are
        // independent.
        emergencyDial = PhoneIntl.bind(this, binding.profileEmCountry, binding.profileEmPhone, initial = em1Dial)
        val em2 = MeCache.emergency2Phone
        val em2Dial = if (em2.isBlank() || em2.startsWith("0")) "963" else PhoneIntl.detectDial()
        emergency2Dial = PhoneIntl.bind(this, binding.profileEm2Country, binding.profileEm2Phone, initial = em2Dial)
        // The title combines the numbered contact label (argument 2) and the optional marker,
        // separated by two spaces.
        binding.profileEm2Title.text =
            getString(R.string.s414_em_contact_n, 2) + "  " + getString(R.string.s414_em_optional)
        // تجربة إشعار كل جهة طوارئ.
        binding.profileEmTest.setOnClickListener { testEmergency(1) }
        binding.profileEm2Test.setOnClickListener { testEmergency(2) }

        // Shows cached values at once and records them in `filled`. load's later refresh can then
        // tell untouched fields from edited ones.
        fillFromCache()
        renderPhoto()

        // Clicks are ignored while uploading, as well as through the disabled state that
        // setUploading sets.
        binding.profilePhotoGallery.setOnClickListener { if (!uploading) choosePhoto(false) }
        binding.profilePhotoCamera.setOnClickListener { if (!uploading) choosePhoto(true) }
        binding.profilePhotoDelete.setOnClickListener { if (!uploading) confirmDeletePhoto() }
        binding.profileSavePassword.setOnClickListener { savePassword() }
        binding.profileLogout.setOnClickListener { confirmLogout() }
        binding.profileDelete.setOnClickListener { confirmDelete() }

        binding.profileSave.setOnClickListener { save() }
        binding.profileSendCode.setOnClickListener { startPhoneChange(resend = false) }
        binding.profileResend.setOnClickListener { startPhoneChange(resend = true) }
        binding.profileConfirmCode.setOnClickListener { confirmPhone() }
        // Passing null returns to step one, clears pendingPhone and cancels any running countdown.
        binding.profileCancelPhone.setOnClickListener { showPhoneStep(phone = null) }

        renderPhone(Session.phone)

        // استعد حالة مسار تغيير الهاتف بعد دوران الشاشة.
        channel = savedInstanceState?.getString(KEY_CHANNEL).orEmpty()
        // A saved empty string becomes null and keeps step one. A real number reopens step two
        // with an empty code field; the countdown itself is not restored.
        showPhoneStep(savedInstanceState?.getString(KEY_PENDING)?.takeIf { it.isNotBlank() })

        load()
    }

    /**
     * Only these two strings survive recreation. Field text is left to the views, and busy and
     * uploading start again from their defaults.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_PENDING, pendingPhone)
        outState.putString(KEY_CHANNEL, channel)
    }

    // ─── حالة التحميل ───

    private fun setLoading(loading: Boolean) {
        // The counter is clamped at zero, so an extra false cannot push it negative. Example: load
        // and save overlap, so busy is 2; the first to finish leaves 1 and the buttons stay
        // disabled.
        busy = (busy + if (loading) 1 else -1).coerceAtLeast(0)
        val any = busy > 0
        binding.profileProgress.visibility = if (any) View.VISIBLE else View.GONE
        binding.profileSave.isEnabled = !any
        binding.profileSavePassword.isEnabled = !any
        binding.profileDelete.isEnabled = !any
        binding.profileSendCode.isEnabled = !any
        binding.profileConfirmCode.isEnabled = !any
        // Resend also waits for the countdown, so a request that finishes mid-countdown does not
        // re-enable it early.
        val cooling = cooldownJob?.isActive == true
        binding.profileResend.isEnabled = !any && !cooling
    }

    /**
     * Both the header and the "current phone" label show the number as returned by
     * `AccountUi.ltr`.
     */
    private fun renderPhone(phone: String) {
        val ltr = AccountUi.ltr(phone)
        binding.profileCurrentPhone.text = getString(R.string.acc_current_phone) + " " + ltr
        binding.profileHeaderPhone.text = ltr
    }

    /**
     * Null is ignored and blank fields never overwrite Session. Rendering reads Session.phone, so
     * a blank phone in the reply keeps the previous number on screen.
     */
    private fun applyUser(user: User?) {
        if (user == null) return
        if (user.name.isNotBlank()) Session.name = user.name
        if (user.phone.isNotBlank()) Session.phone = user.phone
        if (user.role.isNotBlank()) Session.role = user.role
        renderPhone(Session.phone)
    }

    // ─── التحميل والحفظ الجزئي ───

    private fun load() {
        // Each path below (success, failure, exception) calls setLoading(false) exactly once,
        // balancing this increment.
        setLoading(true)
        lifecycleScope.launch {
            try {
                val r = api413.me()
                setLoading(false)
                val u = r.body()?.user
                if (r.isSuccessful && u != null) {
                    applyUser(User(u.id, u.name, u.phone, u.role))
                    MeCache.update(u)
                    // With onlyUntouched, anything the user typed while `/me` was in flight is
                    // kept; other fields take the fresh cached values.
                    fillFromCache(onlyUntouched = true)
                    // Runs after fillFromCache, so the server's value wins here; a null or empty
                    // photo URL from the server clears the photo.
                    photoUrl = u.photoUrl.orEmpty()
                    renderPhoto()
                } else {
                    // On an unsuccessful reply or a missing user, the cache and fields stay as
                    // they were and only a toast is shown.
                    Ui.toast(this@ProfileActivity, ApiClient.reportedError(r, getString(R.string.acc_load_failed)))
                }
            } catch (e: Exception) {
                setLoading(false)
                Report.networkError("me", e)
                Ui.toast(this@ProfileActivity, getString(R.string.acc_load_failed))
            }
        }
    }

    /**
     * تملأ الحقول من MeCache. مع onlyUntouched لا تُكتب فوق حقل غيّره المستخدم.
     */
    private fun fillFromCache(onlyUntouched: Boolean = false) {
        // Builds a view id to value map from MeCache. Blank cached names fall back to the session
        // name split at its first space.
        val em1Phone = MeCache.emergencyPhone
        val data = mapOf(
            R.id.profileFirstName to (MeCache.first.ifBlank { Session.name.trim().substringBefore(' ') }),
            R.id.profileLastName to (MeCache.last.ifBlank {
                // Example: Session.name "Ali Hasan Omar" gives first "Ali" and last "Hasan Omar";
                // "Ali" alone gives last "".
                val n = Session.name.trim()
                if (n.contains(' ')) n.substringAfter(' ').trim() else ""
            }),
            R.id.profileEmail to MeCache.email,
            R.id.profileEmName to MeCache.emergencyName,
            R.id.profileEmPhone to em1Phone,
            R.id.profileEm2Name to MeCache.emergency2Name,
            R.id.profileEm2Phone to MeCache.emergency2Phone,
        )
        for ((id, value) in data) {
            // Ids that do not resolve to an EditText are skipped rather than failing.
            val field = findViewById<EditText>(id) ?: continue
            val current = field.text?.toString().orEmpty()
            // In onlyUntouched mode a field is replaced only if it is empty or still equal to the
            // last value written. Example: filled "Sami" and field "Samir" keeps "Samir"; field
            // still "Sami" is replaced.
            if (onlyUntouched && current.isNotEmpty() && current != filled[id]) continue
            field.setText(value)
        }
        // A blank cached photo keeps the current photoUrl instead of clearing it.
        photoUrl = MeCache.photo.ifBlank { photoUrl }
        // The whole map becomes the new baseline, skipped fields included. The next onlyUntouched
        // call therefore compares against these values.
        filled = data
    }

    /**
     * Checks all fields locally first; each failed check focuses the offending field and returns
     * before any request.
     */
    private fun save() {
        val first = binding.profileFirstName.text.toString().trim()
        val last = binding.profileLastName.text.toString().trim()
        val email = binding.profileEmail.text.toString().trim()
        val emName = binding.profileEmName.text.toString().trim()
        val emPhone = binding.profileEmPhone.text.toString().trim()
        val em2Name = binding.profileEm2Name.text.toString().trim()
        val em2Phone = binding.profileEm2Phone.text.toString().trim()
        if (first.isBlank()) {
            Ui.toast(this, getString(R.string.login_need_name)); binding.profileFirstName.requestFocus(); return
        }
        if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Ui.toast(this, getString(R.string.u413_email_invalid)); binding.profileEmail.requestFocus(); return
        }

        // كود بلد لكل طوارئ عند المستخدم، وإلى رقم كامل عند الخادم.
        fun full(raw: String, dial: () -> String): Pair<String, Boolean> {
            // The local helper returns a pair of full number and validity flag. An empty field
            // gives ("", true), so a slot can be cleared; an invalid number gives ("", false).
            if (raw.isEmpty()) return "" to true
            // The code is read from the slot's picker at save time, not from when the field was
            // filled.
            val code = dial()
            if (!PhoneIntl.isValid(code, raw)) return "" to false
            return PhoneIntl.build(code, raw) to true
        }
        val (em1Full, em1Ok) = full(emPhone, emergencyDial)
        if (!em1Ok) {
            Ui.toast(this, getString(R.string.u413_emergency_phone_invalid))
            binding.profileEmPhone.requestFocus(); return
        }
        val (em2Full, em2Ok) = full(em2Phone, emergency2Dial)
        if (!em2Ok) {
            Ui.toast(this, getString(R.string.u413_emergency_phone_invalid))
            binding.profileEm2Phone.requestFocus(); return
        }
        // اسم طوارئ ثانٍ بلا رقم مرفوض.
        if (em2Name.isNotEmpty() && em2Full.isEmpty()) {
            Ui.toast(this, getString(R.string.s414_em_need_phone))
            binding.profileEm2Phone.requestFocus(); return
        }
        // لا يُقبل رقما طوارئ متطابقان.
        if (em1Full.isNotEmpty() && em2Full.isNotEmpty() &&
            PhoneIntl.normalizeLogin(em1Full) == PhoneIntl.normalizeLogin(em2Full)) {
            // Both full numbers pass through `PhoneIntl.normalizeLogin`, so the check applies only
            // when both slots are filled.
            Ui.toast(this, getString(R.string.s414_em_same))
            binding.profileEm2Phone.requestFocus(); return
        }

        // Blank parts are filtered out, so first "Ali" with an empty last name gives "Ali" with no
        // trailing space.
        val fullName = listOf(first, last).filter { it.isNotBlank() }.joinToString(" ")
        // Sends both the joined and the split name. Cleared fields go as empty strings, so the
        // server receives every key on each save.
        val body: Map<String, Any> = mapOf(
            "name" to fullName,
            "first_name" to first,
            "last_name" to last,
            "email" to email,
            "emergency_name" to emName,
            "emergency_phone" to em1Full,
            "emergency2_name" to em2Name,
            "emergency2_phone" to em2Full,
        )
        setLoading(true)
        lifecycleScope.launch {
            try {
                val r = api413.updateMe(body)
                setLoading(false)
                val b = r.body()
                // Success needs both a 2xx response and `success == true` in the body; anything
                // else goes to the error toast.
                if (r.isSuccessful && b?.success == true) {
                    val u = b.user
                    if (u != null) {
                        applyUser(User(u.id, u.name, u.phone, u.role))
                        MeCache.update(u)
                    } else {
                        Session.name = fullName
                        MeCache.update(Me413User(
                            name = fullName, firstName = first, lastName = last, phone = Session.phone,
                            email = email, emergencyName = emName, emergencyPhone = em1Full,
                            emergency2Name = em2Name, emergency2Phone = em2Full, photoUrl = photoUrl,
                        ))
                    }
                    // حفظ أي رقم طوارئ يُسكت التذكير.
                    if (em1Full.isNotEmpty() || em2Full.isNotEmpty()) EmergencyPrompt.markDone(this@ProfileActivity)
                    // Without onlyUntouched, every field is rewritten from the updated cache and
                    // `filled` is reset to match.
                    fillFromCache()
                    Ui.toast(this@ProfileActivity, b.message?.takeIf { it.isNotBlank() } ?: getString(R.string.acc_saved))
                } else {
                    // `AccountUi.error` gets the response, body error and code, a fallback text
                    // and the "me" tag; only its message is shown.
                    val error = AccountUi.error(r, b?.error, b?.code, getString(R.string.acc_save_failed), "me")
                    Ui.toast(this@ProfileActivity, error.message)
                }
            } catch (e: Exception) {
                setLoading(false)
                Report.networkError("me", e)
                Ui.toast(this@ProfileActivity, getString(R.string.login_conn_error))
            }
        }
    }

    /**
     * تغيير كلمة المرور بطلب مستقل عن حفظ الاسم والطوارئ.
     */
    private fun savePassword() {
        // Checks run in order: both fields non-empty, then a length of at least 6, then a match.
        // The first failure focuses its field.
        val pw = binding.profilePassword.text.toString()
        val pw2 = binding.profilePassword2.text.toString()
        if (pw.isEmpty() || pw2.isEmpty()) {
            Ui.toast(this, getString(R.string.u413_password_need)); binding.profilePassword.requestFocus(); return
        }
        // The 6 here matches the threshold passed to `AccountUi.watchPassword` for the first field
        // in onCreate.
        if (pw.length < 6) {
            Ui.toast(this, getString(R.string.acc_password_short6)); binding.profilePassword.requestFocus(); return
        }
        if (pw != pw2) {
            Ui.toast(this, getString(R.string.acc_password_mismatch)); binding.profilePassword2.requestFocus(); return
        }
        // يُرسل الاسم الحالي مع كلمة المرور إن وُجد.
        val keepName = Session.name.ifBlank { MeCache.name }.ifBlank {
            binding.profileFirstName.text.toString().trim()
        }
        val body = mutableMapOf("password" to pw, "password2" to pw2)
        if (keepName.isNotBlank()) body["name"] = keepName
        setLoading(true)
        lifecycleScope.launch {
            try {
                // Goes through AccountApi, unlike the profile save. Both password fields are
                // cleared only after a successful reply.
                val r = api.updateMe(body)
                setLoading(false)
                val b = r.body()
                if (r.isSuccessful && b?.success == true) {
                    binding.profilePassword.setText("")
                    binding.profilePassword2.setText("")
                    Ui.toast(this@ProfileActivity, b.message?.takeIf { it.isNotBlank() } ?: getString(R.string.acc_saved))
                } else {
                    val error = AccountUi.error(r, b?.error, b?.code, getString(R.string.acc_save_failed), "me")
                    Ui.toast(this@ProfileActivity, error.message)
                }
            } catch (e: Exception) {
                setLoading(false)
                Report.networkError("me", e)
                Ui.toast(this@ProfileActivity, getString(R.string.login_conn_error))
            }
        }
    }

    /**
     * جولة تجريبية على طارئ محدد. تعمل فقط إذا طابق الرقم المكتوب الرقم المحفوظ.
     */
    private fun testEmergency(slot: Int) {
        // Only the cached, saved number and name are passed on; the field is used just to check it
        // still matches.
        val c = MeCache
        // المُحفوظ هو وحده معيار الجولة — أي تعديل محلّي غير محفوظ يُهمل.
        val saved = if (slot == 1) c.emergencyPhone else c.emergency2Phone
        val name = if (slot == 1) c.emergencyName else c.emergency2Name
        val field = if (slot == 1) binding.profileEmPhone else binding.profileEm2Phone
        val draft = if (slot == 1) emergencyDial() else emergency2Dial()
        val dialTyped = field.text.toString().trim()
        // The typed number is built with the slot's current code, so the same digits under a
        // different country code do not match the saved number.
        val typed = if (dialTyped.isEmpty()) "" else PhoneIntl.build(draft, dialTyped)
        if (saved.isBlank() || PhoneIntl.normalizeLogin(typed) != PhoneIntl.normalizeLogin(saved)) {
            Ui.toast(this, getString(R.string.s414_em_test_need_save)); return
        }
        // Reached only when the saved number is non-blank and its normalized form equals that of
        // the typed one.
        EmergencyTest.run(this, slot, name, saved)
    }

    // ─── صورة الملفّ الشخصي ───

    private fun renderPhoto() {
        // The name is passed along with a null URL when none is set, so the loader has it for the
        // placeholder.
        val name = MeCache.name.ifBlank { Session.name }
        ImageLoader.circle(binding.profilePhoto, photoUrl.ifBlank { null }, name)
        // السائق لا يحذف صورته من هنا.
        binding.profilePhotoDelete.visibility =
            if (photoUrl.isNotBlank() && !Session.isDriver) View.VISIBLE else View.GONE
    }

    /** السائق يُوجَّه إلى DriverProfileActivity، والباقون يختارون من الكاميرا أو المعرض. */
    private fun choosePhoto(camera: Boolean) {
        // Drivers are sent to DriverProfileActivity for both camera and gallery; PhotoPick is
        // never started for them.
        if (Session.isDriver) {
            startActivity(DriverProfileActivity.intent(this)); return
        }
        if (camera) photos.camera() else photos.gallery()
    }

    /**
     * Also disables delete, so upload and delete exclude each other through the same flag.
     */
    private fun setUploading(on: Boolean) {
        uploading = on
        binding.profilePhotoProgress.visibility = if (on) View.VISIBLE else View.GONE
        binding.profilePhotoGallery.isEnabled = !on
        binding.profilePhotoCamera.isEnabled = !on
        binding.profilePhotoDelete.isEnabled = !on
    }

    /** يعرض الصورة محلياً فوراً، ثم يرفعها ويحفظ رابطها من الاستجابة. */
    private fun uploadPhoto(uri: Uri) {
        // Guards the PhotoPick callback too, which bypasses the click handlers.
        if (uploading) return
        setUploading(true)
        lifecycleScope.launch {
            // File preparation runs on the IO dispatcher. A null result stops everything before
            // the preview or any request.
            val prepared = withContext(Dispatchers.IO) { prepareUploadPhoto(uri) }
            if (prepared == null) {
                setUploading(false)
                Ui.toast(this@ProfileActivity, getString(R.string.p49_photo_read_failed)); return@launch
            }
            val (file, localBmp) = prepared
            // معاينة فورية قبل انتهاء الرفع.
            ImageLoader.showLocal(binding.profilePhoto, localBmp)
            var ok = false
            try {
                // Multipart field "photo", file name "photo.jpg", media type image/jpeg.
                val part = MultipartBody.Part.createFormData(
                    "photo", "photo.jpg", file.asRequestBody("image/jpeg".toMediaType())
                )
                val r = api413.uploadPhoto(part)
                val b = r.body()
                if (!r.isSuccessful || b == null || !b.success) {
                    val error = AccountUi.error(r, b?.error, b?.code, getString(R.string.p49_photo_failed), "me/photo")
                    // 404 يعني خادماً لا يدعم هذا المسار.
                    val shown = if (r.code() == 404) getString(R.string.u413_old_server) else error.message
                    Ui.toast(this@ProfileActivity, shown)
                } else {
                    ok = true
                    // The top-level URL wins, then user.photoUrl, then empty.
                    photoUrl = b.photoUrl?.takeIf { it.isNotBlank() } ?: b.user?.photoUrl.orEmpty()
                    val u = b.user
                    // A full user refreshes the whole cache; otherwise only the photo entry is
                    // updated.
                    if (u != null) MeCache.update(u) else MeCache.setPhoto(photoUrl)
                    ImageLoader.showLocal(binding.profilePhoto, localBmp, photoUrl)
                    Ui.buzz(this@ProfileActivity)
                    Ui.toast(this@ProfileActivity, b.message?.takeIf { it.isNotBlank() } ?: getString(R.string.p49_photo_uploaded))
                }
            } catch (e: Exception) {
                Report.networkError("me/photo", e)
                Ui.toast(this@ProfileActivity, getString(R.string.login_conn_error))
            } finally {
                // The finally block re-enables the photo buttons on success, failure and exception
                // alike.
                setUploading(false)
                // The temporary file is deleted after every attempt. Then a failure redraws the
                // previous photo, and a success only adjusts the delete button.
                file.delete()
            }
            // عند الفشل تُعرض الصورة السابقة بدل المعاينة.
            if (!ok) renderPhoto()
            else binding.profilePhotoDelete.visibility = if (photoUrl.isBlank()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Deletion starts only from the dialog's positive button; "back" just closes it.
     */
    private fun confirmDeletePhoto() {
        AlertDialog.Builder(this)
            .setMessage(R.string.u413_photo_delete_q)
            .setNegativeButton(R.string.back, null)
            .setPositiveButton(R.string.u413_photo_delete) { _, _ -> deletePhoto() }
            .show()
    }

    private fun deletePhoto() {
        // Reuses the upload flag, so the photo buttons stay blocked until the delete request ends.
        setUploading(true)
        lifecycleScope.launch {
            try {
                val r = api413.deletePhoto()
                val b = r.body()
                if (r.isSuccessful && b?.success == true) {
                    // The URL is cleared both locally and in the cache before renderPhoto, which
                    // then shows the placeholder and hides delete.
                    photoUrl = ""
                    MeCache.setPhoto("")
                    renderPhoto()
                    Ui.toast(this@ProfileActivity, b.message?.takeIf { it.isNotBlank() } ?: getString(R.string.u413_photo_deleted))
                } else {
                    val error = AccountUi.error(r, b?.error, b?.code, getString(R.string.acc_save_failed), "me/photo")
                    Ui.toast(this@ProfileActivity, error.message)
                }
            } catch (e: Exception) {
                Report.networkError("me/photo", e)
                Ui.toast(this@ProfileActivity, getString(R.string.login_conn_error))
            } finally {
                setUploading(false)
            }
        }
    }

    // ─── تسجيل الخروج ───

    private fun confirmLogout() {
        // Only the positive button logs out, passing a null message so no toast is shown.
        AlertDialog.Builder(this)
            .setTitle(R.string.logout)
            .setMessage(R.string.logout_confirm)
            .setNegativeButton(R.string.back, null)
            .setPositiveButton(R.string.logout) { _, _ -> signOutAndLeave(null) }
            .show()
    }

    /** يمسح الجلسة والذاكرة المحلية، ثم ينتقل إلى شاشة الدخول. */
    private fun signOutAndLeave(message: String?) {
        // Session, cache and theme are cleared before navigation. The new-task and clear-task
        // flags replace the back stack with the login screen.
        Logout.signOut()
        MeCache.clear()
        ThemeManager.onLoggedOut()
        if (message != null) Ui.toast(this, message)
        startActivity(Intent(this, LoginActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    // ─── حذف الحساب ───

    private fun confirmDelete() {
        // The confirmation word comes from resources, so it follows the app's language; its
        // listener also accepts "DELETE".
        val word = getString(R.string.u413_delete_word)
        // يُنفَّذ الحذف بعد مطابقة الكلمة وإدخال كلمة المرور، ويُعلَّم الحقل الخطأ عند الضغط.
        val wordField = Kit.field(this, getString(R.string.u413_delete_word_hint))
        // Masked password input; the same watcher as the main password fields, with no warning
        // view.
        val pwField = Kit.field(this, getString(R.string.u413_delete_password_hint), InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, secure = true)
        AccountUi.watchPassword(pwField, null)
        // Message, word field and password field are stacked vertically and wrapped in a
        // ScrollView, so small screens can scroll.
        val body = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            val pad = Kit.dp(this@ProfileActivity, 20)
            setPadding(pad, Kit.dp(this@ProfileActivity, 8), pad, 0)
            addView(Kit.text(this@ProfileActivity, getString(R.string.u413_delete_msg, word), 14f))
            addView(wordField, Kit.lp(top = Kit.dp(this@ProfileActivity, 14)))
            addView(pwField, Kit.lp(top = Kit.dp(this@ProfileActivity, 10)))
        }
        // The positive listener is null here, so the button does not close the dialog by itself.
        // The real handler is attached once the dialog is shown.
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.u413_delete_title)
            .setView(ScrollView(this).apply { addView(body) })
            .setNegativeButton(R.string.back, null)
            .setPositiveButton(R.string.u413_delete_confirm_btn, null)
            .create()
        dialog.setOnShowListener {
            // The button exists only after show; if it is missing, the dialog keeps its default
            // behaviour.
            val ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE) ?: return@setOnShowListener
            ok.setTextColor(Ts.color(this, R.attr.tsDanger))
            ok.setOnClickListener {
                val typed = wordField.text.toString().trim()
                // The trimmed text must equal the localized word or "DELETE", ignoring case; the
                // field gets an error otherwise.
                if (!typed.equals(word, ignoreCase = true) && !typed.equals("DELETE", ignoreCase = true)) {
                    wordField.error = getString(R.string.u413_delete_word_wrong); wordField.requestFocus(); return@setOnClickListener
                }
                val pw = pwField.text.toString()
                if (pw.isEmpty()) {
                    pwField.error = getString(R.string.u413_delete_need_password); pwField.requestFocus(); return@setOnClickListener
                }
                ok.isEnabled = false // يمنع الضغط المزدوج
                // The callback closes the dialog on success or re-enables the button on failure,
                // so the user can retry.
                deleteAccount(pw) { deleted -> if (deleted) dialog.dismiss() else ok.isEnabled = true }
            }
        }
        dialog.show()
    }

    /**
     * حذف الحساب — يُغلق اللوحة عند النجاح فقط، ويعيد تفعيل زرها عند الفشل.
     * عند النجاح تُمسح الجلسة والذاكرة المحلية وينتقل إلى شاشة الدخول.
     */
    private fun deleteAccount(password: String, done: (Boolean) -> Unit) {
        setLoading(true)
        lifecycleScope.launch {
            var deleted = false
            try {
                // The literal "DELETE" is sent as confirmation whatever word the user typed.
                val r = api413.deleteAccount(mapOf("password" to password, "confirm" to "DELETE"))
                val b = r.body()
                if (r.isSuccessful && b?.success == true) {
                    deleted = true
                } else {
                    val error = AccountUi.error(r, b?.error, b?.code, getString(R.string.u413_delete_failed), "me/delete")
                    val shown = if (r.code() == 404) getString(R.string.u413_old_server) else error.message
                    Ui.toast(this@ProfileActivity, shown)
                }
            } catch (e: Exception) {
                Report.networkError("me/delete", e)
                Ui.toast(this@ProfileActivity, getString(R.string.login_conn_error))
            }
            // Placed after try/catch so it runs once on every path. done is called before
            // navigation, so the dialog is handled first.
            setLoading(false)
            done(deleted)
            if (deleted) {
                // Clears with Session.clear directly rather than `Logout.signOut`, then clears the
                // cache and theme as logout does.
                Session.clear()
                MeCache.clear()
                ThemeManager.onLoggedOut()
                Ui.toast(this@ProfileActivity, getString(R.string.u413_deleted))
                startActivity(Intent(this@ProfileActivity, LoginActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                finish()
            }
        }
    }

    // ─── تغيير الهاتف خطوتان ───

    private fun showPhoneStep(phone: String?) {
        // This is the only place that sets pendingPhone, and the saved state and every step switch
        // go through it.
        pendingPhone = phone.orEmpty()
        val step2 = pendingPhone.isNotEmpty()
        binding.phoneStepNumber.visibility = if (step2) View.GONE else View.VISIBLE
        binding.phoneStepCode.visibility = if (step2) View.VISIBLE else View.GONE
        if (step2) {
            renderCodeHint()
            binding.profileCode.setText("")
            binding.profileCode.requestFocus()
        } else {
            // Leaving step two cancels the countdown; the label is also reset right away below.
            cooldownJob?.cancel()
            binding.profileResend.setText(R.string.acc_resend)
        }
    }

    /** يرسل رمز التحقق إلى الرقم الجديد، أو يعيد إرساله إلى الرقم المعلّق. */
    private fun startPhoneChange(resend: Boolean) {
        val raw: String
        if (resend) {
            // A resend silently does nothing when no number is pending or a countdown is still
            // running.
            if (pendingPhone.isEmpty()) return
            val cd = cooldownJob
            if (cd != null && cd.isActive) return
            raw = pendingPhone
        } else {
            val dial = currentDial()
            val typed = binding.profileNewPhone.text.toString()
            if (!PhoneIntl.isValid(dial, typed)) {
                // With code "963" and no leading "+", the format hint is shown; other invalid
                // input gets the generic message.
                val msg = if (dial == "963" && !typed.trim().startsWith("+"))
                    R.string.acc_phone_format else R.string.acc_phone_invalid
                Ui.toast(this, getString(msg)); binding.profileNewPhone.requestFocus(); return
            }
            raw = PhoneIntl.build(dial, typed)
            // Compares normalized forms, so the current number is rejected even if it was typed in
            // a different format.
            if (PhoneIntl.normalizeLogin(raw) == PhoneIntl.normalizeLogin(Session.phone)) {
                Ui.toast(this, getString(R.string.acc_same_phone)); return
            }
        }
        setLoading(true)
        lifecycleScope.launch {
            try {
                // The first send and a resend use the same endpoint with the same body.
                val r = api.phoneStart(mapOf("new_phone" to raw))
                setLoading(false)
                val b = r.body()
                if (!r.isSuccessful || b?.success != true) {
                    val error = AccountUi.error(r, b?.error, b?.code, getString(R.string.acc_start_failed), "me/phone/start")
                    Ui.toast(this@ProfileActivity, error.message)
                    return@launch
                }
                // When the server needs no code, the change is already applied: the user is
                // updated and the screen returns to step one with no countdown.
                if (!b.otpRequired) {
                    // تغيّر الرقم مباشرة بلا رمز.
                    applyUser(b.user)
                    binding.profileNewPhone.setText("")
                    showPhoneStep(null)
                    Ui.toast(this@ProfileActivity, b.message?.takeIf { it.isNotBlank() } ?: getString(R.string.acc_phone_changed))
                    return@launch
                }
                // جواب بلا قناة يُبقي آخر قناة معروفة عند إعادة الإرسال.
                channel = b.channel.orEmpty().ifBlank { if (resend) channel else "" }
                if (resend) {
                    if (pendingPhone.isNotEmpty()) renderCodeHint()
                    val word = when (channel) {
                        "whatsapp" -> R.string.i410_resent_whatsapp
                        "sms" -> R.string.i410_resent_sms
                        else -> R.string.acc_code_resent
                    }
                    Ui.toast(this@ProfileActivity, b.message?.takeIf { it.isNotBlank() } ?: getString(word))
                } else {
                    // channel is already set at this point, so the hint rendered by showPhoneStep
                    // names the right channel.
                    showPhoneStep(raw)
                    b.message?.takeIf { it.isNotBlank() }?.let { Ui.toast(this@ProfileActivity, it) }
                }
                // Runs after both the first send and a resend, but not when the change finished
                // without a code.
                startCooldown()
            } catch (e: Exception) {
                setLoading(false)
                Report.networkError("me/phone/start", e)
                Ui.toast(this@ProfileActivity, getString(R.string.login_conn_error))
            }
        }
    }

    /** نص تلميح الرمز يتبع قناة الإرسال. */
    private fun renderCodeHint() {
        // Unknown or empty channels use the generic hint, and the pending number is formatted
        // through `AccountUi.ltr`.
        val res = when (channel) {
            "whatsapp" -> R.string.i410_phone_code_whatsapp
            "sms" -> R.string.i410_phone_code_sms
            else -> R.string.acc_phonecode_hint
        }
        binding.profileCodeHint.text = getString(res, AccountUi.ltr(pendingPhone))
    }

    /** التأكيد يرسل الهاتف المعلّق والرمز فقط. */
    private fun confirmPhone() {
        // Converts the code to Latin digits and drops everything else. Example: "12 34-56" becomes
        // "123456"; exactly 6 digits are required.
        val raw = PhoneIntl.toLatin(binding.profileCode.text.toString()).replace(Regex("[^0-9]"), "")
        if (raw.length != 6) {
            Ui.toast(this, getString(R.string.acc_need_code)); binding.profileCode.requestFocus(); return
        }
        setLoading(true)
        lifecycleScope.launch {
            try {
                // Sends the stored pendingPhone, not the number field, which may have changed
                // since the code was sent.
                val r = api.phoneConfirm(mapOf("new_phone" to pendingPhone, "code" to raw))
                setLoading(false)
                val b = r.body()
                if (!r.isSuccessful || b?.success != true) {
                    val error = AccountUi.error(r, b?.error, b?.code, getString(R.string.acc_wrong_code), "me/phone/confirm")
                    Ui.toast(this@ProfileActivity, error.message)
                    return@launch
                }
                // Without a user in the reply, the new number is applied locally from
                // pendingPhone.
                if (b.user != null) applyUser(b.user) else { Session.phone = pendingPhone; renderPhone(pendingPhone) }
                binding.profileNewPhone.setText("")
                showPhoneStep(null)
                Ui.toast(this@ProfileActivity, b.message?.takeIf { it.isNotBlank() } ?: getString(R.string.acc_phone_changed))
            } catch (e: Exception) {
                setLoading(false)
                Report.networkError("me/phone/confirm", e)
                Ui.toast(this@ProfileActivity, getString(R.string.login_conn_error))
            }
        }
    }

    /**
     * Replaces any earlier countdown, so only one label updater runs at a time.
     */
    private fun startCooldown() {
        cooldownJob?.cancel()
        cooldownJob = lifecycleScope.launch {
            binding.profileResend.isEnabled = false
            // Counts down from RESEND_SECONDS to 1, updating the label once a second, for about 60
            // seconds in total.
            var s = RESEND_SECONDS
            while (s > 0) {
                binding.profileResend.text = getString(R.string.acc_resend_wait, s)
                delay(1000); s--
            }
        }.also { job ->
            job.invokeOnCompletion {
                // The completion handler may run on any thread and also fires on cancel, so the
                // view update is posted to the button.
                binding.profileResend.post {
                    // If a newer countdown is already active, this old completion leaves the
                    // button alone.
                    if (cooldownJob?.isActive == true) return@post
                    binding.profileResend.setText(R.string.acc_resend)
                    // The button is re-enabled only if no request is in flight; otherwise
                    // setLoading enables it later.
                    binding.profileResend.isEnabled = (busy == 0)
                }
            }
        }
    }

    companion object {
        /**
         * Length of the resend wait in seconds, and the bundle keys used by onSaveInstanceState
         * and onCreate.
         */
        private const val RESEND_SECONDS = 60
        private const val KEY_PENDING = "pending_phone"
        private const val KEY_CHANNEL = "channel"

        /**
         * Builds the Intent that opens this screen for callers.
         */
        fun intent(ctx: Context): Intent = Intent(ctx, ProfileActivity::class.java)
    }
}
