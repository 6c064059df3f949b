/*
 * Draws the user's saved places from MyMap as map pins, opens a detail sheet when a pin is tapped,
 * and opens an add/edit sheet on a long press while logged in. Construction registers a data
 * listener, an error listener and a lifecycle observer. render() rebuilds every marker on each
 * data change and on resume, and destroy() removes all three registrations on ON_DESTROY. Only one
 * bottom sheet is tracked at a time, in `sheet`. The `destroyed` flag makes callbacks that arrive
 * after teardown do nothing.
 */
package sy.taxi.app.ui.map

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.launch
import org.osmdroid.util.GeoPoint
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Favorite
import sy.taxi.app.data.MyMap
import sy.taxi.app.data.Session
import sy.taxi.app.ui.MapHelper
import sy.taxi.app.ui.voice.MicPermission
import sy.taxi.app.ui.voice.VoiceDialogs
import sy.taxi.app.ui.voice.VoiceNoteView
import sy.taxi.app.ui.voice.VoicePlayback
import sy.taxi.app.util.Net
import sy.taxi.app.util.Ui
import java.io.File
import java.util.Locale

/**
 * طبقة «خريطتي»: تضع الدبابيس الشخصية على الخريطة، تضيف مكاناً بالضغط المطوّل على
 * الخريطة، وتعرض نافذة المكان (صوت/ملاحظة/تعديل/حذف/إرسال طلب هنا).
 *
 * بيانات الأماكن تأتي من [MyMap]؛ تُعاد رسم العلامات عند تغيّرها.
 */
