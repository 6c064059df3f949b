package sy.taxi.app.ui

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Session
import sy.taxi.app.util.Report
import sy.taxi.app.util.Ui

/**
 * اختيار الخادم: الرسمي أو عنوان مخصّص (يُطبَّع عبر Session.normalize)، ثم يُختبر بـ ping.
 * تغيير الخادم ينهي الجلسة: الرمز يخصّ الخادم القديم.
 */
object ServerDialog {

    fun show(activity: Activity, onChanged: (() -> Unit)? = null) {
        val pad = (20 * activity.resources.displayMetrics.density).toInt()
        val current = Session.baseUrl
        val official = RadioButton(activity).apply { id = 1; text = activity.getString(R.string.server_official) }
        val custom = RadioButton(activity).apply { id = 2; text = activity.getString(R.string.server_custom) }
        val group = RadioGroup(activity).apply { addView(official); addView(custom) }
        val input = EditText(activity).apply {
            hint = activity.getString(R.string.server_custom_hint)
            isSingleLine = true
            textDirection = TextView.TEXT_DIRECTION_LTR
            if (!Session.isOfficial(current)) setText(Session.displayHost(current))
        }
        group.check(if (Session.isOfficial(current)) 1 else 2)
        input.isEnabled = !Session.isOfficial(current)
        group.setOnCheckedChangeListener { _, id -> input.isEnabled = id == 2 }
        val box = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad / 2, pad, 0)
            addView(TextView(activity).apply { text = activity.getString(R.string.server_current, Session.displayHost(current)) })
            addView(group); addView(input)
        }
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.server_title)
            .setView(box)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.server_change, null)
            .create()
        dialog.setOnShowListener {
            // The dialog stays open on an invalid address.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val url = if (group.checkedRadioButtonId == 1) Session.OFFICIAL_BASE
                    else Session.normalize(input.text.toString())
                if (url == null) { input.error = activity.getString(R.string.server_invalid); return@setOnClickListener }
                dialog.dismiss()
                apply(activity, url, onChanged)
            }
        }
        dialog.show()
    }

    private fun apply(activity: Activity, url: String, onChanged: (() -> Unit)?) {
        val changed = !url.equals(Session.baseUrl, ignoreCase = true)
        Session.baseUrl = url
        if (changed && Session.isLoggedIn()) {
            Session.clear()
            Ui.toast(activity, activity.getString(R.string.server_changed_logout))
            onChanged?.invoke()
            // إلى شاشة البداية من جديد، بلا رجوع إلى شاشات الحساب القديم.
            activity.packageManager.getLaunchIntentForPackage(activity.packageName)?.let {
                activity.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                activity.finish()
            }
            return
        }
        onChanged?.invoke()
        test(activity)
    }

    /** ping the chosen server and say whether it answers. */
    private fun test(activity: Activity) {
        val owner = activity as? LifecycleOwner ?: return
        Ui.toast(activity, activity.getString(R.string.server_testing))
        owner.lifecycleScope.launch {
            val ok = try {
                val r = ApiClient.api.ping()
                r.isSuccessful && r.body()?.success == true
            } catch (e: Exception) { Report.networkError("ping", e); false }
            Ui.toast(activity, activity.getString(if (ok) R.string.server_ok else R.string.server_fail, Session.displayHost()))
        }
    }
}
