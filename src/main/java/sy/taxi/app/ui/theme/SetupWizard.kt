package sy.taxi.app.ui.theme

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import sy.taxi.app.R
import sy.taxi.app.ui.map.MapRegions
import sy.taxi.app.ui.map.MapSource
import sy.taxi.app.ui.map.MapStyles
import sy.taxi.app.ui.map.MapUi
import sy.taxi.app.ui.map.OfflineAuto
import sy.taxi.app.ui.map.OfflineMap
import sy.taxi.app.util.Ui

/**
 * A short setup guide that walks the driver through a few choices:
 *
 *   1) the look (theme and mode),
 *   2) map source online vs offline,
 *   3) which city to download.
 *
 * The look step is shown when [show] is called with `startStep <= 1`; the map
 * steps only appear while the map step has not been completed. The download
 * step is skipped when there is nothing to download or GL is not supported.
 */
object SetupWizard {

    private const val PREFS = "taxi_setup4132"
    private const val KEY_MAP_DONE = "map_done"

    /** Download choices for the city step. */
    private const val DL_NONE = "none"
    private const val DL_FULL = "full"

    private var showing = false

    private fun prefs(ctx: Context) =
        ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The driver has seen the map step (so a later setup-guide launch can skip it). */
    fun mapDone(ctx: Context): Boolean = prefs(ctx).getBoolean(KEY_MAP_DONE, false)
    private fun markMapDone(ctx: Context) {
        prefs(ctx).edit().putBoolean(KEY_MAP_DONE, true).apply()
    }

    /**
     * With [startStep] <= 1 the look step is shown; the map steps only appear
     * while the map step has never been completed.
     */
    fun show(activity: AppCompatActivity, startStep: Int = 1) {
        // The flag is cleared in the dismiss listener or when the activity is destroyed with the
        // dialog open, so a second call while the dialog is open is a no-op rather than a stacked
        // dialog.
        if (showing || activity.isFinishing || activity.isDestroyed) return
        val firstRun = startStep <= 1
        val ctx = activity
        // Nothing left to ask: don't open the dialog.
        val needMap = !mapDone(ctx)
        // A later launch with the map step already done has nothing to ask, so no dialog is
        // created.
        if (!firstRun && !needMap) return

        // --- Remote pack list ----------------------------------------------
        // Only packs with a download URL count. The download step needs GL
        // support and at least one pack or a full-country file.
        val cfg = MapStyles.config(ctx)
        // Packs with a null or blank URL are dropped, so they are never listed under other cities.
        val packs = (cfg?.packs ?: emptyList()).filter { !it.url.isNullOrBlank() }
        val full = cfg?.fullUrl
        // The download step is only offered while the map step is pending. With GL unsupported, or
        // with neither a pack URL nor a full-country URL, it is dropped from the plan.
        val askDownload = needMap && MapStyles.glSupported(ctx) && (packs.isNotEmpty() || !full.isNullOrBlank())
        val suggested = if (askDownload) OfflineAuto.suggested(ctx) else null

        // Step plan. The look step only counts when this is the first run.
        val plan = buildList {
            if (firstRun) add(1)
            if (needMap) add(2)
            if (askDownload) add(3)
        }

        // --- Local choices, captured only on "Done" ------------------------
        val presetTheme = ThemeManager.getTheme()
        val presetMode = ThemeManager.getMode()
        // The picker's change callback is ignored; its theme and mode are only read in finish().
        val picker = if (firstRun) {
            ThemePicker(activity, presetTheme, presetMode) { _, _ -> }
        } else null

        var source = if (MapSource.isOffline(ctx)) "offline" else "auto"
        // Default to the suggested city. "none" is a real, honest option and is
        // pre-selected when there is no suggestion.
        var pick: String = suggested?.id ?: DL_NONE

        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(MapUi.dp(ctx, 20), MapUi.dp(ctx, 4), MapUi.dp(ctx, 20), MapUi.dp(ctx, 8))
        }
        val scroll = ScrollView(ctx).apply { addView(root) }
        var stepIdx = 0
        var finished = false

        val dlg = AlertDialog.Builder(ctx)
            .setTitle(R.string.s4132_title)
            .setView(scroll)
            .setPositiveButton(R.string.s4132_next, null)
            .setNegativeButton(R.string.s4132_later, null)
            .setCancelable(false)
            .create()

