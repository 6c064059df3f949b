/*
 * Builds one dialog that gathers up to four map settings: display style, network mode, the offline
 * download entry, and whether [MyMap] is shown. Each section appears only when its check passes,
 * and when the style, download and login checks are all false a toast replaces the dialog. The
 * style and network buttons compare the user's choice against values read once when the panel
 * opens. They close the dialog through the captured `dlg` variable, which is assigned only after
 * every view is built. The MyMap switch writes its setting as soon as it is toggled and leaves the
 * dialog open.
 */
package sy.taxi.app.ui.map

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.google.android.material.materialswitch.MaterialSwitch

import sy.taxi.app.R
import sy.taxi.app.data.MyMap
import sy.taxi.app.data.Session
import sy.taxi.app.util.Ui

/**
 * Panneau carte unifié dans une seule boîte : style d'affichage, mode réseau,
 * téléchargement hors-ligne et visibilité de [MyMap].
 */
object MapChooser {

    /**
     * Converts dp to whole pixels by truncating, so 20 dp at density 2.75 gives 55 px.
     */
    private fun dp(ctx: Context, v: Int) = (v * ctx.resources.displayMetrics.density).toInt()

    /**
     * Every label in the panel comes from this helper; `bold` keeps the current typeface family
     * and only changes its weight.
     */
    private fun text(ctx: Context, s: String, sizeSp: Float, bold: Boolean = false,
                     colorRes: Int = R.color.ink): TextView = TextView(ctx).apply {
        text = s
        textSize = sizeSp
        setTextColor(ContextCompat.getColor(ctx, colorRes))
        if (bold) setTypeface(typeface, Typeface.BOLD)
        textAlignment = View.TEXT_ALIGNMENT_VIEW_START
    }

    /** Gros bouton-segment. */
    private fun segButton(ctx: Context, label: String, selected: Boolean,
                          onClick: () -> Unit): TextView = TextView(ctx).apply {
        text = label
        textSize = 16f
        // The selected state is shown only by the bold weight here and by the pill background
        // below; both buttons of a pair otherwise look the same.
        setTypeface(typeface, if (selected) Typeface.BOLD else Typeface.NORMAL)
        setTextColor(ContextCompat.getColor(ctx, R.color.ink))
        gravity = Gravity.CENTER
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        maxLines = 1
        setBackgroundResource(if (selected) R.drawable.bg_pill_amber else R.drawable.bg_card)
        minHeight = dp(ctx, 56)
        setPadding(dp(ctx, 8), 0, dp(ctx, 8), 0)
        isClickable = true
        isFocusable = true
        contentDescription = label
        setOnClickListener { onClick() }
    }

    /**
     * Both children get width 0 and weight 1, so they split the row evenly, and the 5 dp margins
     * on the sides facing each other leave a 10 dp gap.
     */
    private fun pair(ctx: Context, a: TextView, b: TextView) = LinearLayout(ctx).apply {
        orientation = LinearLayout.HORIZONTAL
        addView(a, LinearLayout.LayoutParams(
            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
        ).apply { marginEnd = dp(ctx, 5) })
        addView(b, LinearLayout.LayoutParams(
            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
        ).apply { marginStart = dp(ctx, 5) })
    }

