/*
 * Shows the driver's document photos (license, ID and up to MAX_CARS car photos) with their review
 * status, and lets the driver upload, replace or delete each one. load fetches the raw driver
 * profile, and parseDocs turns its docs object into the docs field. render rebuilds the whole page
 * from that field on every call. Picking a photo first stores the document type in target;
 * PhotoPick's callback then hands the image to upload with that type. upload and delete both
 * finish in handle, which adopts the docs the server returns or reloads. The busy flag, set
 * through setBusy, keeps a second pick, upload or delete from starting while one request runs.
 */
package sy.taxi.app.ui.safety

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.api.Safety414Api
import sy.taxi.app.data.model.CarDoc
import sy.taxi.app.data.model.DriverDocs
import sy.taxi.app.ui.AccountUi
import sy.taxi.app.ui.RidePhoto
import sy.taxi.app.ui.account.Kit
import sy.taxi.app.ui.account.Page413Activity
import sy.taxi.app.ui.account.PhotoPick
import sy.taxi.app.ui.theme.Ts
import sy.taxi.app.util.Lang
import sy.taxi.app.util.Report
import sy.taxi.app.util.Ui

/**
 * الصفحة 4.14 — تحديث صور الوثائق: رخصة القيادة، الهوية الشخصية، وصور السيارات
 * (حتى 5؛ الأولى إلزامية). تُرفَع كل صورة بطلب multipart حسب نوعها.
 *
 * مصدر الحالة هو رد driver/profile الخام → docs{status, rejectReason, deadline,
 * complete, license/id/cars[]}.
 */
class DriverDocsActivity : Page413Activity() {

    override val titleRes = R.string.s414_docs_title
    override val iconRes = R.drawable.ic_user

    /**
     * The service is looked up through ApiClient.service on every access rather than held in a
     * field.
     */
    private val api: Safety414Api get() = ApiClient.service(Safety414Api::class.java)

    /**
     * Stays null until the first successful parse; load and handle replace it, and render draws
     * everything from it.
     */
    private var docs: DriverDocs? = null
    /**
     * Written only by load; when docs is null, render uses it to choose between a retry card and a
     * blank page.
     */
    private var loadFailed = false
    /**
     * True from setBusy(true) until the matching setBusy(false); pick, upload and confirmDelete
     * return early while it is set.
     */
    private var busy = false
    /**
     * Holds LICENSE, ID or CAR for the photo being picked; empty means no pick has started, and
     * upload ignores an empty type.
     */
    private var target = ""
    /**
     * The callback reads target at the moment the image arrives, so pick must set target before
     * opening the camera or gallery.
     */
    private val photos = PhotoPick(this, "docs414") { upload(target, it) }

