/*
 * Runs a three-step sign-up screen: the user enters a phone number, may confirm a six-digit code,
 * then sends name, password, city and account type together with the grant the server returned. A
 * single step field, changed only through show, decides which of three panels is visible; show
 * also drops the grant and stops the resend countdown when returning to the number. Each network
 * action disables the buttons through setLoading, runs in lifecycleScope, and sends failures to a
 * toast, or for certain error codes to a dialog or back to step one. The wizard state goes into
 * the saved-instance bundle and is restored in onCreate, falling back to an earlier step when the
 * data that step needs is missing.
 */
package sy.taxi.app.ui

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Places
import sy.taxi.app.data.Session
import sy.taxi.app.data.api.AccountApi
import sy.taxi.app.data.model.RegisterGroup
import sy.taxi.app.databinding.ActivityRegisterBinding
import sy.taxi.app.util.Edge
import sy.taxi.app.util.Report
import sy.taxi.app.util.Ui

/**
 * إنشاء حساب جديد — ثلاث خطوات:
 *
 *   1) الرقم            → auth/register/start
 *   2) رمز التحقق (OTP) → auth/register/verify  (يُعاد الإرسال عبر
 *      auth/register/resend)         ⇒  grant مؤقّت
 *   3) grant + الاسم + كلمة المرور + المدينة + النوع → auth/register/complete
 */
class RegisterActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRegisterBinding
    /**
     * A getter, not a stored value, so ApiClient.service is asked for the service on every access.
     */
    private val api: AccountApi get() = ApiClient.service(AccountApi::class.java)

    /** خطوة العرض الجارية (1 = الرقم، 2 = الرمز، 3 = الإكمال). */
    private var step = STEP_PHONE

    /** الرقم الدوليّ الكامل بعد [AccountApi.registerStart]. */
    private var phone = ""
    /** تأكيد التحقق الذي يجيز [AccountApi.registerComplete]. */
    private var grantToken = ""
    /**
     * Expiry that came with grantToken; it is never checked here, only sent back as grant_exp on
     * completion and reset to 0 together with the token.
     */
    private var grantExp = 0L

    /** المدينة المختارة (اسم المكان) ونصّها المعروض. */
    private var city = ""
    /**
     * Display text shown in the city field, kept apart from city so it can be put back into the
     * field after re-creation without looking the place up again.
     */
    private var cityLabel = ""

    /** مجموعات التسجيل من السيرفر — فارغة تعني: المسار البديل. */
    private var groups: List<RegisterGroup> = emptyList()
    /**
     * Set to true once loadGroups has finished, whether the request succeeded or failed.
     */
    private var groupsLoaded = false

    /** وسيلة آخر إرسال (whatsapp|sms) — تكيّف نصوص رسالة الرمز. */
    private var channel = ""

    /** الدولة المختارة حاليًّا في منتقي الدولة. */
    private lateinit var currentCountry: () -> PhoneIntl.Country

    /**
     * Reads currentCountry at call time, so it must not be called before onCreate has assigned
     * currentCountry.
     */
    private val currentDial: () -> String = { currentCountry().dial }

    /**
     * Resend countdown; while it is active the resend button stays disabled, and both setLoading
     * and resend check it.
     */
    private var cooldownJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Edge.apply(this)
        // Only the arrow's horizontal scale is mirrored; its click behaviour stays the same in
        // both directions.
        if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            binding.regBack.scaleX = -1f   // قلب سهم الرجوع في الاتجاه من اليمين إلى اليسار
        }
        binding.regBack.setOnClickListener { goBack() }
        // Hardware and gesture back go through goBack as well, so back steps through the wizard
        // instead of always closing it.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = goBack()
        })

        // رمز الدولة: من الحالة المحفوظة، وإلّا من PhoneIntl.detectDial().
        // يظهر تلميح واتساب حين يُرسَل الرمز عبره.
        val initialDial = savedInstanceState?.getString(KEY_DIAL)
            ?: PhoneIntl.detectDial()
        // May be null on a fresh start; it is then left to bindCountry together with the detected
        // dial code.
        val initialIso = savedInstanceState?.getString(KEY_ISO)
        // bindCountry returns a function that reports the currently selected country, and that
        // function is what currentCountry and currentDial use from here on.
        currentCountry = PhoneIntl.bindCountry(
            this, binding.regCountry, binding.regPhone,
            initialDial, initialIso
        ) { country ->
            val viaWhatsApp = PhoneIntl.viaWhatsApp(country.dial, binding.regPhone.text?.toString().orEmpty())
            binding.regWhatsappHint.visibility = if (viaWhatsApp) View.VISIBLE else View.GONE
        }

        binding.regStart.setOnClickListener { start() }
        // Registration is started from the login screen, so finishing this activity returns there.
        binding.regLogin.setOnClickListener { finish() }        // العودة للدخول

        binding.regVerify.setOnClickListener { verify() }
        binding.regResend.setOnClickListener { resend() }
        // Going back to step one also clears the grant and cancels the countdown inside show.
        binding.regChangeNumber.setOnClickListener { show(STEP_PHONE) }

        binding.regComplete.setOnClickListener { complete() }

        // قواعد كلمة المرور تظهر تحت الحقل الأوّل؛ حقل التأكيد يُراقَب بلا تلميح.
        AccountUi.watchPassword(binding.regPassword, binding.regPasswordHint, 8)
        // The 8 given above matches the minimum length that complete checks before sending.
        AccountUi.watchPassword(binding.regPassword2, null)
        AccountUi.passwordToggle(binding.regTogglePassword, binding.regPassword, binding.regPassword2)

        // المدينة: تُختار من PlacePicker.
        binding.regCity.setOnClickListener {
            PlacePicker.show(this, getString(R.string.login_pick_city)) { place ->
                city = place.name
                // city keeps the raw place name that is sent to the server, and cityLabel keeps
                // the readable text for the field.
                cityLabel = Places.label(place)
                binding.regCity.setText(cityLabel)
            }
        }
        // Runs without waiting for a result, so opening the picker does not depend on this refresh
        // finishing.
        lifecycleScope.launch { Places.refresh(this@RegisterActivity) }   // تحديث خلفيّ لقائمة الأماكن

        // Started before the first show call; if the user reaches step three before it ends,
        // loadGroups draws the types itself.
        loadGroups()

        // استرجاع حالة المعالج عند إعادة الإنشاء.
        if (savedInstanceState != null) {
            phone = savedInstanceState.getString(KEY_PHONE, "")
            channel = savedInstanceState.getString(KEY_CHANNEL, "")
            grantToken = savedInstanceState.getString(KEY_GRANT, "")
            grantExp = savedInstanceState.getLong(KEY_EXP, 0L)
            city = savedInstanceState.getString(KEY_CITY, "")
            cityLabel = savedInstanceState.getString(KEY_CITY_LABEL, "")
            // Only the field text is restored here; the city value sent to the server comes from
            // KEY_CITY.
            if (cityLabel.isNotBlank()) binding.regCity.setText(cityLabel)
            // For example, a saved step of 3 with an empty grant goes back to 1, and a saved step
            // of 2 with an empty phone also goes to 1.
            val restored = savedInstanceState.getInt(KEY_STEP, STEP_PHONE)
            show(
                when {
                    restored == STEP_COMPLETE && grantToken.isNotBlank() -> STEP_COMPLETE
                    restored == STEP_CODE && phone.isNotBlank() -> STEP_CODE
                    else -> STEP_PHONE
                }
            )
        } else {
            show(STEP_PHONE)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_STEP, step)
        outState.putString(KEY_PHONE, phone)
        // Dial code and ISO are saved from the live picker so onCreate can select the same country
        // again.
        outState.putString(KEY_DIAL, currentDial())
        outState.putString(KEY_ISO, currentCountry().iso)
        outState.putString(KEY_CHANNEL, channel)
        outState.putString(KEY_GRANT, grantToken)
        outState.putLong(KEY_EXP, grantExp)
        outState.putString(KEY_CITY, city)
        outState.putString(KEY_CITY_LABEL, cityLabel)
    }

    /** زرّ الرجوع يمرّ على خطوات المعالج قبل الخروج منه. */
    private fun goBack() = when (step) {
        // Returning from the code or completion step goes to the number step, which discards any
        // grant, so the user must verify again.
        STEP_CODE, STEP_COMPLETE -> show(STEP_PHONE)
        else -> finish()
    }

    // ── تدفّق الخطوات ───────────────────────────────────────────────────
    private fun show(target: Int) {
        // Every step change goes through here, so step always matches the visible panel.
        step = target
        binding.stepPhone.visibility = if (target == STEP_PHONE) View.VISIBLE else View.GONE
        binding.stepCode.visibility = if (target == STEP_CODE) View.VISIBLE else View.GONE
        binding.stepComplete.visibility = if (target == STEP_COMPLETE) View.VISIBLE else View.GONE
        // Shows the current position out of a fixed total of 3, for example 2 of 3 on the code
        // step.
        binding.regStep.text = getString(R.string.acc_step, target, 3)
        when (target) {
            STEP_PHONE -> {
                // Leaving for the number step stops the countdown and wipes the grant, so a new
                // number always needs a new start call.
                cooldownJob?.cancel()
                grantToken = ""
                grantExp = 0L
            }
            STEP_CODE -> {
                // نصّ التلميح بحسب وسيلة الإرسال الفعلية.
                binding.regCodeHint.text = getString(
                    when (channel) {
                        "whatsapp" -> R.string.i410_reg_code_whatsapp
                        "sms" -> R.string.i410_reg_code_sms
                        else -> R.string.acc_verify_hint
                    },
                    AccountUi.ltr(phone))
                // The channel used by this text comes from start or resend, which set it before
                // calling show.
                binding.regCode.requestFocus()
            }
            STEP_COMPLETE -> {
                // On the completion step the countdown is no longer needed; its completion handler
                // then resets the resend button.
                cooldownJob?.cancel()
                binding.regCompleteHint.text =
                    getString(R.string.acc_complete_hint, AccountUi.ltr(phone))
                renderTypes()
            }
        }
        // العودة إلى أعلى الشاشة عند تبديل الخطوة.
        binding.regScroll.post { binding.regScroll.smoothScrollTo(0, 0) }
    }

    /**
     * Resend is enabled again only if no countdown is running, so finishing a request does not
     * unlock it during the 60 seconds.
     */
    private fun setLoading(loading: Boolean) {
        binding.regProgress.visibility = if (loading) View.VISIBLE else View.GONE
        binding.regStart.isEnabled = !loading
        binding.regVerify.isEnabled = !loading
        binding.regComplete.isEnabled = !loading
        if (loading) {
            binding.regResend.isEnabled = false
        } else if (cooldownJob?.isActive != true) {
            binding.regResend.isEnabled = true
        }
    }

    // ── الخطوة 1: الرقم ──────────────────────────────────────────────────
    private fun start() {
        val dial = currentDial()
        val input = binding.regPhone.text.toString()
        // Validation is done on the device before any request; an invalid number sets no loading
        // state and makes no call.
        if (!PhoneIntl.isValid(dial, input)) {
            toast(
                getString(
                    if (dial == "963" && !input.trim().startsWith("+")) R.string.acc_phone_format
                    else R.string.acc_phone_invalid
                )
            )
            binding.regPhone.requestFocus()
            return
        }
        val full = PhoneIntl.build(dial, input)
        // Each coroutine below turns loading off before reading the response, so every branch,
        // error and exception paths included, unlocks the buttons.
        setLoading(true)
        lifecycleScope.launch {
            try {
                val resp = api.registerStart(mapOf("phone" to full))
                setLoading(false)
                val body = resp.body()

                // لا حاجة لرمز ⇒ الانتقال إلى الإكمال مباشرة
                val grant = body?.grant
                // When the server says no code is needed and already returns a usable grant, the
                // code step and the countdown are skipped.
                if (resp.isSuccessful && body?.success == true &&
                    !body.otpRequired && grant != null && grant.token.isNotBlank()
                ) {
                    phone = body.phone?.takeIf { it.isNotBlank() } ?: full
                    channel = body.channel ?: ""
                    grantToken = grant.token
                    grantExp = grant.exp
                    show(STEP_COMPLETE)
                    return@launch
                }

                // Normal path: a successful start without a grant in hand means a code was sent,
                // so the code field is cleared and the countdown begins.
                if (resp.isSuccessful && body?.success == true) {
                    // الرقم بالشكل الذي يعيده السيرفر، وإلّا المُدخَل
                    phone = body.phone?.takeIf { it.isNotBlank() } ?: full
                    channel = body.channel ?: ""
                    binding.regCode.setText("")
                    show(STEP_CODE)
                    startCooldown()
                    return@launch
                }

                // AccountUi.error builds a message and code from the response, using the
                // start-failed text as the default message.
                val err = AccountUi.error(resp, body?.error, body?.code,
                    getString(R.string.acc_start_failed), "auth/register/start")
                // رقم مسجّل مسبقًا ⇒ اقتراح تسجيل الدخول
                if (err.code == "phone_taken") {
                    // Passes the number as built on the device, not the server's form, into the
                    // login offer.
                    phoneTaken(err.message, full)
                } else {
                    toast(err.message)
                }
            } catch (e: Exception) {
                setLoading(false)
                Report.networkError("auth/register/start", e)
                toast(getString(R.string.login_conn_error))
            }
        }
    }

    /** رقم مسجَّل مسبقًا أثناء التسجيل: الانتقال إلى الدخول بالرقم نفسه أو الإغلاق. */
    private fun phoneTaken(message: String, number: String) {
        // The dialog shows the general already-registered text first, then the server's message
        // below a blank line.
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.acc_phone_taken) + "\n\n" + message)
            .setPositiveButton(R.string.login_submit_login) { _, _ ->
                startActivity(Intent(this, LoginActivity::class.java)
                    .putExtra("phone", number)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                finish()
            }
            .setNegativeButton(R.string.close, null)
            .show()
    }

    // ── الخطوة 2: التحقق ─────────────────────────────────────────────────
    private fun verify() {
        // Digits are turned to Latin first, then every non-digit is removed; for example "12
        // 34-56" becomes "123456", which passes the check below.
        val code = PhoneIntl.toLatin(binding.regCode.text.toString()).replace(Regex("[^0-9]"), "")
        // Exactly six digits are needed; five or seven are both rejected before any request is
        // made.
        if (code.length != 6) {
            toast(getString(R.string.acc_need_code))
            binding.regCode.requestFocus()
            return
        }
        setLoading(true)
        lifecycleScope.launch {
            try {
                // Uses the phone stored by start, which may be the server's form of the number
                // rather than what was typed.
                val resp = api.registerVerify(mapOf("phone" to phone, "code" to code))
                setLoading(false)
                val body = resp.body()
                val grant = body?.grant
                // Only a non-blank grant token moves the wizard on; a success flag without one is
                // treated as a wrong code.
                if (resp.isSuccessful && body?.success == true && grant != null &&
                    grant.token.isNotBlank()
                ) {
                    grantToken = grant.token
                    grantExp = grant.exp
                    show(STEP_COMPLETE)
                    return@launch
                }
                toast(AccountUi.error(resp, body?.error, body?.code,
                    getString(R.string.acc_wrong_code), "auth/register/verify").message)
            } catch (e: Exception) {
                setLoading(false)
                Report.networkError("auth/register/verify", e)
                toast(getString(R.string.login_conn_error))
            }
        }
    }

    private fun resend() {
        // Ignores taps during the countdown, even if the button is enabled by some other path.
        if (cooldownJob?.isActive == true) return
        setLoading(true)
        lifecycleScope.launch {
            try {
                val resp = api.registerResend(mapOf("phone" to phone))
                setLoading(false)
                val body = resp.body()
                if (resp.isSuccessful && body?.success == true) {
                    // قد تتغيّر وسيلة الإرسال — حدّث النصوص
                    body.channel?.takeIf { it.isNotBlank() }?.let { newChannel ->
                        if (newChannel != channel) {
                            channel = newChannel
                            // Calling show again for the current step redraws the hint text for
                            // the new channel and focuses the code field.
                            if (step == STEP_CODE) show(STEP_CODE)
                        }
                    }
                    // رسالة السيرفر، وإلّا نصّ بحسب الوسيلة
                    toast(body.message?.takeIf { it.isNotBlank() }
                        ?: getString(resentText(channel)))
                    // The countdown restarts only after a successful resend; a failure leaves the
                    // button usable straight away.
                    startCooldown()
                } else {
                    toast(AccountUi.error(resp, body?.error, body?.code,
                        getString(R.string.acc_start_failed), "auth/register/resend").message)
                }
            } catch (e: Exception) {
                setLoading(false)
                Report.networkError("auth/register/resend", e)
                toast(getString(R.string.login_conn_error))
            }
        }
    }

    /**
     * Any channel other than whatsapp or sms, the empty string included, gets the generic resent
     * text.
     */
    private fun resentText(ch: String): Int = when (ch) {
        "whatsapp" -> R.string.i410_resent_whatsapp
        "sms" -> R.string.i410_resent_sms
        else -> R.string.acc_code_resent
    }

    private fun startCooldown() {
        // Cancelling the old job first keeps two countdowns from writing to the same button.
        cooldownJob?.cancel()
        cooldownJob = lifecycleScope.launch {
            binding.regResend.isEnabled = false
            // Counts 60, 59, and so on down to 1, one second apart, so the button stays disabled
            // for about 60 seconds.
            for (remaining in RESEND_SECONDS downTo 1) {
                binding.regResend.text = getString(R.string.acc_resend_wait, remaining)
                delay(1000)
            }
            binding.regResend.setText(R.string.acc_resend)
            binding.regResend.isEnabled = true
        }
        // Runs on normal end and on cancellation alike; posting moves the reset onto the view's
        // message queue.
        cooldownJob?.invokeOnCompletion {
            binding.regResend.post {
                // If a newer countdown has already replaced this one, the reset is skipped, and
                // the button is enabled only when no request is in progress.
                if (cooldownJob?.isActive != true) {
                    binding.regResend.setText(R.string.acc_resend)
                    binding.regResend.isEnabled = binding.regProgress.visibility != View.VISIBLE
                }
            }
        }
    }

    // ── الخطوة 3: الإكمال ────────────────────────────────────────────────
    private fun loadGroups() {
        lifecycleScope.launch {
            groups = try {
                // Groups with an id of 0 or below are dropped, so they can never produce a g: tag.
                api.registerGroups().body()?.groups.orEmpty().filter { it.id > 0 }
            } catch (_: Exception) {
                // On failure the list stays empty, and renderTypes then shows the fixed rider and
                // driver choices.
                emptyList()   // عدم توفّر القائمة ليس عذرًا لإيقاف التسجيل
            }
            groupsLoaded = true
            // Covers the case where the user reached step three before the groups arrived;
            // otherwise show draws them later.
            if (step == STEP_COMPLETE) renderTypes()
        }
    }

    /** يرسم مجموعات السيرفر، أو نوعَي المسار البديل (راكب/سائق). */
    private fun renderTypes() {
        // The tag of the current choice is read before the buttons are removed, so the selection
        // survives a redraw.
        val checked = binding.regTypeGroup.findViewById<RadioButton>(binding.regTypeGroup.checkedRadioButtonId)?.tag
        binding.regTypeGroup.removeAllViews()

        val options: List<Triple<String, String, String>> =
            if (groups.isNotEmpty()) {
                // Group options are tagged "g:" plus the id, for example "g:12"; complete reads
                // that number back from the tag.
                groups.map { g ->
                    Triple(
                        "g:${g.id}",
                        g.title,
                        g.hint.ifBlank {
                            getString(
                                if (g.role == "driver") R.string.acc_driver_hint else R.string.acc_rider_hint
                            )
                        }
                    )
                }
            } else {
                // مسار بديل عند غياب المجموعات: نوعان عامّان
                listOf(
                    Triple("r:rider", getString(R.string.acc_rider), getString(R.string.acc_rider_hint)),
                    Triple("r:driver", getString(R.string.acc_driver), getString(R.string.acc_driver_hint))
                )
            }

        // 8 dp turned into pixels; for example at density 2.0 the padding is 16 px on each side.
        val pad = (8 * resources.displayMetrics.density).toInt()
        var preselect = -1
        options.forEachIndexed { index, (tag, title, hint) ->
            val desc = SpannableStringBuilder(title)
            if (hint.isNotBlank()) {
                // The spans cover only the newline and the hint, so the title keeps the normal
                // colour and size while the hint is softer and 85% as large.
                val start = desc.length
                desc.append("\n").append(hint)
                desc.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this, R.color.ink_soft)),
                    start, desc.length, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                desc.setSpan(
                    RelativeSizeSpan(0.85f), start, desc.length,
                    android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            val button = RadioButton(this).apply {
                // A generated id is needed because RadioGroup.check and checkedRadioButtonId work
                // by view id.
                id = View.generateViewId()
                this.tag = tag
                text = desc
                setTextColor(ContextCompat.getColor(this@RegisterActivity, R.color.ink))
                buttonTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(this@RegisterActivity, R.color.amber)
                )
                setPadding(pad, pad, pad, pad)
                textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            }
            binding.regTypeGroup.addView(button, RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT
            ))
            // Selects the button whose tag matches the earlier choice, or the first button when
            // nothing was chosen before.
            if (tag == checked || (checked == null && index == 0)) preselect = button.id
        }
        // If the earlier choice is no longer among the options, for example after groups replace
        // the fallback types, the first button is selected.
        if (preselect == View.NO_ID && binding.regTypeGroup.childCount > 0) {
            preselect = binding.regTypeGroup.getChildAt(0).id
        }
        if (preselect != View.NO_ID) binding.regTypeGroup.check(preselect)
    }

    /**
     * Checks run in a fixed order (name, password length, matching passwords, city, type), and
     * only the first failure is shown.
     */
    private fun complete() {
        val name = binding.regName.text.toString().trim()
        val pass = binding.regPassword.text.toString()
        val pass2 = binding.regPassword2.text.toString()
        if (name.isBlank()) {
            toast(getString(R.string.login_need_name))
            binding.regName.requestFocus()
            return
        }
        // Length is counted on the untrimmed text, so spaces count towards the 8 characters.
        if (pass.length < 8) {
            toast(getString(R.string.acc_pass_min))
            binding.regPassword.requestFocus()
            return
        }
        if (pass != pass2) {
            toast(getString(R.string.acc_password_mismatch))
            binding.regPassword2.requestFocus()
            return
        }
        if (city.isBlank()) {
            toast(getString(R.string.login_pick_city))
            return
        }
        val typeTag = binding.regTypeGroup
            .findViewById<RadioButton>(binding.regTypeGroup.checkedRadioButtonId)
            ?.tag as? String
        if (typeTag.isNullOrBlank()) {
            toast(getString(R.string.acc_need_type))
            return
        }

        // Sends back the phone and grant from the earlier steps together with the form values and
        // Session.deviceLabel.
        val fields = mutableMapOf<String, Any>(
            "phone" to phone,
            "grant_token" to grantToken,
            "grant_exp" to grantExp,
            "name" to name,
            "password" to pass,
            "city" to city,
            "device" to Session.deviceLabel
        )
        if (typeTag.startsWith("g:")) {
            // "g:12" gives group_id 12; a non-numeric rest such as "g:x" gives 0.
            val groupId = typeTag.removePrefix("g:").toIntOrNull() ?: 0
            fields["group_id"] = groupId
            // Role is added only when a group with that id is still loaded and its role is not
            // blank.
            groups.firstOrNull { it.id == groupId }?.role?.takeIf { it.isNotBlank() }
                ?.let { fields["role"] = it }
        } else {
            // Fallback tags send the role only: "r:driver" gives "driver" and "r:rider" gives
            // "rider".
            fields["role"] = typeTag.removePrefix("r:")
        }

        setLoading(true)
        lifecycleScope.launch {
            try {
                val resp = api.registerComplete(fields)
                setLoading(false)
                val body = resp.body()
                // Success needs a non-blank session token as well as the success flag; anything
                // else falls through to the error handling.
                if (resp.isSuccessful && body?.success == true && !body.token.isNullOrBlank()) {
                    Session.save(body)
                    // lastPhone is set from the registration number only when the saved session
                    // has no phone of its own.
                    if (Session.phone.isBlank()) Session.lastPhone = phone
                    openHome()
                    return@launch
                }

                val err = AccountUi.error(resp, body?.error, body?.code,
                    getString(R.string.acc_register_failed), "auth/register/complete")
                // Any error code containing "grant", or exactly "expired", sends the user back to
                // step one, where show also clears the old grant.
                if (err.code.contains("grant") || err.code == "expired") {
                    // انتهت صلاحية تأكيد التحقق ⇒ ارجع للخطوة الأولى
                    toast(getString(R.string.acc_session_expired))
                    show(STEP_PHONE)
                } else {
                    toast(err.message)
                }
            } catch (e: Exception) {
                setLoading(false)
                Report.networkError("auth/register/complete", e)
                toast(getString(R.string.login_conn_error))
            }
        }
    }

    private fun toast(msg: String) = Ui.toast(this, msg)

    private fun openHome() {
        // The home screen is chosen from Session.isDriver after Session.save, so it follows what
        // the server stored and not the type picked on this screen.
        val next = if (Session.isDriver) DriverActivity::class.java else RiderActivity::class.java
        startActivity(
            Intent(this, next).addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            )
        )
        finish()
    }

    companion object {
        /**
         * These numbers are also what the step counter shows and what is saved under KEY_STEP.
         */
        private const val STEP_PHONE = 1
        private const val STEP_CODE = 2
        private const val STEP_COMPLETE = 3

        private const val KEY_STEP = "step"
        private const val KEY_PHONE = "phone"
        private const val KEY_DIAL = "dial"
        private const val KEY_ISO = "iso"
        private const val KEY_CHANNEL = "channel"
        private const val KEY_GRANT = "grant"
        private const val KEY_EXP = "exp"
        private const val KEY_CITY = "city"
        private const val KEY_CITY_LABEL = "city_label"

        /**
         * Length of the resend countdown in seconds, stepped once per second by startCooldown.
         */
        private const val RESEND_SECONDS = 60

        /**
         * Builds a plain intent with no extras; all wizard state starts empty.
         */
        fun intent(ctx: Context) =
            Intent(ctx, RegisterActivity::class.java)
    }
}
