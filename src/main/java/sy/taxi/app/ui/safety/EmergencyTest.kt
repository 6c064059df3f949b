package sy.taxi.app.ui.safety

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Session
import sy.taxi.app.data.api.Safety414Api
import sy.taxi.app.ui.AccountUi
import sy.taxi.app.ui.account.MeCache
import sy.taxi.app.util.Ui

/**
 * "تجربة رسالة الطوارئ" لجهة اتصال محدَّدة.
 *
 * يطلب الخادم إرسال رسالة تجربة إلى الجهة؛ إن وصلت بأي قناة يظهر إشعار بذلك، وإلا
 * (أو عند الخطأ) يظهر مربع بأزرار واتساب ورسائل للإرسال اليدوي.
 */
object EmergencyTest {

    fun run(activity: AppCompatActivity, slot: Int, name: String, phone: String) {
        // Blank names fall back to the phone wrapped by AccountUi.ltr, so the toast and dialog
        // buttons always name the contact.
        val who = name.ifBlank { AccountUi.ltr(phone) }
        activity.lifecycleScope.launch {
            // The dialog is built only while the activity is alive; the check runs when fallback
            // is called, not when it is created.
            val fallback = { if (!activity.isFinishing && !activity.isDestroyed) manual(activity, who, phone) }
            try {
                val res = ApiClient.service(Safety414Api::class.java).emergencyTest(mapOf("slot" to slot, "phone" to phone))
                val body = res.body()
                if (res.isSuccessful && body != null && body.success) {
                    // Prefers the entry whose slot matches; otherwise takes the first entry, and a
                    // null or empty list leaves c null.
                    val c = body.contacts?.let { list -> list.firstOrNull { it.slot == slot } ?: list.firstOrNull() }
                    // وصلت بأي قناة (أو لا تفاصيل للجهة): إشعار صريح يُذكر الاسم.
                    if (c == null || c.pushSent || c.whatsappSent || c.smsSent) {
                        Ui.toast(activity, activity.getString(R.string.s414_em_test_sent, who))
                    } else {
                        // لم يصل بأي قناة: نموذج لاتخاذ القرار، لا إشعار رسوب.
                        if (!activity.isFinishing && !activity.isDestroyed) manual(activity, who, phone, c.whatsappUrl ?: body.whatsappUrl, c.smsUri ?: body.smsUri)
                    }
                    // A success never falls through to fallback, so the manual dialog appears only
                    // when no channel delivered.
                    return@launch
                }
                // تجاوز حد الطلبات (429): رسالة الخادم فقط دون إسقاط إلى النموذج اليدوي.
                if (res.code() == 429) {
                    Ui.toast(activity, ApiClient.errorMessage(res, activity.getString(R.string.s414_em_test_failed)))
                    // Returns before fallback, so a 429 shows only the server message and no
                    // manual dialog.
                    return@launch
                }
                // رسالة خطأ من الخادم (نجاح بلا success، أو 4xx عدا 404) تُعرض إن وُجدت،
                // ثم يُكمل إلى النموذج اليدوي أدناه كسائر الحالات.
                val c = res.code()
                // 404 and 5xx show no message; like a 2xx without success, they still end in the
                // manual dialog.
                if (res.isSuccessful || (c in 400..499 && c != 404)) {
                    val msg = if (res.isSuccessful) body?.error else ApiClient.errorMessage(res, "")
                    if (!msg.isNullOrBlank()) {
                        Ui.toast(activity, msg)
                    }
                }
            } catch (_: Exception) { /* أي خطأ ⇒ يسقط إلى تجربة محلية */ }
            // Reached after any non-429 failure or exception, including a successful response
            // whose body is null.
            fallback()
        }
    }

    /**
     * نموذج الإرسال اليدوي: زرّا واتساب ورسائل إلى رقم جهة التجربة، بروابط الخادم إن
     * وُجدت وإلا برسالة التجربة المحلية.
     */
    fun manual(
        activity: Activity,
        who: String,
        phone: String,
        waServer: String? = null,
        smsServer: String? = null,
    ) {
        // اسم المرسل: ذاكرة الحساب ثم الجلسة ثم النص الافتراضي.
        val name = MeCache.name.ifBlank { Session.name }.ifBlank { activity.getString(R.string.s414_me) }
        val text = activity.getString(R.string.s414_em_test_msg, name)
        // A blank server link counts as absent and is replaced by a locally built one.
        val wa = waServer?.takeIf { it.isNotBlank() } ?: SosManager.whatsappUrl(phone, text)
        val sms = smsServer?.takeIf { it.isNotBlank() } ?: SosManager.smsUri(phone, text)
        val actions = buildList {
            if (wa != null) add(activity.getString(R.string.s414_btn_whatsapp, who) to {
                SosIntents.whatsapp(activity, wa)
            })
            if (sms != null) add(activity.getString(R.string.s414_btn_sms, who) to {
                SosIntents.sms(activity, sms)
            })
        }
        // With neither link available, no dialog is shown.
        if (actions.isEmpty()) return
        AlertDialog.Builder(activity)
            .setTitle(R.string.s414_em_test_manual)
            .setItems(Array(actions.size) { actions[it].first }) { _, i -> actions.getOrNull(i)?.second?.invoke() }
            .setNegativeButton(R.string.back, null)
            .show()
    }
}
