package sy.taxi.app.ui.safety

import android.content.Intent
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.osmdroid.util.GeoPoint
import sy.taxi.app.R
import sy.taxi.app.data.Session
import sy.taxi.app.ui.LoginActivity
import sy.taxi.app.ui.account.Kit
import sy.taxi.app.ui.account.MeCache
import sy.taxi.app.ui.theme.Ts

/**
 * SOS — entry helper + hold-to-confirm dialog.
 *
 * [start]:
 *   • not logged in → go to login;
 *   • live or sending SOS in progress → open the active screen (don't re-trigger);
 *   • otherwise show the "hold" confirmation, and on success call
 *     [SosManager.trigger] and open SosActiveActivity.
 *
 * The hold gate means a single accidental tap never fires an alarm.
 */
object SosFlow {

    /** Single shared reference so repeated taps can't stack two hold-to-confirm dialogs. */
    private var dialog: androidx.appcompat.app.AlertDialog? = null

    /**
     * @param hint location hint passed on to [SosManager.trigger].
     */
    fun start(activity: AppCompatActivity, rideId: Int = 0, hint: GeoPoint? = null) {
        // The confirm dialog must not show into a dying activity.
        if (activity.isFinishing || activity.isDestroyed) return
        // Login comes first so a logged-out user never reaches the hold dialog or SosManager.
        if (!Session.isLoggedIn()) {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
            return
        }
        // An alarm already live or still sending goes straight to the active screen, so a second
        // tap can never trigger a duplicate alarm.
        if (SosManager.live || SosManager.sending) {
            activity.startActivity(SosActiveActivity.intent(activity))
            return
        }
        confirm(activity) {
            SosManager.trigger(activity, rideId, hint)
            activity.startActivity(SosActiveActivity.intent(activity))
        }
    }

    private fun confirm(activity: AppCompatActivity, onDone: () -> Unit) {
        // An already-open hold dialog absorbs repeat taps
        // (otherwise two dialogs stack and Cancel only dismisses the top one).
        // A dialog left behind by a destroyed activity is dropped instead.
        val open = dialog
        if (open?.isShowing == true) {
            val owner = open.ownerActivity
            if (owner != null && !owner.isFinishing && !owner.isDestroyed) return
            try { open.dismiss() } catch (e: Exception) { }
            dialog = null
        }
        val ctx = activity
        val box = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(Kit.dp(ctx, 20), Kit.dp(ctx, 4), Kit.dp(ctx, 20), Kit.dp(ctx, 8))
        }
        box.addView(Kit.text(ctx, activity.getString(R.string.s414_hold_msg), 15f),
            Kit.lp())
        // No emergency contact → explicit warning.
        if (MeCache.loaded && !MeCache.hasEmergency) {
            box.addView(Kit.text(ctx, activity.getString(R.string.s414_hold_no_contacts),
                13f, R.attr.tsDanger).apply {
                background = Kit.shape(ctx, R.attr.tsDangerBg, Ts.dpf(ctx, 12f))
                setPadding(Kit.dp(ctx, 10), Kit.dp(ctx, 10), Kit.dp(ctx, 10), Kit.dp(ctx, 10))
            }, Kit.lp(top = Kit.dp(ctx, 10)))
        }
        val counter = Kit.muted(ctx, " ", 13f).apply {
            gravity = Gravity.CENTER
            textAlignment = android.view.View.TEXT_ALIGNMENT_CENTER
        }
        // Declared before the button so onConfirmed can reach the dialog that is only built after
        // the button exists.
        var dlg: androidx.appcompat.app.AlertDialog? = null
        val btn = SosHoldButton(ctx).apply {
            label = activity.getString(R.string.s414_hold_btn)
            onHolding = { holding -> counter.text = if (holding) activity.getString(R.string.s414_hold_keep) else " " }
            // Dismissing first keeps the hold dialog from lingering over the active screen; a
            // dismiss failure is swallowed so onDone still runs and the alarm is not lost.
            onConfirmed = {
                try { dlg?.dismiss() } catch (e: Exception) { }
                onDone()
            }
        }
        box.addView(btn, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            topMargin = Kit.dp(ctx, 16)
            gravity = Gravity.CENTER_HORIZONTAL
        })
        box.addView(counter, Kit.lp(top = Kit.dp(ctx, 8)))
        val d = androidx.appcompat.app.AlertDialog.Builder(ctx)
            .setTitle(R.string.s414_hold_title)
            .setView(androidx.core.widget.NestedScrollView(ctx).apply { addView(box) })
            .setNegativeButton(R.string.back, null)
            .create()
        d.setOwnerActivity(activity)
        dlg = d
        // Only clears the shared reference if it still points at this dialog, so a late dismiss of
        // an old dialog cannot wipe a newer one.
        d.setOnDismissListener { if (dialog === d) dialog = null }
        // Set before show so a tap arriving during show already sees a showing dialog and is
        // absorbed.
        dialog = d
        d.show()
    }

    /**
     * The compact SOS trigger. A tap opens the hold-to-confirm flow via [start],
     * so a stray tap can never fire an alarm. Solid `tsDanger` fill with
     * `tsOnHeader` text; ≥48dp wide and 40dp tall touch target.
     */
    fun smallButton(activity: AppCompatActivity, rideId: () -> Int = { 0 },
                    hint: () -> GeoPoint? = { null }): TextView {
        val ctx = activity
        fun d(dp: Int) = Kit.dp(ctx, dp)
        return TextView(ctx).apply {
            text = activity.getString(R.string.s414_sos_btn)
            contentDescription = activity.getString(R.string.s414_sos_btn_desc)
            setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 13f)
            setTypeface(typeface, android.graphics.Typeface.BOLD)
            setTextColor(Ts.color(ctx, R.attr.tsOnHeader))
            gravity = Gravity.CENTER
            letterSpacing = 0.06f
            minWidth = d(48); minHeight = d(40)
            setPadding(d(12), d(6), d(12), d(6))
            background = Kit.pressable(ctx, Kit.shape(
                ctx, R.attr.tsDanger, Ts.dpf(ctx, 999f)))
            elevation = Ts.dpf(ctx, 4f)
            isClickable = true
            isFocusable = true
            // The ride id and hint are read at tap time, not at build time, so the button always
            // sends the current ride and location.
            setOnClickListener {
                start(activity, rideId(), hint())
            }
        }
    }
}