    override fun onReady(savedInstanceState: Bundle?) {
        /* يُحفظ نوع الوثيقة المختارة عبر إعادة البناء (تدوير/خلفية) كي تُنسب الصورة
           العائدة من الالتقاط إلى الوثيقة الصحيحة (راجع PhotoPick). */
        target = savedInstanceState?.getString(KEY_TARGET) ?: ""
        subtitle(getString(R.string.s414_docs_sub))
        enableRefresh { load() }
        // At this point docs is null and loadFailed is false, so render only clears the page until
        // the request finishes.
        render()
        load()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_TARGET, target)
    }

    private fun load() {
        loading(true)
        lifecycleScope.launch {
            try {
                val r = api.driverProfileRaw()
                // The flag is reset only after the call returns, so a thrown exception goes
                // straight to the catch with the flag set there.
                loadFailed = false
                if (r.isSuccessful) {
                    // A successful response without a usable docs object keeps the previous docs
                    // and only marks the load as failed.
                    parseDocs(r.body())?.let { docs = it } ?: run { loadFailed = true }
                } else {
                    loadFailed = true
                }
            } catch (e: Exception) {
                loadFailed = true
                Report.networkError("driver/profile", e)
            } finally {
                loading(false)
            }
            // This runs after finally, so the loading indicator is already off. A failed reload
            // still shows the last good docs; the retry card appears only when none were ever
            // loaded.
            render()
        }
    }

    private fun render() {
        // render is called from coroutines when network calls complete, which can be after the
        // activity has started finishing.
        if (isFinishing || isDestroyed) return
        clear()
        val d = docs
        if (d == null) {
            if (loadFailed) {
                add(Kit.empty(this, "📄", getString(R.string.s414_load_failed),
                    getString(R.string.u413_retry)) { load() })
            }
            return
        }
        add(statusCard(d), 8)
        add(Kit.muted(this, getString(R.string.s414_private_note), 13f), 10)

        add(Kit.section(this, getString(R.string.s414_doc_license)))
        add(docCard(LICENSE, d.license?.url, required = true))

        add(Kit.section(this, getString(R.string.s414_doc_id)))
        add(docCard(ID, d.id?.url, required = true))

        add(Kit.section(this, getString(R.string.s414_doc_cars)))
        // Entries with a blank URL are dropped, and the rest are sorted by n. The list position
        // therefore need not equal n: with n values 3 and 1, n=1 is shown as car 1 and n=3 as car
        // 2.
        val cars = d.cars.orEmpty().filter { !it.url.isNullOrBlank() }.sortedBy { it.n }
        add(Kit.card(this, 14).apply {
            addView(Kit.muted(this@DriverDocsActivity,
                getString(R.string.s414_doc_cars_hint), 13f))
            if (cars.isEmpty()) {
                // With no car photos, a single "missing" pill stands in for the list.
                addView(statePill(missing = true, d), LinearLayout.LayoutParams(-2, -2).apply {
                    topMargin = Kit.dp(this@DriverDocsActivity, 8)
                })
            }
            cars.forEachIndexed { i, c ->
                addView(carRow(c, i, d), Kit.lp(top = Kit.dp(this@DriverDocsActivity, 10)))
            }
            // The limit counts only cars that have a photo. At MAX_CARS the add buttons are
            // replaced by a hint.
            if (cars.size < MAX_CARS) {
                addView(pickButtons(CAR, getString(R.string.s414_add_car)))
            } else {
                addView(Kit.muted(this@DriverDocsActivity,
                    getString(R.string.s414_car_max), 13f), Kit.lp(top = Kit.dp(this@DriverDocsActivity, 10)))
            }
        })
    }

    /** (تسميةُ الحالة، [لونُ الخلفية، لونُ النص]) — بألوان السمة لا بلوحة ثابتة. */
    private fun statusLabel(status: String?): Pair<Int, Pair<Int, Int>> = when (status) {
        "approved" -> R.string.s414_st_approved to (R.attr.tsOkBg to R.attr.tsOk)
        "rejected" -> R.string.s414_st_rejected to (R.attr.tsDangerBg to R.attr.tsDanger)
        "pending" -> R.string.s414_st_pending to (R.attr.tsChip to R.attr.tsAccent)
        else -> R.string.s414_st_missing to (R.attr.tsDangerBg to R.attr.tsDanger)
    }

    /** حالة الصورة: «مفقودة» عند غياب الرابط، وإلا حالة المستند نفسه — لشارة واحدة موحّدة. */
    private fun statePill(missing: Boolean, d: DriverDocs): View {
        // A missing photo is always labelled "missing". Otherwise the overall status is used, but
        // a null or "missing" overall status becomes "pending": a photo present while the docs
        // report "missing" shows as pending.
        val st = if (missing) "missing" else d.status.takeIf { it != "missing" } ?: "pending"
        val (labelRes, colors) = statusLabel(st)
        return Kit.pill(this, getString(labelRes), colors.first, colors.second)
    }

    private fun statusCard(d: DriverDocs): View = Kit.card(this).apply {
        // Rejection outranks incompleteness, and complete docs with no status show as pending. Any
        // other unknown string falls to statusLabel's else branch and gets the "missing" label.
        val status = when {
            d.status == "rejected" -> "rejected"
            !d.complete -> "missing"
            else -> d.status ?: "pending"
        }
        val row = LinearLayout(this@DriverDocsActivity).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        row.addView(Kit.title(this@DriverDocsActivity, getString(R.string.s414_docs_title),
            17f), LinearLayout.LayoutParams(0, -2, 1f))
        val (labelRes, colors) = statusLabel(status)
        row.addView(Kit.pill(this@DriverDocsActivity, getString(labelRes), colors.first, colors.second))
        addView(row)

        if (status == "rejected") {
            // The reason line is added only for a non-blank reason, but the hint below it is
            // always shown for a rejection.
            d.rejectReason?.takeIf { it.isNotBlank() }?.let {
                addView(Kit.text(this@DriverDocsActivity, getString(R.string.s414_reject_reason, it),
                    14f, R.attr.tsDanger, bold = true), Kit.lp(top = Kit.dp(this@DriverDocsActivity, 8)))
            }
            addView(Kit.muted(this@DriverDocsActivity, getString(R.string.s414_rejected_hint),
                13f), Kit.lp(top = Kit.dp(this@DriverDocsActivity, 4)))
        }
        // عند نقص الوثائق: المهلة إن وُجدت، وإلا مطالبة فورية.
        if (!d.complete) {
            // deadlineText returns null for an absent, zero or non-primitive deadline. The
            // "required now" line then replaces the bold deadline line.
            val deadline = deadlineText(d.deadline)
            val line = if (deadline != null) getString(R.string.s414_deadline, deadline)
                       else getString(R.string.s414_docs_required_now)
            // خلفية بلون السمة.
            addView(Kit.text(this@DriverDocsActivity, line, 14f, R.attr.tsText,
                bold = deadline != null).apply {
                background = Kit.shape(this@DriverDocsActivity, R.attr.tsPrimaryWash,
                    Ts.dpf(this@DriverDocsActivity, 12f))
                val p = Kit.dp(this@DriverDocsActivity, 10)
                setPadding(p, p, p, p)
            }, Kit.lp(top = Kit.dp(this@DriverDocsActivity, 10)))
        } else if (status != "rejected") {
            addView(Kit.text(this@DriverDocsActivity, getString(R.string.s414_docs_complete),
                14f, R.attr.tsOk, bold = true), Kit.lp(top = Kit.dp(this@DriverDocsActivity, 8)))
        }
    }

    /** صورة مصغّرة؛ وإلا نصّ بديل واضح بدل مساحة فارغة. يفتح المعاينة الكبيرة بضغطة. */
    private fun preview(url: String?, heightDp: Int): View {
        val frame = FrameLayout(this).apply {
            background = Kit.shape(this@DriverDocsActivity, R.attr.tsSurface2,
                Ts.dpf(this@DriverDocsActivity, 14f), R.attr.tsOutline)
            clipToOutline = true
        }
        val empty = Kit.muted(this, getString(R.string.s414_no_photo), 13f).apply {
            gravity = Gravity.CENTER
            textAlignment = View.TEXT_ALIGNMENT_CENTER
        }
        // The placeholder sits under the image in the same frame, so it only has to be hidden or
        // shown, never removed.
        frame.addView(empty, FrameLayout.LayoutParams(-1, -1))
        if (!url.isNullOrBlank()) {
            val iv = ImageView(this).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                contentDescription = getString(R.string.s414_docs_title)
            }
            frame.addView(iv, FrameLayout.LayoutParams(-1, -1))
            // The placeholder is hidden while the image loads, and shown again if bindSingle
            // reports a null bitmap.
            empty.visibility = View.INVISIBLE
            RidePhoto.bindSingle(iv, url, hideWhenEmpty = false) { bmp ->
                if (bmp == null) {
                    empty.visibility = View.VISIBLE
                } else {
                    // The click handler is attached only once a bitmap exists, so a failed image
                    // opens no preview.
                    frame.setOnClickListener { showLarge(bmp) }
                }
            }
        }
        // The layout params are set on the frame itself, so callers can add it without passing
        // params.
        frame.layoutParams = Kit.lp(h = Kit.dp(this, heightDp), top = Kit.dp(this, 10))
        return frame
    }

    private fun showLarge(bmp: Bitmap?) {
        val iv = ImageView(this).apply {
            setImageBitmap(bmp)
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        // The dialog owns no state; closing it just dismisses the view.
        AlertDialog.Builder(this).setView(iv).setPositiveButton(R.string.close, null).show()
    }

    private fun docCard(type: String, url: String?, required: Boolean): View {
        // An empty DriverDocs is used only for the pill's status, in case this runs while docs is
        // null.
        val d = docs ?: DriverDocs()
        val missing = url.isNullOrBlank()
        return Kit.card(this, 14).apply {
            val header = LinearLayout(this@DriverDocsActivity).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
            }
            header.addView(Kit.muted(this@DriverDocsActivity,
                if (required) getString(R.string.s414_required) else "", 13f),
                LinearLayout.LayoutParams(0, -2, 1f))
            header.addView(statePill(missing, d))
            addView(header)
            addView(preview(url, 190))
            // A present photo offers replace and delete. A missing one shows the gallery and
            // camera buttons directly, without a title.
            if (!missing) {
                val actions = LinearLayout(this@DriverDocsActivity).apply {
                    orientation = LinearLayout.HORIZONTAL
                }
                actions.addView(Kit.ghost(this@DriverDocsActivity,
                    getString(R.string.s414_replace)) { choose(type) }
                    .apply { layoutParams = LinearLayout.LayoutParams(0, -2, 1f) })
                actions.addView(Kit.danger(this@DriverDocsActivity,
                    getString(R.string.s414_delete)) { confirmDelete(type, 0) }
                    .apply {
                        layoutParams = LinearLayout.LayoutParams(0, -2, 1f).apply {
                            marginStart = Kit.dp(this@DriverDocsActivity, 8)
                        }
                    })
                addView(actions, Kit.lp(top = Kit.dp(this@DriverDocsActivity, 2)))
            } else {
                addView(pickButtons(type, null))
            }
        }
    }

    private fun carRow(c: CarDoc, index: Int, d: DriverDocs): View = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            // Only the first row, index 0, is labelled required, matching the first car photo
            // being mandatory.
            val label = getString(R.string.s414_car_n, index + 1) +
                if (index == 0) " · " + getString(R.string.s414_required) else ""
            addView(Kit.text(context, label, 15f, bold = true),
                LinearLayout.LayoutParams(0, -2, 1f))
            // Rows are built only for cars with a non-blank URL, so the pill is never in the
            // missing state here.
            addView(statePill(missing = false, d))
        })
        addView(preview(c.url, 150))
        addView(Kit.danger(context, getString(R.string.s414_delete)) {
            // Deletion targets the server's number c.n, not the position shown in the label.
            confirmDelete(CAR, c.n)
        })
    }

    private fun pickButtons(type: String, title: String?): View = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        val ctx = context
        if (title != null) addView(Kit.text(ctx, title, 15f, bold = true),
            Kit.lp(top = Kit.dp(ctx, 12)))
        addView(LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(Kit.ghost(ctx, getString(R.string.s414_gallery)) { pick(type, false) }
                .apply { layoutParams = LinearLayout.LayoutParams(0, -2, 1f) })
            addView(Kit.ghost(ctx, getString(R.string.s414_camera)) { pick(type, true) }
                .apply {
                    layoutParams = LinearLayout.LayoutParams(0, -2, 1f).apply {
                        marginStart = Kit.dp(ctx, 8)
                    }
                })
        })
        // Kit.lp() is set here so the returned view can be added without its own params.
        layoutParams = Kit.lp()
    }

    private fun choose(type: String) {
        val labels = arrayOf(getString(R.string.s414_gallery), getString(R.string.s414_camera))
        AlertDialog.Builder(this)
            .setTitle(R.string.s414_replace)
            .setItems(labels) { _, which -> pick(type, which == 1) }
            .setNegativeButton(R.string.back, null)
            .show()
    }

    private fun pick(type: String, camera: Boolean) {
        if (busy) return
        // target is also saved in onSaveInstanceState, so a result that arrives after the activity
        // is recreated still goes to this document.
        target = type
        if (camera) photos.camera() else photos.gallery()
    }

    private fun setBusy(on: Boolean) {
        busy = on
        loading(on)
        // The subtitle switches to the uploading text for deletes as well, since both use setBusy.
        subtitle(getString(if (on) R.string.s414_uploading else R.string.s414_docs_sub))
    }

    private fun upload(type: String, uri: Uri) {
        // An empty type means the activity was recreated without a saved target or no pick was
        // started; the image is then dropped.
        if (busy || type.isEmpty()) return
        setBusy(true)
        lifecycleScope.launch {
            // Image preparation runs on the IO dispatcher. A null result means the image could not
            // be read, and busy is cleared before returning.
            val pair = withContext(Dispatchers.IO) {
                PhotoPick.prepare(this@DriverDocsActivity, uri, "upload-doc414.jpg", 1600)
            }
            if (pair == null) {
                setBusy(false)
                Ui.toast(this@DriverDocsActivity, getString(R.string.p49_photo_read_failed))
                return@launch
            }
            // The prepared temporary file is deleted in finally, whether the request succeeds,
            // fails or throws.
            val file = pair.first
            try {
                val part = MultipartBody.Part.createFormData("photo", "photo.jpg",
                    file.asRequestBody("image/jpeg".toMediaType()))
                // Cars go to uploadCar with no slot number, while the license and ID name their
                // type in uploadDoc.
                val r = if (type == CAR) api.uploadCar(part) else api.uploadDoc(type, part)
                // On failure, handle has already shown the error toast. On success, the server's
                // own message wins over the default text.
                if (handle(r, "driver/docs/$type", R.string.s414_upload_failed)) {
                    Ui.buzz(this@DriverDocsActivity)
                    Ui.toast(this@DriverDocsActivity,
                        message(r.body()) ?: getString(R.string.s414_uploaded))
                }
            } catch (e: Exception) {
                Report.networkError("driver/docs/$type", e)
                Ui.toast(this@DriverDocsActivity, getString(R.string.login_conn_error))
            } finally {
                file.delete()
                setBusy(false)
            }
        }
    }

    /** الحذف بلا رجعة، لذا يُؤكَّد. */
    private fun confirmDelete(type: String, n: Int) {
        if (busy) return
        AlertDialog.Builder(this)
            .setMessage(R.string.s414_delete_q)
            .setNegativeButton(R.string.back, null)
            .setPositiveButton(R.string.s414_delete) { _, _ -> delete(type, n) }
            .show()
    }

    private fun delete(type: String, n: Int) {
        setBusy(true)
        lifecycleScope.launch {
            try {
                // A car is deleted by its number n, and the license or ID by its type.
                val r = if (type == CAR) api.deleteCar(n) else api.deleteDoc(type)
                if (handle(r, "driver/docs/$type", R.string.acc_save_failed)) {
                    Ui.toast(this@DriverDocsActivity,
                        message(r.body()) ?: getString(R.string.s414_deleted))
                }
            } catch (e: Exception) {
                Report.networkError("driver/docs/$type", e)
                Ui.toast(this@DriverDocsActivity, getString(R.string.login_conn_error))
            } finally {
                // busy is cleared in finally, so a thrown request does not leave the page locked.
                setBusy(false)
            }
        }
    }

    /**
     * عند النجاح يُحدّث الحالة مباشرة بما أعاده الخادم، وإلا يعيد التحميل. يُطهّر ذاكرة
     * الصور المحمّلة للروابط الحالية حتى تُعرَض الصورة الجديدة لا المخزّنة قديمًا.
     * عند الفشل يعرض رسالة الخطأ ويرجع false.
     */
    private fun handle(r: Response<JsonObject>, endpoint: String, fallback: Int): Boolean {
        val o = r.body()
        // A 2xx response counts as success when the body is absent, has no "success" key, or has a
        // true primitive "success". For example, {"success":false} with status 200 is a failure.
        val ok = r.isSuccessful && (o == null || o["success"] == null || o["success"].let {
            !it.isJsonNull && it.isJsonPrimitive && it.asBoolean
        })
        if (ok) {
            // The old URLs are read from the current docs before they are replaced, because a new
            // photo may come back under the same URL.
            docs?.let {
                RidePhoto.forget(it.license?.url)
                RidePhoto.forget(it.id?.url)
                it.cars?.forEach { c -> RidePhoto.forget(c.url) }
            }
            // A body that carries docs is adopted and drawn at once; any other successful body
            // triggers a full load.
            parseDocs(o)?.let { docs = it; render() } ?: load()
            return true
        }
        val e = AccountUi.error(r, o?.str("error"), o?.str("code"), getString(fallback), endpoint)
        Ui.toast(this,
            if (r.code() == 404 && e.code.isEmpty()) getString(R.string.u413_old_server) else e.message)
        return false
    }

    private fun JsonObject.str(k: String): String? = try {
        // Returns null for a missing, JSON-null, non-primitive or blank value, and for any value
        // that throws while being read.
        this[k]?.takeIf { !it.isJsonNull && it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }
    } catch (_: Exception) { null }

    private fun message(o: JsonObject?) = o?.str("message")

    companion object {
        // Bundle key used in onReady and onSaveInstanceState to restore target.
        private const val KEY_TARGET = "docs414_target"
        const val LICENSE = "license"
        const val ID = "id"
        // These type strings are also sent to the API and used in the endpoint names passed to
        // Report and handle.
        const val CAR = "car"
        const val MAX_CARS = 5

        // مفاتيح الوثائق الإلزامية؛ تسمياتها في gateLabel().
        val GATE_KEYS = setOf("licensePhoto", "idPhoto", "carPhoto")

        // Returns null for a null key or any key outside the three listed here.
        fun gateLabel(ctx: Context, key: String?) = when (key) {
            "licensePhoto" -> ctx.getString(R.string.s414_doc_license)
            "idPhoto" -> ctx.getString(R.string.s414_doc_id)
            "carPhoto" -> ctx.getString(R.string.s414_doc_car)
            else -> null
        }

        fun intent(ctx: Context) = Intent(ctx, DriverDocsActivity::class.java)

        fun parseDocs(root: JsonObject?): DriverDocs? {
            if (root == null) return null
            // The docs object is looked for at the top level first, then under driver. Any
            // non-object at either place yields null.
            val doc = root["docs"]?.takeIf { it.isJsonObject }
                ?: root["driver"]?.takeIf { it.isJsonObject }?.asJsonObject?.get("docs")
                    ?.takeIf { it.isJsonObject }
                ?: return null
            // A Gson mapping failure also yields null, which load treats as a failed load.
            return try {
                gson.fromJson(doc, DriverDocs::class.java)
            } catch (_: Exception) { null }
        }

        // One Gson instance is shared by all parseDocs calls.
        private val gson = Gson()

        /**
         * المهلة كما يردها الخادم: رقمٌ بثوانٍ/ميلي ثانية أو نص تاريخ — نُسقطها تاريخًا
         * مقروءًا حسب لغة المستخدم. يرجع null عند غيابها فتُعرَض الصياغة بلا تاريخ.
         */
        fun deadlineText(el: JsonElement?): String? {
            if (el == null || el.isJsonNull || !el.isJsonPrimitive) return null
            val raw = try { el.asString?.trim() } catch (_: Exception) { null } ?: return null
            // "0" is read as no deadline, the same as an empty value.
            if (raw.isEmpty() || raw == "0") return null
            val num = raw.toDoubleOrNull()
            if (num != null) {
                // Values above 1e12 are taken as milliseconds, and smaller ones as seconds. So
                // 1700000000 becomes 1700000000000 ms, while 1700000000000 is used as is.
                val ms = if (num > 1e12) num.toLong() else (num * 1000).toLong()
                // The date format follows the app language from Lang.current(), not the device
                // locale.
                val f = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale(Lang.current()))
                return f.format(Date(ms))
            }
            // نص تاريخ قائم (ISO وأخواتها): نعرض الجزء اليومي منه.
            return raw.substringBefore('T').substringBefore(' ')
        }
    }
}
