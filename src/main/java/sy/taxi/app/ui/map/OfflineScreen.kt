package sy.taxi.app.ui.map

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.materialswitch.MaterialSwitch
import sy.taxi.app.R
import sy.taxi.app.util.Loc

/**
 * شاشة الخرائط دون إنترنت: الخريطة الخفيفة المضمَّنة، ملف البلد كاملاً، حقائب المناطق
 * (تنزيل / إيقاف مؤقت / استئناف / تحديث / حذف)، والتنزيل التلقائي على Wi-Fi.
 * تُحدَّث الصفوف كل نصف ثانية ما دامت مفتوحة.
 */
object OfflineScreen {

    /** المعرّفات المُعلنة: الحقائب ثم "full" إن وُجد. */
    private fun ids(ctx: Context): List<String> {
        val cfg = MapStyles.config(ctx) ?: return emptyList()
        return cfg.packs.filter { !it.url.isNullOrBlank() }.map { it.id } +
            (if (cfg.fullUrl.isNullOrBlank()) emptyList() else listOf(OfflineMap.FULL))
    }

    fun anyRunning(ctx: Context): Boolean = ids(ctx).any { OfflineMap.running(it) }

    fun anyUpdate(ctx: Context): Boolean = ids(ctx).any { OfflineMap.updateAvailable(ctx, it) }

    /** صف حقيبة: عنوان، حال، وأزرار حسب الحال. */
    private class Row(val ctx: Context, val id: String, title: String, val bytes: Long) {
        val view: LinearLayout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            val pad = MapUi.dp(ctx, 14)
            setPadding(pad, MapUi.dp(ctx, 10), pad, MapUi.dp(ctx, 10))
        }
        private val status: TextView = MapUi.text(ctx, "", 13f, color = R.color.ink_soft)
        private val actions = MapUi.row(ctx)
        private var shown = ""

        init {
            view.addView(MapUi.text(ctx, title, 16f, true))
            view.addView(status, MapUi.full(ctx, top = 2))
            view.addView(actions, MapUi.full(ctx, top = 8))
            render()
        }

