/*
 * Shows a single theme-selection dialog over an activity, with a ThemePicker inside a scrollable
 * panel. The picker's own change callback does nothing; its current palette and mode are read only
 * when the save button is pressed, then handed to ThemeManager.set. The shared showing flag blocks
 * a second dialog. It is cleared either by the dismiss listener or by a lifecycle observer when
 * the activity is destroyed.
 */
package sy.taxi.app.ui.theme

import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import sy.taxi.app.R
import sy.taxi.app.ui.account.Kit
import sy.taxi.app.util.Ui

/** نافذة اختيار المظهر. */
object ThemeChooser {

    /**
     * Guard shared by every call to show, not held per activity. It is true from just before
     * dialog.show() until the dialog is dismissed or its activity is destroyed.
     */
    private var showing = false

    fun show(activity: AppCompatActivity) {
        if (showing || activity.isFinishing || activity.isDestroyed) return
        val ctx = activity
        val picker = ThemePicker(ctx, ThemeManager.getTheme(), ThemeManager.getMode()) { _, _ -> }

        // Set by the save button before dismiss() is called, so the dismiss listener can tell an
        // explicit save apart from any other way of closing.
        var saved = false
        val panel = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(Kit.dp(ctx, 20), Kit.dp(ctx, 4), Kit.dp(ctx, 20), Kit.dp(ctx, 4))
            addView(Kit.muted(ctx, activity.getString(R.string.u413_choose_sub), 13f))
            addView(picker.view, Kit.lp(top = Kit.dp(ctx, 14)))
        }

        val dialog = AlertDialog.Builder(ctx)
            .setTitle(R.string.u413_choose_title)
            .setView(ScrollView(ctx).apply { addView(panel) })
            .setPositiveButton(R.string.u413_choose_save, null) // يُربط لاحقاً في OnShowListener
            .create()

        // The positive button exists only once the dialog is shown, so its click handler is
        // attached here rather than passed to the builder.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                saved = true
                val newTheme = picker.theme
                val newMode = picker.mode
                dialog.dismiss()
                /** يُعرض تنبيه الحفظ فقط عندما لا يتغيّر المظهر ولا الوضع. */
                val changed = (newTheme != ThemeManager.getTheme() || newMode != ThemeManager.getMode())
                // changed was computed before set() overwrites the stored values, so it compares
                // the picker's values against the previous choice.
                ThemeManager.set(ctx, newTheme, newMode)
                if (!changed) Ui.toast(ctx, activity.getString(R.string.u413_theme_saved))
            }
        }

        // If the activity is destroyed while the dialog is open, the dismiss listener may never run.
        val observer = object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                showing = false
            }
        }

        dialog.setOnDismissListener {
            showing = false
            activity.lifecycle.removeObserver(observer)
            // ✅ لو أُغلق بلا حفظ صريح (مثل زر الرجوع) → يُعتبر المظهر الحالي اختياراً.
            if (!saved) ThemeManager.markChosen(activity)
        }

        showing = true
        activity.lifecycle.addObserver(observer)
        dialog.show()
    }
}