        fun render() {
            root.removeAllViews()
            // stepIdx stays within plan's bounds: plan always has at least one entry (firstRun
            // adds 1, or needMap adds 2, otherwise show returned early), and the button handlers
            // only step between 0 and plan.size - 1.
            val current = plan[stepIdx]
            root.addView(
                MapUi.text(
                    ctx, activity.getString(R.string.s4132_step, stepIdx + 1, plan.size),
                    12f, color = R.color.ink_soft
                ), MapUi.full(ctx, 0, 6)
            )

            when (current) {
                1 -> {
                    root.addView(MapUi.text(ctx, activity.getString(R.string.s4132_look), 17f, true), MapUi.full(ctx, 0, 4))
                    root.addView(
                        MapUi.text(ctx, activity.getString(R.string.u413_choose_sub), 13f, color = R.color.ink_soft),
                        MapUi.full(ctx, 0, 10)
                    )
                    // The picker exists whenever step 1 is in the plan, since both depend on
                    // firstRun. Its view is kept across renders, so it is detached from the
                    // previous root before being re-added; adding a view that still has a parent
                    // throws.
                    val card = picker!!.view
                    (card.parent as? ViewGroup)?.removeView(card)
                    root.addView(card, MapUi.full(ctx))
                }
                2 -> {
                    root.addView(MapUi.text(ctx, activity.getString(R.string.s4132_map), 17f, true), MapUi.full(ctx, 0, 4))
                    root.addView(
                        MapUi.text(ctx, activity.getString(R.string.s4132_map_sub), 13f, color = R.color.ink_soft),
                        MapUi.full(ctx, 0, 10)
                    )
                    val onSelected = source == "offline"
                    root.addView(
                        showCard(
                            activity, activity.getString(R.string.m4131_src_online),
                            activity.getString(R.string.m4133_net_on_hint), !onSelected
                        ) { source = "auto"; render() }, MapUi.full(ctx, 0, 10)
                    )
                    root.addView(
                        showCard(
                            activity, activity.getString(R.string.m4131_src_offline),
                            activity.getString(R.string.m4133_net_off_hint), onSelected
                        ) { source = "offline"; render() }, MapUi.full(ctx, 0, 10)
                    )
                }
                3 -> {
                    root.addView(MapUi.text(ctx, activity.getString(R.string.s4132_dl), 17f, true), MapUi.full(ctx, 0, 4))
                    root.addView(
                        MapUi.text(ctx, activity.getString(R.string.s4132_dl_sub), 13f, color = R.color.ink_soft),
                        MapUi.full(ctx, 0, 10)
                    )
                    // The suggested city, with its size.
                    if (suggested != null) {
                        val region = MapRegions.name(ctx, suggested.id)
                        val title = activity.getString(R.string.s4132_dl_mine, region)
                        val sub = MapUi.size(ctx, suggested.bytes) + " · " +
                            activity.getString(R.string.s4132_recommended)
                        root.addView(showCard(activity, title, sub, pick == suggested.id) { pick = suggested.id; render() },
                            MapUi.full(ctx, 0, 8))
                    }
                    // Whole country, only if the config has a file for it.
                    if (!full.isNullOrBlank()) {
                        root.addView(
                            showCard(
                                activity, activity.getString(R.string.s4132_dl_full),
                                MapUi.size(ctx, cfg?.fullBytes ?: 0L) + " · " +
                                    activity.getString(R.string.s4132_dl_full_hint),
                                pick == DL_FULL
                            ) { pick = DL_FULL; render() }, MapUi.full(ctx, 0, 8)
                        )
                    }
                    root.addView(
                        showCard(
                            activity, activity.getString(R.string.s4132_dl_none),
                            activity.getString(R.string.s4132_dl_none_hint), pick == DL_NONE
                        ) { pick = DL_NONE; render() }, MapUi.full(ctx, 0, 8)
                    )
                    root.addView(
                        MapUi.text(ctx, activity.getString(R.string.s4132_wifi_note), 12f, color = R.color.ink_soft),
                        MapUi.full(ctx, 2, 4)
                    )
                    // The remaining cities besides the suggested one.
                    val others = packs.filter { it.id != suggested?.id }
                    if (others.isNotEmpty()) {
                        root.addView(
                            MapUi.text(ctx, activity.getString(R.string.s4132_other_cities), 13f, true, R.color.amber_deep),
                            MapUi.full(ctx, 8, 6)
                        )
                        for (p in others) {
                            root.addView(
                                showCard(
                                    activity, "🏙 ${MapRegions.name(ctx, p.id)}",
                                    MapUi.size(ctx, p.bytes), pick == p.id
                                ) { pick = p.id; render() }, MapUi.full(ctx, 0, 8)
                            )
                        }
                    }
                }
            }

            val last = stepIdx == plan.size - 1
            // getButton returns null before the dialog is shown, so the safe calls matter; the
            // first render happens in the show listener, where the buttons exist.
            dlg.getButton(AlertDialog.BUTTON_POSITIVE)?.setText(
                if (last) R.string.s4132_done else R.string.s4132_next
            )
            // "Later" on the first step, "Back" anywhere after.
            dlg.getButton(AlertDialog.BUTTON_NEGATIVE)?.setText(
                if (stepIdx == 0) R.string.s4132_later else R.string.s4132_back
            )
            // Posted so the scroll happens after the new content has been laid out; otherwise
            // moving to a shorter or longer step could keep the old offset.
            scroll.post { scroll.scrollTo(0, 0) }
        }

