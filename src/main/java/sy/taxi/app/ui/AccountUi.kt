package sy.taxi.app.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonParser
import retrofit2.Response
import sy.taxi.app.R
import sy.taxi.app.util.Report
import sy.taxi.app.util.Ui

/** أدوات مشتركة لشاشات الحساب: روابط التواصل، كلمة المرور، وأخطاء الخادم. */
object AccountUi {

    /** رسالة خطأ معروضة ورمزها (فارغ إن لم يرسل الخادم رمزاً). */
    data class Failure(val message: String, val code: String)

    /** Wraps text in LTR isolation so phone numbers and codes read correctly inside Arabic text. */
    fun ltr(s: String): String = "\u2066$s\u2069"

    fun dial(act: Activity, phone: String) {
        if (phone.isBlank()) return
        start(act, Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.filter { it.isDigit() || it == '+' })))
    }

    fun email(act: Activity, address: String) {
        if (address.isBlank()) return
        start(act, Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address.trim())))
    }

    fun openUrl(act: Activity, url: String) {
        if (url.isBlank()) return
        start(act, Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())))
    }

    /** WhatsApp chat with [number] (digits only); a blank number lets the user pick the contact. */
    fun openWhatsApp(act: Activity, number: String, text: String) {
        val digits = number.filter { it.isDigit() }
        val url = if (digits.isEmpty()) "https://wa.me/?text=" + Uri.encode(text)
            else "https://wa.me/$digits?text=" + Uri.encode(text)
        start(act, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun start(act: Activity, intent: Intent) {
        try { act.startActivity(intent) }
        catch (_: ActivityNotFoundException) { Ui.toast(act, act.getString(R.string.info_no_app)) }
        catch (_: SecurityException) { Ui.toast(act, act.getString(R.string.info_no_app)) }
    }

    /**
     * Live hint under a password field: too short (under [min]) or Arabic letters typed on the
     * wrong keyboard. Without a hint view the field only gets the Arabic-letters error.
     */
    fun watchPassword(field: EditText, hint: TextView?, min: Int = 6) {
        field.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val t = s?.toString().orEmpty()
                val arabic = t.any { it in '\u0600'..'\u06FF' && !it.isDigit() }
                val msg = when {
                    t.isEmpty() -> null
                    arabic -> field.context.getString(R.string.acc_arabic_pass)
                    t.length < min -> field.context.getString(R.string.login_password_short, min)
                    else -> null
                }
                if (hint != null) {
                    hint.text = msg.orEmpty()
                    hint.visibility = if (msg == null) View.GONE else View.VISIBLE
                } else {
                    field.error = if (arabic) msg else null
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /** One button shows or hides all given password fields together. */
    fun passwordToggle(button: TextView, vararg fields: EditText) {
        var shown = false
        button.text = button.context.getString(R.string.acc_show_pass)
        button.setOnClickListener {
            shown = !shown
            fields.forEach { f ->
                val sel = f.selectionEnd
                f.inputType = InputType.TYPE_CLASS_TEXT or
                    if (shown) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_TEXT_VARIATION_PASSWORD
                if (sel >= 0) f.setSelection(minOf(sel, f.text.length))
            }
            button.text = button.context.getString(if (shown) R.string.acc_hide_pass else R.string.acc_show_pass)
        }
    }

    /**
     * The message to show for a failed reply: the body's error (2xx), else the error body's
     * error/message, else [fallback]; reported like ApiClient.reportedError. [code] is "" when none.
     */
    fun error(resp: Response<*>, error: String?, code: String?, fallback: String, endpoint: String): Failure {
        var msg = error?.takeIf { it.isNotBlank() }
        var c = code?.takeIf { it.isNotBlank() }
        if (!resp.isSuccessful) try {
            val raw = resp.errorBody()?.string()
            if (!raw.isNullOrBlank()) {
                val o = JsonParser.parseString(raw).asJsonObject
                fun s(k: String) = o.get(k)?.takeUnless { it.isJsonNull }?.asString?.takeIf { it.isNotBlank() }
                if (msg == null) msg = s("error") ?: s("message")
                if (c == null) c = s("code")
            }
        } catch (_: Exception) { }
        val shown = msg ?: fallback
        Report.httpError(endpoint, resp.code(), shown)
        return Failure(shown, c.orEmpty())
    }
}
