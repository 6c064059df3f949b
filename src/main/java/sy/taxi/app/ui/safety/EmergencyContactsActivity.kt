package sy.taxi.app.ui.safety

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.api.Account413Api
import sy.taxi.app.ui.AccountUi
import sy.taxi.app.ui.PhoneIntl
import sy.taxi.app.ui.account.Kit
import sy.taxi.app.ui.account.MeCache
import sy.taxi.app.ui.account.Page413Activity
import sy.taxi.app.util.Report
import sy.taxi.app.util.Ui

/**
 * S414 — جهات الطوارئ: جهتان (اسم + هاتف بكود الدولة) تُحفظان عبر `POST me` بمفاتيح
 * ProfileActivity نفسها، مع تجربة رسالة لكل جهة محفوظة.
 */
class EmergencyContactsActivity : Page413Activity() {

    override val titleRes = R.string.s414_em_title
    override val iconRes = R.drawable.r413_ic_shield

    private class Slot(val name: EditText, val phone: EditText, val dial: () -> String)

    private val slots = ArrayList<Slot>()
    private var saving = false

    override fun onReady(savedInstanceState: Bundle?) {
        render()
        // الكاش غير محمَّل بعد — نجلب /me ثم نعيد الملء.
        if (!MeCache.loaded) lifecycleScope.launch {
            try {
                val r = ApiClient.service(Account413Api::class.java).me()
                val u = r.body()?.user
                if (r.isSuccessful && u != null) { MeCache.update(u); render() }
            } catch (e: Exception) { Report.networkError("me", e) }
        }
    }

    private fun render() {
        clear(); slots.clear()
        val ctx: Context = this
        add(Kit.muted(ctx, getString(R.string.s414_em_intro), 14f), 4)
        add(slotCard(1, MeCache.emergencyName, MeCache.emergencyPhone), 12)
        add(slotCard(2, MeCache.emergency2Name, MeCache.emergency2Phone), 12)
        add(Kit.primary(ctx, getString(R.string.acc_save)) { save() }.apply { isEnabled = !saving }, 16)
    }

    private fun slotCard(n: Int, name: String, phone: String): LinearLayout {
        val ctx: Context = this
        return Kit.card(ctx, 14).apply {
            val head = getString(R.string.s414_em_contact_n, n) + if (n == 2) "  " + getString(R.string.s414_em_optional) else ""
            addView(Kit.title(ctx, head, 16f))
            val nameField = Kit.field(ctx, getString(R.string.u413_emergency_name), InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
            nameField.setText(name)
            addView(nameField, Kit.lp(top = Kit.dp(ctx, 10)))
            val row = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
                layoutDirection = LinearLayout.LAYOUT_DIRECTION_LTR
            }
            val country: TextView = Kit.pill(ctx, "").apply {
                setPadding(Kit.dp(ctx, 12), Kit.dp(ctx, 12), Kit.dp(ctx, 12), Kit.dp(ctx, 12))
                isClickable = true; isFocusable = true
            }
            val phoneField = Kit.field(ctx, getString(R.string.u413_emergency_phone), InputType.TYPE_CLASS_PHONE, ltr = true)
            // كود الدولة: 963 للرقم المحلي أو الفارغ، وإلا المكتشف — كما في ProfileActivity.
            val initial = if (phone.isBlank() || phone.startsWith("0")) "963" else PhoneIntl.detectDial()
            val dial = PhoneIntl.bind(this@EmergencyContactsActivity, country, phoneField, initial = initial)
            phoneField.setText(phone)
            row.addView(country)
            row.addView(phoneField, LinearLayout.LayoutParams(0, -2, 1f).apply { marginStart = Kit.dp(ctx, 8) })
            addView(row, Kit.lp(top = Kit.dp(ctx, 8)))
            slots += Slot(nameField, phoneField, dial)

            val actions = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL }
            actions.addView(Kit.ghost(ctx, getString(R.string.s414_em_test)) { test(n) }, LinearLayout.LayoutParams(0, -2, 1f))
            actions.addView(Kit.ghost(ctx, getString(R.string.s414_em_clear)) {
                nameField.setText(""); phoneField.setText("")
            }, LinearLayout.LayoutParams(0, -2, 1f).apply { marginStart = Kit.dp(ctx, 8) })
            addView(actions, Kit.lp(top = Kit.dp(ctx, 8)))
        }
    }

    /** The typed number in full form, "" when empty, null when invalid. */
    private fun full(s: Slot): String? {
        val raw = s.phone.text.toString().trim()
        if (raw.isEmpty()) return ""
        val code = s.dial()
        return if (PhoneIntl.isValid(code, raw)) PhoneIntl.build(code, raw) else null
    }

    private fun save() {
        if (saving || slots.size < 2) return
        val n1 = slots[0].name.text.toString().trim(); val n2 = slots[1].name.text.toString().trim()
        val p1 = full(slots[0]); val p2 = full(slots[1])
        if (p1 == null) { Ui.toast(this, getString(R.string.u413_emergency_phone_invalid)); slots[0].phone.requestFocus(); return }
        if (p2 == null) { Ui.toast(this, getString(R.string.u413_emergency_phone_invalid)); slots[1].phone.requestFocus(); return }
        if ((n1.isNotEmpty() && p1.isEmpty()) || (n2.isNotEmpty() && p2.isEmpty())) {
            Ui.toast(this, getString(R.string.s414_em_need_phone)); return
        }
        if (p1.isNotEmpty() && p2.isNotEmpty() && PhoneIntl.normalizeLogin(p1) == PhoneIntl.normalizeLogin(p2)) {
            Ui.toast(this, getString(R.string.s414_em_same)); slots[1].phone.requestFocus(); return
        }
        saving = true; loading(true)
        lifecycleScope.launch {
            var ok = false
            try {
                val r = ApiClient.service(Account413Api::class.java).updateMe(mapOf(
                    "emergency_name" to n1, "emergency_phone" to p1,
                    "emergency2_name" to n2, "emergency2_phone" to p2))
                val b = r.body()
                if (r.isSuccessful && b?.success == true) {
                    MeCache.setEmergency(n1, p1, n2, p2)
                    ok = true
                    EmergencyPrompt.markDone(this@EmergencyContactsActivity)
                    Ui.toast(this@EmergencyContactsActivity, b.message?.takeIf { it.isNotBlank() } ?: getString(R.string.acc_saved))
                } else {
                    val e = AccountUi.error(r, b?.error, b?.code, getString(R.string.acc_save_failed), "me")
                    Ui.toast(this@EmergencyContactsActivity, e.message)
                }
            } catch (e: Exception) {
                Report.networkError("me", e)
                Ui.toast(this@EmergencyContactsActivity, getString(R.string.login_conn_error))
            }
            saving = false; loading(false); if (ok) render()
        }
    }

    /** Only the saved number is tested; an unsaved edit asks to save first. */
    private fun test(n: Int) {
        val saved = if (n == 1) MeCache.emergencyPhone else MeCache.emergency2Phone
        val name = if (n == 1) MeCache.emergencyName else MeCache.emergency2Name
        val typed = slots.getOrNull(n - 1)?.let { full(it) }
        if (saved.isBlank() || typed == null || PhoneIntl.normalizeLogin(typed) != PhoneIntl.normalizeLogin(saved)) {
            Ui.toast(this, getString(R.string.s414_em_test_need_save)); return
        }
        EmergencyTest.run(this, n, name, saved)
    }

    companion object {
        fun intent(ctx: Context): Intent = Intent(ctx, EmergencyContactsActivity::class.java)
    }
}