        /** Apply the choices. Runs on "Done". */
        fun finish() {
            finished = true
            val app = activity.applicationContext
            if (needMap) {
                // Marked first, so the map step is not asked again even if the later source or
                // download calls fail.
                markMapDone(app)
                // Only write a value that differs.
                if (source != MapSource.get(app)) MapSource.set(app, source)
                // An offline source switches the style to the taxi map.
                if (source == "offline" && MapStyles.effective(app) != "taxi") {
                    MapStyles.choose(app, "taxi")
                }
                when (pick) {
                    DL_NONE -> Unit
                    DL_FULL -> OfflineMap.start(app, DL_FULL)
                    else -> OfflineMap.start(app, pick)
                }
                if (pick != DL_NONE) {
                    Ui.toast(app, app.getString(R.string.s4132_dl_started))
                }
            }
            if (firstRun && picker != null) {
                val t = picker.theme
                val m = picker.mode
                // An unchanged theme and mode is only marked as chosen; set() is called only when
                // the choice differs.
                if (t == ThemeManager.getTheme() && m == ThemeManager.getMode()) ThemeManager.markChosen(activity)
                else ThemeManager.set(activity, t, m)
            }
        }

        dlg.setOnShowListener {
            render()
            // The positive and negative buttons are set with null listeners on the builder and
            // rebound here, because the default listeners would dismiss the dialog on every tap
            // instead of moving between steps.
            dlg.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                // On the last step the dialog is dismissed before finish() runs, so the dismiss
                // listener sees finished still false at that moment; it then calls markChosen and
                // markMapDone as well, which finish() repeats or overrides.
                if (stepIdx < plan.size - 1) { stepIdx++; render() } else { dlg.dismiss(); finish() }
            }
            dlg.getButton(AlertDialog.BUTTON_NEGATIVE)?.setOnClickListener {
                if (stepIdx > 0) { stepIdx--; render() } else { dlg.dismiss() }
            }
        }
        // Runs for every close, including after "Done", so it resets the showing flag; a destroyed
        // activity with the dialog still open resets it in the observer below.
        dlg.setOnDismissListener {
            showing = false
            // Closing the wizard, via "Later" or BACK off the first step, must mark the steps as
            // seen so the next launch does not reopen them, but must not apply the picked theme,
            // source or download.
            if (!finished) {
                // Closing the wizard — via "Later" here, or BACK off the first
                // step — must NOT trigger this check again on the next launch, but
                // closing it must not apply the choices either.
                if (firstRun) ThemeManager.markChosen(activity)
                if (needMap) markMapDone(activity)
            }
        }
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && dlg.isShowing) {
                showing = false
                dlg.setOnDismissListener(null)
                dlg.dismiss()
            }
        })
        showing = true
        dlg.show()
    }

    /** A selectable option card with a name line and a hint line. */
    private fun showCard(
        activity: AppCompatActivity, title: String, hint: String?, selected: Boolean,
        onClick: () -> Unit
    ): View { val ctx = activity
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(if (selected) R.drawable.bg_pill_amber else R.drawable.bg_card)
            setPadding(MapUi.dp(ctx, 16), MapUi.dp(ctx, 12), MapUi.dp(ctx, 16), MapUi.dp(ctx, 12))
            minimumHeight = MapUi.dp(ctx, 60)
            isClickable = true; isFocusable = true
            contentDescription = title
            setOnClickListener { onClick() }
            // The check mark is appended to the visible title only; the content description keeps
            // the bare title.
            addView(MapUi.text(ctx, title + if (selected) "  ✓" else "", 16f, true))
            if (!hint.isNullOrBlank()) addView(MapUi.text(ctx, hint, 12.5f, color = R.color.ink_soft))
        }
    }
}
