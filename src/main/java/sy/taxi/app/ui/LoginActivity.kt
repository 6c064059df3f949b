/*
 * Signs a user in with phone and password, or sends a password-reset request, and sends an already
 * logged-in user straight to the rider or driver home screen. onCreate either redirects through
 * openHome or inflates the layout, pre-fills the phone and wires the buttons and live validation.
 * Login and reset both check the phone through phoneOrNull, switch setLoading on, then call the
 * API in lifecycleScope. A successful login is stored in Session before openHome, which reads
 * Session.isDriver. The binding exists only when no session existed at creation, so code touching
 * it must not run after the early redirect.
 */
package sy.taxi.app.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Places
import sy.taxi.app.data.Session
import sy.taxi.app.data.api.AccountApi
import sy.taxi.app.databinding.ActivityLoginBinding
import sy.taxi.app.util.Edge
import sy.taxi.app.util.Lang
import sy.taxi.app.util.Report
import sy.taxi.app.util.Ui

/**
 * شاشة الدخول (لا تُعرض لمن سجّل؛ يُنقل مباشرةً إلى شاشته الرئيسية).
 */
class LoginActivity : AppCompatActivity() {

    /**
     * Left uninitialised when onCreate redirects a logged-in user, which is why onNewIntent checks
     * isInitialized before using it.
     */
    private lateinit var binding: ActivityLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning before inflating means no view or listener is ever set up for a logged-in
        // user; the activity only forwards and finishes.
        if (Session.isLoggedIn()) {
            openHome()
            return
        }
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Edge.apply(this)

        setupLanguage()
        // Runs again as the ServerDialog callback, so the host label follows any server change
        // made there.
        renderServer()
        // الرقم من الـ Intent إن لم يكن فارغاً، وإلا آخر رقم استُخدم للدخول.
        val prefilledPhone = intent?.getStringExtra(EXTRA_PHONE)
            ?.takeIf { it.isNotBlank() }
            ?: Session.lastPhone
        // With no phone in the Intent and no remembered number, this sets null, which leaves the
        // field empty.
        binding.phoneInput.setText(prefilledPhone)
        // إذا امتلأ الرقم فالخطوة التالية هي كلمة السر.
        if (!binding.phoneInput.text.isNullOrBlank()) {
            binding.passwordInput.requestFocus()
        }

        binding.registerButton.setOnClickListener {
            startActivity(RegisterActivity.intent(this))
        }
        binding.forgotButton.setOnClickListener { forgotPassword() }

        // الفعل الرئيسي: الدخول
        binding.submitButton.setOnClickListener { submit() }

        binding.testButton.setOnClickListener {
            ServerDialog.show(this) {
                renderServer()
            }
        }
        binding.helpButton.setOnClickListener {
            startActivity(HelpActivity.intent(this))
        }
        binding.contactButton.setOnClickListener {
            startActivity(InfoActivity.intent(this, "contact"))
        }
        binding.aboutButton.setOnClickListener {
            startActivity(InfoActivity.intent(this, "about"))
        }

        // التحقق اللحظي من الرقم وكلمة السر + زر «إظهار/إخفاء» كلمة السر
        watchPhone()
        // The third argument is passed on to the shared password watcher, which drives
        // passwordHint.
        AccountUi.watchPassword(binding.passwordInput, binding.passwordHint, 8)
        AccountUi.passwordToggle(
            binding.togglePasswordButton,
            binding.passwordInput,
        )