    /**
     * Full-width, wrap-height layout params for a section, with `bottom` dp of spacing before the
     * next one.
     */
    private fun full(ctx: Context, bottom: Int) = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    ).apply { bottomMargin = dp(ctx, bottom) }

    /** Le panneau unifié. Chaque section n'apparaît que si elle est disponible ;
     *  s'il n'y a rien à montrer, un simple toast. */
    fun show(ctx: Context) {
        // These three flags decide which sections are built; the network section uses its own
        // check further down.
        val styleChoice = MapStyles.chooserAvailable(ctx)
        val offlineChoice = MapStyles.offlineAvailable(ctx)
        val myMap = Session.isLoggedIn()
        if (!styleChoice && !offlineChoice && !myMap) {
            Ui.toast(ctx, ctx.getString(R.string.m411_not_ready))
            return
        }
        // Read once when the panel opens, so `pick` compares against the style as it was then, not
        // as it may have changed since.
        val current = MapStyles.effective(ctx)
        // Stays null until the dialog is shown at the end of this method; the handlers run only
        // after a tap, when it is already set, and the null-safe calls cover any other case.
        var dlg: AlertDialog? = null
        // Always closes the dialog, but stores and announces the style only when it differs from
        // `current`; any key other than "taxi" gets the classic message.
        fun pick(key: String) {
            dlg?.dismiss()
            if (key != current) {
                MapStyles.choose(ctx, key)
                Ui.toast(ctx, ctx.getString(
                    if (key == "taxi") R.string.m411_now_taxi
                    else R.string.m411_now_classic
                ))
            }
        }
        // `curOffline` is the mode read when the panel was built, so tapping the button that is
        // already selected just closes the dialog. Otherwise the source is written as "offline" or
        // "auto".
        fun pickSource(curOffline: Boolean, nowOffline: Boolean) {
            dlg?.dismiss()
            if (nowOffline == curOffline) return
            MapSource.set(ctx, if (nowOffline) "offline" else "auto")
            // Passage hors-ligne → on force le style « taxi ».
            if (nowOffline && MapStyles.effective(ctx) != "taxi") {
                MapStyles.choose(ctx, "taxi")
            }
            Ui.toast(ctx, ctx.getString(
                if (nowOffline) R.string.m4131_now_offline else R.string.m4131_now_online
            ))
        }

        // The column sits inside a ScrollView so a tall panel scrolls within the dialog instead of
        // being cut off.
        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            val pad = dp(ctx, 20)
            setPadding(pad, dp(ctx, 8), pad, dp(ctx, 4))
        }
        val scroll = ScrollView(ctx).apply { addView(root) }

        // — Section style d'affichage —
        if (styleChoice) {
            root.addView(label(ctx, R.string.m4133_q_style))
            // Exactly one of the two buttons is highlighted: "Ours" when the current style is
            // "taxi", "Standard" for any other value.
            val ours = segButton(ctx, ctx.getString(R.string.m4133_ours), current == "taxi") {
                pick("taxi")
            }
            val std = segButton(ctx, ctx.getString(R.string.m4133_standard), current != "taxi") {
                pick("classic")
            }
            root.addView(pair(ctx, ours, std), full(ctx, 18))
        }

        // — Section mode réseau (si le hors-ligne est possible) —
        if (StyleComposer.offlineCapable(ctx)) {
            // Both buttons pass this same snapshot to `pickSource`, and the hint below also
            // reflects it.
            val offline = MapSource.isOffline(ctx)
            root.addView(label(ctx, R.string.m4133_q_net))
            val online = segButton(ctx, ctx.getString(R.string.m4131_src_online), !offline) {
                pickSource(offline, false)
            }
            val offBtn = segButton(ctx, ctx.getString(R.string.m4131_src_offline), offline) {
                pickSource(offline, true)
            }
            root.addView(pair(ctx, online, offBtn), full(ctx, 6))
            root.addView(
                text(ctx, ctx.getString(if (offline) R.string.m4133_net_off_hint
                else R.string.m4133_net_on_hint), 13f, false, R.color.ink_soft).apply {
                    setPadding(dp(ctx, 2), 0, dp(ctx, 2), 0)
                }, full(ctx, 18)
            )
        }

        // — Section télécharger (si téléchargeable) —
        if (offlineChoice) {
            // The status follows a fixed precedence: a running download, then a pending update,
            // then the stored size, then "none". For example, a running download with 120 MB
            // stored still shows the running text.
            val running = OfflineMap.isRunning() || OfflineScreen.anyRunning(ctx)
            val used = OfflineMap.storageUsed(ctx)
            val status = when {
                running -> ctx.getString(R.string.m411_off_running_short)
                OfflineScreen.anyUpdate(ctx) -> ctx.getString(R.string.m411_off_update)
                used > 0L -> MapUi.size(ctx, used)
                else -> ctx.getString(R.string.m4133_off_none)
            }
            // The whole row is the tap target; it closes this panel first so the offline screen
            // does not open behind it.
            val row = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setBackgroundResource(R.drawable.bg_card)
                val pad = dp(ctx, 16)
                setPadding(pad, dp(ctx, 10), pad, dp(ctx, 10))
                minimumHeight = dp(ctx, 56)
                isClickable = true
                isFocusable = true
                setOnClickListener { dlg?.dismiss(); OfflineScreen.show(ctx) }
            }
            row.addView(text(ctx, ctx.getString(R.string.m4133_download), 16f, true),
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            // The status is followed by two spaces and a chevron that marks the row as leading
            // somewhere.
            row.addView(text(ctx, "$status  ›", 13f, false, R.color.ink_soft))
            root.addView(row, full(ctx, 10))
        }

        // — Section carte perso : afficher/masquer [MyMap] —
        if (myMap) {
            val row = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setBackgroundResource(R.drawable.bg_card)
                setPadding(dp(ctx, 16), dp(ctx, 6), dp(ctx, 8), dp(ctx, 6))
                minimumHeight = dp(ctx, 56)
            }
            row.addView(text(ctx, ctx.getString(R.string.m412_my_title), 16f, true),
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            // The switch starts from the saved visibility, and each change is written immediately
            // without closing the dialog.
            val sw = MaterialSwitch(ctx).apply {
                isChecked = MyMap.isVisible(ctx)
                contentDescription = ctx.getString(R.string.m412_my_title)
                setOnCheckedChangeListener { _, on -> MyMap.setVisible(ctx, on) }
            }
            row.addView(sw, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // Tapping anywhere on the row flips the switch, which fires the listener above, so the
            // row and the switch share one write path.
            row.setOnClickListener { sw.isChecked = !sw.isChecked }
            root.addView(row, full(ctx, 4))
            root.addView(
                text(ctx, ctx.getString(R.string.m4133_my_hint), 12f, false, R.color.ink_soft)
                    .apply { setPadding(dp(ctx, 2), 0, dp(ctx, 2), 0) },
                full(ctx, 4)
            )
        }

        // Assigning `dlg` here is what lets the handlers above dismiss the dialog; the positive
        // button has no listener and just closes it.
        dlg = AlertDialog.Builder(ctx)
            .setTitle(R.string.m4133_title)
            .setView(scroll)
            .setPositiveButton(R.string.m4133_close, null)
            .show()
    }

    /**
     * Section heading: bold, in the soft colour, with 8 dp under it before the controls.
     */
    private fun label(ctx: Context, res: Int) = text(ctx, ctx.getString(res), 14f, true, R.color.ink_soft)
        .apply { setPadding(dp(ctx, 2), 0, dp(ctx, 2), dp(ctx, 8)) }

    /** Point d'entrée direct vers l'écran hors-ligne. */
    fun showOffline(ctx: Context) = OfflineScreen.show(ctx)
}