class MyMapLayer(
    private val activity: AppCompatActivity,
    private val map: MapHelper,
    private val mic: MicPermission,
    private val onRequestHere: ((Favorite) -> Unit)? = null,
) {

    /**
     * Called at the end of render(), only once MyMap reports it is synced, with the items whose id
     * is positive.
     */
    var onItemsChanged: ((List<Favorite>) -> Unit)? = null

    /**
     * Kept as a single instance so that destroy() hands removeListener the same object that init
     * gave to addListener.
     */
    private val listener: () -> Unit = { render() }
    /**
     * Error messages that arrive after destroy() are dropped instead of toasting on a finished
     * activity.
     */
    private val errors: (String) -> Unit = { msg -> if (!destroyed) Ui.toast(activity, msg) }
    /**
     * The sheet currently open, or null. newSheet replaces it, and each dialog's dismiss listener
     * clears it only while it is still the current one.
     */
    private var sheet: BottomSheetDialog? = null
    private var destroyed = false
    /**
     * On resume the pins are redrawn and MyMap is asked to sync. ON_DESTROY runs the one-time
     * teardown.
     */
    private val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                render()
                MyMap.syncSoon(activity)
            }
            Lifecycle.Event.ON_DESTROY -> destroy()
            else -> {}
        }
    }

    /**
     * The final render() draws the items already stored, so pins appear without waiting for the
     * first change event. A long press passes null as the place, which means add a new one at the
     * pressed point.
     */
    init {
        MyMap.addListener(listener)
        MyMap.addErrorListener(errors)
        activity.lifecycle.addObserver(observer)
        map.setOnLongPress { p -> if (Session.isLoggedIn()) showEdit(null, p) }
        render()
    }

    /**
     * The flag makes teardown run once, even if it is reached again. Dismissing is wrapped so that
     * an exception from the dialog cannot stop the reference from being cleared.
     */
    private fun destroy() {
        if (destroyed) return
        destroyed = true
        MyMap.removeListener(listener)
        MyMap.removeErrorListener(errors)
        activity.lifecycle.removeObserver(observer)
        try { sheet?.dismiss() } catch (_: Exception) {}
        sheet = null
    }

    private fun dp(v: Int) = MapUi.dp(activity, v)

    /**
     * Maps the three known kinds to their own strings. Every other value, including unknown ones,
     * falls back to the generic place name.
     */
    private fun kindName(kind: String): String = activity.getString(
        when (kind) {
            "home" -> R.string.m412_kind_home
            "work" -> R.string.m412_kind_work
            "pin" -> R.string.m412_kind_pin
            else -> R.string.m412_kind_place
        }
    )

    /**
     * A blank or null label falls back to the home string for "home" and to the kind name
     * otherwise. For example, kind "work" with label "  " gives kindName("work").
     */
    private fun title(f: Favorite): String =
        if (f.label.isNullOrBlank()) {
            if (f.kind == "home") activity.getString(R.string.rd_home) else kindName(f.kind)
        } else f.label

    /**
     * When logged out or with the layer hidden, an empty list goes to setMarkers. Items not marked
     * onMap are skipped, and so are items at exactly 0,0, which counts as having no position.
     */
    private fun render() {
        if (destroyed) return
        val items = if (!Session.isLoggedIn() || !MyMap.isVisible(activity)) emptyList()
        else MyMap.items(activity).filter { it.onMap && (it.lat != 0.0 || it.lng != 0.0) }
        map.setMarkers(items.map { f ->
            val kind = f.kind
            // Only a full #RRGGBB value is used. Anything else, such as "#f00" or null, becomes
            // the first palette colour.
            val color = f.color?.takeIf(HEX::matches) ?: MyMap.COLORS[0]
            val emoji = MyMap.emoji(kind)
            // The id gets a "fav:" prefix that the tap handler strips and parses back. iconKey
            // lowercases the colour, so "#FF0000" and "#ff0000" give the same key for the same
            // kind.
            MapMarker(
                id = "fav:${f.id}",
                p = GeoPoint(f.lat, f.lng),
                iconKey = "$kind-${color.lowercase(Locale.ROOT)}",
                title = title(f),
                icon = { MapIcons.pin(activity, emoji, color) },
            )
        }, onTap = { mk ->
            mk.id.removePrefix("fav:").toIntOrNull()?.let { id ->
                MyMap.find(activity, id)?.let { showPlace(it) }
            }
        })
        // Runs after every marker rebuild, including the empty one.
        map.updateStyleButtons()
        // الشاشة التي تحتفظ بقائمة الأماكن تحصل عليها دون مستمع ثانٍ.
        // الإضافات المحلية المعلّقة (معرّف سالب) لا تُمرَّر.
        if (MyMap.isSynced(activity)) onItemsChanged?.invoke(MyMap.items(activity).filter { it.id > 0 })
    }

    // ── النوافذ السفلية ─────────────────────────────────────────

    /** يُغلق الورقة المفتوحة ويُليّن لوحة المفاتيح عند ظهورها. */
    private fun newSheet(content: View): BottomSheetDialog {
        // Closes any open sheet first, so that only one is shown at a time.
        try { sheet?.dismiss() } catch (_: Exception) {}
        val d = BottomSheetDialog(activity)
        // The content is wrapped in a ScrollView so that a long form can scroll inside the sheet.
        d.setContentView(ScrollView(activity).apply { addView(content) })
        d.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Opens fully expanded instead of at peek height, so the whole form is visible.
        d.setOnShowListener { d.behavior.state = BottomSheetBehavior.STATE_EXPANDED }
        d.setOnDismissListener {
            // إغلاق الورقة يوقف الصوت الذي فتحته من داخلها.
            VoicePlayback.stopIf("fav:")
            if (sheet === d) sheet = null
        }
        sheet = d
        return d
    }

    private fun column(): LinearLayout = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(dp(20), dp(16), dp(20), dp(20))
    }

    /** نافذة المكان: صوت / ملاحظة / تعديل / حذف / إرسال طلب هنا. */
    fun showPlace(f: Favorite) {
        // The content is built first. The sheet is created before the action buttons so that their
        // handlers can capture and dismiss it.
        if (destroyed) return
        val v = column()
        v.addView(MapUi.text(activity, "${MyMap.emoji(f.kind)}  ${title(f)}", 19f, true))
        if (!f.address.isNullOrBlank()) {
            v.addView(MapUi.text(activity, f.address, 13f, color = R.color.ink_soft),
                MapUi.full(activity, top = 4))
        }
        // Null and blank notes are both skipped.
        if (!f.note.orEmpty().isBlank()) {
            v.addView(MapUi.text(activity, f.note.orEmpty(), 15f).apply {
                setBackgroundResource(R.drawable.bg_field); setPadding(dp(12), dp(10), dp(12), dp(10))
            }, MapUi.full(activity, top = 10))
        }
        f.voiceNote?.let {
            v.addView(VoiceNoteView(activity).apply {
                // The key "fav:<id>" ties playback to this place, so closing the sheet stops it
                // through stopIf.
                bindNote("fav:${f.id}", it, activity.getString(R.string.m412_voice_label))
            }, MapUi.full(activity, top = 10))
        }
        // A negative id marks a local addition not yet synced, shown with a pending notice.
        if (f.id < 0) v.addView(
            MapUi.text(activity, activity.getString(R.string.m412_pending), 12f,
                color = R.color.amber_deep), MapUi.full(activity, top = 8))

        val dialog = newSheet(v)
        val actions = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        // The request button appears only when a callback was supplied. The sheet is dismissed
        // before the callback runs.
        onRequestHere?.let { go ->
            actions.addView(MapUi.button(activity, activity.getString(R.string.m412_request_here), primary = true) {
                dialog.dismiss()
                go(f)
            }, MapUi.full(activity, bottom = 8))
        }
        val row = MapUi.row(activity)
        // Edit and delete share one row, with weight 1 each. Only the first button has an end
        // margin, which sets the gap.
        row.addView(
            MapUi.button(activity, activity.getString(R.string.m412_edit)) {
                dialog.dismiss()
                // Reopens the editor at the place's stored position.
                showEdit(f, GeoPoint(f.lat, f.lng))
            },
            LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                marginEnd = dp(8)
            },
        )
        row.addView(
            MapUi.button(activity, activity.getString(R.string.m412_delete), danger = true) {
                // Asks for confirmation. Only the positive button closes the sheet, deletes
                // through MyMap and shows the deleted toast.
                AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.m412_delete_place_q, title(f)))
                    .setNegativeButton(R.string.back, null)
                    .setPositiveButton(R.string.m412_delete) { _, _ ->
                        dialog.dismiss()
                        MyMap.delete(activity, f)
                        Ui.toast(activity, activity.getString(R.string.m412_deleted))
                    }.show()
            },
            LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f),
        )
        actions.addView(row, MapUi.full(activity))
        v.addView(actions, MapUi.full(activity, top = 16))
        dialog.show()
    }

    /** نافذة إضافة/تعديل: الاسم والملاحظة والنوع واللون والصوت. */
    fun showEdit(f: Favorite?, p: GeoPoint) {
        // f == null adds a place at p; otherwise f is edited. The local vars below hold the form
        // state, are updated by the click handlers and are read only when Save is pressed.
        if (destroyed || activity.isFinishing) return
        val isNew = f == null
        var kind = f?.kind ?: "pin"
        var color = f?.color?.takeIf(HEX::matches) ?: MyMap.COLORS[0]
        // Starts from the stored address and may be replaced by the background reverse lookup
        // further down.
        var address = f?.address ?: ""
        var pendingVoice: File? = null
        var pendingSecs = 0

        val v = column()
        v.addView(MapUi.text(activity,
            activity.getString(if (isNew) R.string.m412_add_title else R.string.m412_edit_title),
            19f, true))

        val label = EditText(activity).apply {
            hint = activity.getString(R.string.m412_label_hint)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            // Caps the label at 80 characters while typing.
            filters = arrayOf(InputFilter.LengthFilter(80))
            setText(f?.label.orEmpty())
            setBackgroundResource(R.drawable.bg_field)
            setPadding(dp(14), dp(12), dp(14), dp(12))
            textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        }
        v.addView(label, MapUi.full(activity, top = 12))

        val note = EditText(activity).apply {
            hint = activity.getString(R.string.m412_note_hint)
            inputType = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            // Caps the note at 500 characters. The save handler also truncates to 500 after
            // trimming.
            filters = arrayOf(InputFilter.LengthFilter(500))
            minLines = 2; maxLines = 5
            gravity = Gravity.TOP or Gravity.START
            setText(f?.note.orEmpty())
            setBackgroundResource(R.drawable.bg_field)
            setPadding(dp(14), dp(12), dp(14), dp(12))
            textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        }
        v.addView(note, MapUi.full(activity, top = 8))

        // نوع المكان
        v.addView(MapUi.text(activity, activity.getString(R.string.m412_kind), 13f, true,
            R.color.ink_soft), MapUi.full(activity, top = 12))
        val kindRow = MapUi.row(activity)
        // One chip per entry in Favorite.KINDS. renderKinds marks only the chip equal to the
        // current kind as selected, so exactly one is highlighted.
        val kindChips = Favorite.KINDS.map { k ->
            k to TextView(activity).apply {
                text = kindName(k)
                textSize = 14f
                setTextColor(ContextCompat.getColor(activity, R.color.ink))
                setBackgroundResource(R.drawable.bg_chip)
                gravity = Gravity.CENTER
                setPadding(dp(12), dp(8), dp(12), dp(8))
                minHeight = dp(40)
                isClickable = true; isFocusable = true
            }
        }
        fun renderKinds() { kindChips.forEach { (k, view) -> view.isSelected = k == kind } }
        kindChips.forEach { (k, view) ->
            kindRow.addView(view, MapUi.wrap(activity, end = 6))
            view.setOnClickListener { kind = k; renderKinds() }
        }
        renderKinds()
        // الصفّ يُمرَّر أفقياً بدل الاقتطاع.
        v.addView(HorizontalScrollView(activity).apply {
            isHorizontalScrollBarEnabled = false
            addView(kindRow)
        }, MapUi.full(activity, top = 6))

        // لون الدبوس
        v.addView(MapUi.text(activity, activity.getString(R.string.m412_color), 13f, true,
            R.color.ink_soft), MapUi.full(activity, top = 12))
        val colorRow = MapUi.row(activity)
        // One round swatch per palette colour, with the hex string as its accessibility
        // description.
        val swatches = MyMap.COLORS.map { c ->
            c to View(activity).apply {
                isClickable = true; isFocusable = true
                contentDescription = c
            }
        }
        fun renderColors() {
            swatches.forEach { (c, view) ->
                val shape = GradientDrawable().apply {
                    this.shape = GradientDrawable.OVAL
                    setColor(Color.parseColor(c))
                    // Compared ignoring case, so a stored colour in capitals still shows as
                    // selected.
                    if (c.equals(color, true)) setStroke(dp(4), ContextCompat.getColor(activity, R.color.gold_light))
                    else setStroke(dp(2), Color.WHITE)
                }
                view.background = shape
                // The selected swatch is drawn 15% larger with a thicker gold ring; the others
                // keep a white ring.
                view.scaleX = if (c.equals(color, true)) 1.15f else 1f
                view.scaleY = view.scaleX
            }
        }
        swatches.forEach { (c, view) ->
            colorRow.addView(view, LinearLayout.LayoutParams(dp(36), dp(36)).apply {
                marginEnd = dp(10)
            })
            view.setOnClickListener { color = c; renderColors() }
        }
        renderColors()
        // الصفّ يُمرَّر أفقياً بدل الاقتطاع.
        v.addView(HorizontalScrollView(activity).apply {
            isHorizontalScrollBarEnabled = false
            addView(colorRow)
        }, MapUi.full(activity, top = 6))

        // الصوت: تسجيل/تغيير/حذف
        lateinit var voiceButton: TextView
        // A fresh recording wins and shows its length. Otherwise an existing note gives the change
        // text, and neither gives the add text.
        fun voiceLabelText(): String = when {
            pendingVoice != null -> activity.getString(R.string.m412_voice_ready,
                VoiceNoteView.format(pendingSecs))
            f?.voiceNote != null -> activity.getString(R.string.m412_voice_change)
            else -> activity.getString(R.string.m412_voice_add)
        }
        fun renderVoice() {
            voiceButton.text = voiceLabelText()
            voiceButton.contentDescription = voiceButton.text
        }
        voiceButton = MapUi.button(activity, "") {
            // The dialog is given the pending recording to resume. It shows the saved note only
            // while nothing new is pending. Deleting the saved note is offered only for synced
            // places (id > 0) that have one, and it calls MyMap at once instead of waiting for
            // Save.
            VoiceDialogs.record(
                activity, mic,
                title = activity.getString(R.string.m412_voice_title),
                hint = activity.getString(R.string.v411_fav_hint),
                existing = pendingVoice, existingSec = pendingSecs,
                positive = R.string.save,
                current = if (pendingVoice == null) f?.voiceNote else null,
                currentKey = f?.let { "fav:${it.id}" },
                onDeleteCurrent = if (f?.voiceNote != null && f.id > 0) ({
                    MyMap.deleteVoice(activity, f) { ok ->
                        if (destroyed) return@deleteVoice
                        Ui.toast(activity, activity.getString(
                            if (ok) R.string.v411_fav_deleted else R.string.m412_voice_delete_failed))
                    }
                }) else null,
            ) { file, secs ->
                pendingVoice = file
                // A null file clears the pending recording, so its duration resets to 0.
                pendingSecs = if (file == null) 0 else secs
                renderVoice()
            }
        }
        renderVoice()
        v.addView(voiceButton, MapUi.full(activity, top = 14))

        // The sheet is created before the Save button is appended. The button is added to the same
        // view, so it still appears, and its handler can capture the dialog.
        val dialog = newSheet(v)
        v.addView(MapUi.button(activity, activity.getString(R.string.save), primary = true) {
            // A blank label becomes the home string for home. Otherwise it is the kind name after
            // its first space; a name with no space is kept whole, since substringAfter returns
            // the input when the delimiter is missing.
            val name = label.text.toString().trim().ifBlank {
                if (kind == "home") activity.getString(R.string.rd_home)
                else kindName(kind).substringAfter(' ').trim()
            }
            val body = note.text.toString().trim().take(500)
            // Read only to choose between the online and offline toast text.
            val online = Net.isOnline(activity)
            if (f == null) {
                // Uses the pressed point and whatever address the lookup has filled in by now,
                // which is blank if it has not finished.
                MyMap.create(activity, p.latitude, p.longitude, name, body, kind, color,
                    address = address, voice = pendingVoice, voiceSecs = pendingSecs)
                // إضافة علامة تُظهر الطبقة إن كانت مخفية، وإلا لما ظهر الدبوس الجديد.
                if (!MyMap.isVisible(activity)) MyMap.setVisible(activity, true)
            } else {
                // Any new recording is attached to the item returned by update, after the text
                // fields are saved.
                val updated = MyMap.update(activity, f, name, body, kind, color)
                pendingVoice?.let { MyMap.setVoice(activity, updated, it, pendingSecs) }
            }
            Ui.toast(activity,
                activity.getString(if (online) R.string.m412_saved else R.string.m412_saved_offline))
            // The sheet closes after saving, whether or not the device is online.
            dialog.dismiss()
        }, MapUi.full(activity, top = 16))
        dialog.show()

        // العنوان يُجلب من الخادم في الخلفية؛ إن فشل يبقى كما هو.
        if (isNew && Net.isOnline(activity)) {
            activity.lifecycleScope.launch {
                try {
                    val r = ApiClient.api.reverse(p.latitude, p.longitude).body()
                    if (r != null && r.success && !r.address.isNullOrBlank()) address = r.address
                } catch (_: Exception) {
                }
            }
        }
    }

    private companion object {
        /**
         * Accepts exactly "#" followed by six hex digits, in either case. Short forms like "#fff"
         * and eight-digit forms with alpha are rejected.
         */
        val HEX = Regex("^#[0-9a-fA-F]{6}$")
    }
}