        // تحديث Places في الخلفية
        lifecycleScope.launch { Places.refresh(this@LoginActivity) }
    }

    /** يملأ الرقم من Intent جديد إن حمل رقماً غير فارغ. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // A new Intent can reach an instance that redirected to home in onCreate and has no views;
        // it is ignored there.
        if (!::binding.isInitialized) return
        val phone = intent.getStringExtra(EXTRA_PHONE)?.takeIf { it.isNotBlank() } ?: return
        binding.phoneInput.setText(phone)
        binding.passwordInput.requestFocus()
    }

    private fun openHome() {
        // The choice rests only on Session.isDriver; finish() keeps the login screen off the back
        // stack.
        val target = if (Session.isDriver) DriverActivity::class.java else RiderActivity::class.java
        startActivity(Intent(this, target))
        finish()
    }

    // ── التحقق اللحظي من الرقم ──────────────────────────────────────────
    /** يُظهر/يُخفي تلميح الشكل أثناء الكتابة — لا يُخبر عن وجود الحساب. */
    private fun watchPhone() {
        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher and
        // stay empty.
        binding.phoneInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null) return
                // تُحوَّل الأرقام العربية إلى لاتينية ويُحذف ما سوى الأرقام و«+» داخل الحقل.
                val typed = PhoneIntl.toLatin(s.toString())
                val digits = typed.replace(Regex("[^0-9+]"), "")
                // Rewriting the text fires this watcher again. On that pass the text is already
                // clean, so it falls through to the hint logic. For example, "09 12-34" becomes
                // "091234", and the cursor moves to the end.
                if (digits != s.toString()) {
                    binding.phoneInput.setText(digits)
                    binding.phoneInput.setSelection(digits.length)
                    return
                }
                // تلميح الصيغة للأرقام المحليّة فقط (09XXXXXXXX)؛
                // الأرقام التي تبدأ بـ00 لا تُلمَّح هنا.
                val local = isLocal(digits)
                // Example: "0912345678" gives no hint, "091234" shows acc_phone_format, and
                // "00963…" or "+963…" never show it because isLocal is false.
                val badLocal = local && !digits.matches(Regex("^09[0-9]{8}$"))
                binding.phoneHint.setText(if (badLocal) getString(R.string.acc_phone_format) else "")
                binding.phoneHint.visibility = if (badLocal) View.VISIBLE else View.GONE
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * الرقم المحليّ تحديداً: يبدأ بصفر واحد. أما ما يبدأ بـ00 فرقم
     * دوليّ، لا رقم محليّ بصفر إضافيّ.
     */
    private fun isLocal(value: String): Boolean =
        value.startsWith("0") && !value.startsWith("00")

    /**
     * يطبّع الرقم للإرسال، أو null عند رقم فاضح الخطأ (مع إظهار سبب واضح).
     * الشكل المحليّ يخضع لصيغة 09XXXXXXXX، وغيره يكفي أن يكون طوله بين 8 و15.
     */
    private fun phoneOrNull(): String? {
        // The raw text, not the normalised one, decides whether the local rule applies, so a
        // leading "00" is never judged by the 09 pattern.
        val raw = PhoneIntl.toLatin(binding.phoneInput.text.toString().trim())
        val phone = PhoneIntl.normalizeLogin(raw)
        // The first matching branch wins. A local number such as "09123" fails the format check
        // before the length check. A non-local value is only length-checked, e.g. 7 characters
        // gives acc_phone_invalid. An empty normalised value produces no failure.
        val failure = when {
            phone.isEmpty() -> null
            // قياس محليّ صريح لا يلتقطه صفر دوليّ مزدوج خطأً.
            isLocal(raw) && !phone.matches(Regex("^09[0-9]{8}$")) -> R.string.acc_phone_format
            phone.length !in 8..15 -> R.string.acc_phone_invalid
            else -> null
        }
        if (failure != null) {
            Ui.toast(this, getString(failure))
            binding.phoneInput.requestFocus()
            return null
        }
        return phone
    }

    // ── اللغة ───────────────────────────────────────────────────────────
    private fun setupLanguage() {
        // Falls back to the raw code when Lang.NAMES has no display name for it.
        binding.languageText.text = Lang.NAMES[Lang.current()] ?: Lang.current()
        binding.languageButton.setOnClickListener {
            val codes = Lang.NAMES.keys.toList()
            val names = Lang.NAMES.values.toTypedArray()
            // Keys and values come from the same map, so index i pairs a code with its name. An
            // unknown current code gives -1, and no item is preselected.
            val current = codes.indexOf(Lang.current())
            androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.language)
                .setSingleChoiceItems(names, current) { dialog, which ->
                    dialog.dismiss()
                    val choice = codes[which]
                    // Picking the language already active only closes the dialog.
                    if (choice != Lang.current()) Lang.set(choice)
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    // ── عنوان الخادم ────────────────────────────────────────────────────
    /** لا شيء يُحفظ هنا؛ الخادم يُختار من ServerDialog. */
    private fun saveServer() {}

    private fun renderServer() {
        binding.serverText.text = getString(R.string.server_current, Session.displayHost())
    }

    /**
     * Both the HTTP-error and exception paths reset loading before the toast. Success requires a
     * 2xx status and body.success == true; anything else reports the status code.
     */
    private fun testConnection() {
        saveServer()
        setLoading(true)
        lifecycleScope.launch {
            try {
                val response = ApiClient.api.ping()
                setLoading(false)
                if (response.isSuccessful && response.body()?.success == true) {
                    Ui.toast(this@LoginActivity, getString(R.string.login_conn_ok))
                } else {
                    Ui.toast(this@LoginActivity,
                        getString(R.string.login_conn_http_error, response.code()))
                }
            } catch (e: Exception) {
                setLoading(false)
                Report.networkError("ping", e)
                Ui.toast(this@LoginActivity,
                    getString(R.string.login_conn_unreachable, e.message ?: ""))
            }
        }
    }

    // ── الإرسال ─────────────────────────────────────────────────────────
    private fun submit() {
        saveServer()
        // Arabic digits in the password are converted to Latin before sending, the same way the
        // phone is.
        val password = PhoneIntl.toLatin(binding.passwordInput.text.toString())
        // The empty check on the raw field comes first, so the generic prompt is shown instead of
        // a format error.
        if (binding.phoneInput.text.isNullOrBlank() || password.isBlank()) {
            Ui.toast(this, getString(R.string.login_need_phone_password))
            return
        }
        val phone = phoneOrNull() ?: return
        setLoading(true)
        lifecycleScope.launch {
            try {
                // The phone sent is the normalised value from phoneOrNull, together with
                // Session.deviceLabel.
                val response = ApiClient.api.login(mapOf(
                    "phone" to phone, "password" to password,
                    "device" to Session.deviceLabel))
                setLoading(false)
                val body = response.body()
                val newToken = body?.token
                // A 2xx response with success but a blank token is treated as a failure.
                if (response.isSuccessful && body?.success == true &&
                    !newToken.isNullOrBlank()) {
                    Session.save(body)
                    // The entered phone is remembered as lastPhone only when Session holds no
                    // phone after saving the response.
                    if (Session.phone.isBlank()) Session.lastPhone = phone
                    openHome()
                } else {
                    // 429: رسالة الخادم إن وُجدت، وإلا نص محلي عن كثرة المحاولات.
                    val message = if (response.code() == 429) {
                        // The server's error field takes priority. Without it,
                        // ApiClient.errorMessage gets the local too-many-attempts text as its
                        // fallback.
                        body?.error ?: ApiClient.errorMessage(response, getString(R.string.login_too_many_attempts))
                    } else {
                        // Other failures go through ApiClient.reportedError, with login_failed as
                        // the fallback.
                        body?.error ?: ApiClient.reportedError(response, getString(R.string.login_failed))
                    }
                    Ui.toast(this@LoginActivity, message)
                }
            } catch (e: Exception) {
                setLoading(false)
                Report.networkError("auth/login", e)
                Ui.toast(this@LoginActivity,
                    getString(R.string.login_conn_error_detail, e.message ?: ""))
            }
        }
    }

    /**
     * Disabling submitButton blocks a second login while one request runs; the forgot button stays
     * enabled.
     */
    private fun setLoading(loading: Boolean) {
        binding.progress.visibility = if (loading) View.VISIBLE else View.GONE
        binding.submitButton.isEnabled = !loading
    }

    // ── نسيت كلمة السر ────────────────────────────────────────────────
    private fun forgotPassword() {
        // A blank field gets its own message and focus before phoneOrNull could report a format
        // error.
        if (binding.phoneInput.text.isNullOrBlank()) {
            Ui.toast(this, getString(R.string.acc_forgot_need_phone)); binding.phoneInput.requestFocus(); return
        }
        val phone = phoneOrNull() ?: return
        setLoading(true)
        lifecycleScope.launch {
            try {
                val response = ApiClient.service(AccountApi::class.java)
                    .forgot(mapOf("phone" to phone))
                setLoading(false)
                val body = response.body()
                // After this check, body is known to be non-null with success true, so its fields
                // are read below without null checks.
                if (!response.isSuccessful || body?.success != true) {
                    val message = AccountUi.error(
                        response, body?.error, body?.code,
                        getString(R.string.login_forgot_failed), "auth/forgot")
                    Ui.toast(this@LoginActivity, message.message)
                    return@launch
                }
                // رقم الطلب ورقم واتساب الدعم (أرقام فقط).
                val reference = body.reference
                // Only digits are kept, so "+963 9…" becomes "9639…". A value with no digits
                // counts as no WhatsApp channel.
                val whatsappNumber = body.whatsapp.replace(Regex("[^0-9]"), "")
                val hasChannel = whatsappNumber.isNotBlank()
                // بلا واتساب تُحال الرسالة إلى صفحة التواصل.
                val message = buildString {
                    append(getString(R.string.login_forgot_message))
                    // The contact-page hint appears only without WhatsApp; the verification note
                    // is always added last.
                    if (!hasChannel) append("\n\n").append(getString(R.string.acc_forgot_contact_page))
                    append("\n\n").append(getString(R.string.acc_forgot_verify_note))
                }
                val dialog = androidx.appcompat.app.AlertDialog.Builder(this@LoginActivity)
                    .setTitle(getString(R.string.login_forgot_title, reference))
                    .setMessage(message)
                    .setNegativeButton(R.string.close, null)
                // Exactly one positive action is added: open WhatsApp with a prefilled text
                // holding the reference and phone, or open the contact page.
                if (hasChannel) {
                    dialog.setPositiveButton(R.string.login_open_whatsapp) { _, _ ->
                        AccountUi.openWhatsApp(this@LoginActivity, whatsappNumber,
                            getString(R.string.login_forgot_whatsapp_text, reference, phone))
                    }
                } else {
                    dialog.setPositiveButton(R.string.acc_open_contact) { _, _ ->
                        startActivity(InfoActivity.intent(this@LoginActivity, "contact"))
                    }
                }
                dialog.show()
            } catch (e: Exception) {
                setLoading(false)
                Report.networkError("auth/forgot", e)
                // Unlike login, the exception message is not shown; only the generic connection
                // error is.
                Ui.toast(this@LoginActivity, getString(R.string.login_conn_error))
            }
        }
    }

    companion object {
        /**
         * Read in onCreate and onNewIntent to pre-fill the phone field.
         */
        const val EXTRA_PHONE = "phone"
    }
}