        fun render() {
            val st = OfflineMap.stateOf(id)
            val ready = OfflineMap.isReady(ctx, id)
            val update = OfflineMap.updateAvailable(ctx, id)
            status.text = when {
                st.running -> if (st.percent >= 0) ctx.getString(R.string.m411_off_progress, st.percent)
                    else ctx.getString(R.string.m411_off_running_short)
                st.error != null -> ctx.getString(st.error)
                st.paused -> ctx.getString(R.string.m411_off_paused)
                update -> ctx.getString(R.string.m411_off_update)
                ready -> ctx.getString(R.string.m411_off_ready) + " · " + MapUi.size(ctx, OfflineMap.file(ctx, id).length())
                else -> ctx.getString(R.string.m411_off_size, MapUi.size(ctx, bytes))
            }
            // الأزرار تُبنى من جديد فقط حين تتغيّر الحال.
            val key = "${st.running}|${st.paused}|$ready|$update"
            if (key == shown) return
            shown = key
            actions.removeAllViews()
            fun add(label: Int, primary: Boolean = false, danger: Boolean = false, go: () -> Unit) =
                actions.addView(MapUi.button(ctx, ctx.getString(label), primary, danger) { go(); render() },
                    MapUi.wrap(ctx))
            when {
                st.running -> add(R.string.m411_off_pause) { OfflineMap.pause(id) }
                st.paused -> add(R.string.m411_off_resume, primary = true) { OfflineMap.start(ctx, id) }
                !ready -> add(R.string.m411_off_download, primary = true) { OfflineMap.start(ctx, id) }
                update -> add(R.string.m411_off_update_btn, primary = true) { OfflineMap.start(ctx, id) }
            }
            if (ready || st.paused) add(R.string.m411_off_delete, danger = true) {
                AlertDialog.Builder(ctx)
                    .setMessage(ctx.getString(R.string.m411_off_delete_q, (view.getChildAt(0) as TextView).text))
                    .setNegativeButton(R.string.m4133_close, null)
                    .setPositiveButton(R.string.m411_off_delete) { _, _ -> OfflineMap.delete(ctx, id); render() }
                    .show()
            }
        }
    }

    fun show(ctx: Context) {
        val cfg = MapStyles.config(ctx)
        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            val pad = MapUi.dp(ctx, 20)
            setPadding(pad, MapUi.dp(ctx, 8), pad, MapUi.dp(ctx, 4))
        }
        root.addView(MapUi.text(ctx, ctx.getString(R.string.m412_off_explain), 13f, color = R.color.ink_soft),
            MapUi.full(ctx, bottom = 10))
        val storage = MapUi.text(ctx, "", 13f, true)
        root.addView(storage, MapUi.full(ctx, bottom = 10))

        // التنزيل التلقائي لمنطقتي على Wi-Fi.
        val wifi = MapUi.row(ctx).apply { setBackgroundResource(R.drawable.bg_card) }
        val wifiText = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            val pad = MapUi.dp(ctx, 14)
            setPadding(pad, MapUi.dp(ctx, 8), 0, MapUi.dp(ctx, 8))
            addView(MapUi.text(ctx, ctx.getString(R.string.m412_wifi_auto), 15f, true))
            addView(MapUi.text(ctx, ctx.getString(R.string.m412_wifi_auto_hint), 12f, color = R.color.ink_soft))
        }
        wifi.addView(wifiText, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        wifi.addView(MaterialSwitch(ctx).apply {
            isChecked = OfflineAuto.isEnabled(ctx)
            contentDescription = ctx.getString(R.string.m412_wifi_auto)
            setOnCheckedChangeListener { _, on -> OfflineAuto.setEnabled(ctx, on) }
        })
        root.addView(wifi, MapUi.full(ctx, bottom = 10))

        // الخريطة الخفيفة المضمَّنة: جاهزة دائماً.
        if (OfflineLite.isAvailable(ctx)) {
            root.addView(LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundResource(R.drawable.bg_card)
                val pad = MapUi.dp(ctx, 14)
                setPadding(pad, MapUi.dp(ctx, 10), pad, MapUi.dp(ctx, 10))
                addView(MapUi.text(ctx, ctx.getString(R.string.m412_lite_title), 16f, true))
                addView(MapUi.text(ctx, ctx.getString(R.string.m412_lite_hint), 13f, color = R.color.ink_soft))
            }, MapUi.full(ctx, bottom = 10))
        }

        val rows = ArrayList<Row>()
        if (cfg != null && !cfg.fullUrl.isNullOrBlank()) {
            root.addView(MapUi.text(ctx, ctx.getString(R.string.m412_full_hint), 12f, color = R.color.ink_soft),
                MapUi.full(ctx, bottom = 4))
            val r = Row(ctx, OfflineMap.FULL, ctx.getString(R.string.m412_full_title), cfg.fullBytes)
            rows.add(r); root.addView(r.view, MapUi.full(ctx, bottom = 10))
        }
        val packs = cfg?.packs.orEmpty().filter { !it.url.isNullOrBlank() }
        if (packs.isNotEmpty()) {
            root.addView(MapUi.text(ctx, ctx.getString(R.string.m412_regions), 14f, true, R.color.ink_soft),
                MapUi.full(ctx, top = 4, bottom = 6))
            // منطقتي (حسب آخر موقع) أولاً.
            val mine = MapRegions.suggest(packs, Loc.lastKnown(ctx))?.id
            for (p in packs.sortedBy { if (it.id == mine) 0 else 1 }) {
                val name = MapRegions.name(ctx, p.id)
                val r = Row(ctx, p.id, if (p.id == mine) ctx.getString(R.string.m412_region_mine, name) else name, p.bytes)
                rows.add(r); root.addView(r.view, MapUi.full(ctx, bottom = 8))
            }
        }

        fun renderAll() {
            storage.text = ctx.getString(R.string.m412_storage, MapUi.size(ctx, OfflineMap.storageUsed(ctx)))
            rows.forEach { it.render() }
        }
        renderAll()

        val dlg = AlertDialog.Builder(ctx)
            .setTitle(R.string.m412_off_title)
            .setView(ScrollView(ctx).apply { addView(root) })
            .setPositiveButton(R.string.m4133_close, null)
            .create()
        // تحديث دوري ما دامت الشاشة مفتوحة.
        val handler = Handler(Looper.getMainLooper())
        val tick = object : Runnable {
            override fun run() {
                if (!dlg.isShowing) return
                renderAll()
                handler.postDelayed(this, 500L)
            }
        }
        dlg.setOnShowListener { handler.postDelayed(tick, 500L) }
        dlg.setOnDismissListener { handler.removeCallbacks(tick) }
        dlg.show()
    }
}
