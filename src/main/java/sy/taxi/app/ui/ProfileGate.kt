package sy.taxi.app.ui

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import retrofit2.Response
import sy.taxi.app.R
import sy.taxi.app.data.model.ProfileGateField
import sy.taxi.app.data.model.ProfileGateInfo
import sy.taxi.app.ui.safety.DriverDocsActivity
import sy.taxi.app.util.Report

/**
 * بوابة الملف الشخصي: عرض فقط، وقرار الرفض يأتي من السيرفر.
 *
 * جسم الخطأ المتوقَّع:
 *   { "code": "profile_incomplete",
 *     "error": "...",
 *     "message": "...",
 *     "missingFields": [ { "key": "...", "label": "..." }, ... ] }
 *
 * هذا المساعد:
 *  1) يحلّل جسم الخطأ المرفوض إلى [ApiError] بأمان (JSON تالف/غريب لا يُسقط التطبيق).
 *  2) يحوّل عنصر السائق إلى [ProfileGateInfo].
 *  3) يُظهر رسالة الإجراء الصريحة مع زرّ ينقل إلى
 *     `DriverProfileActivity`/`DriverDocsActivity`.
 */
object ProfileGate {

    /** كود الاستجابة الموحّد للبوابة. */
    const val CODE = "profile_incomplete"

    /** خطأ مُحلَّل من جسم استجابة فاشلة. */
    class ApiError(
        val status: Int,
        /** `code` الخام من السيرفر ("profile_incomplete" أو غيره). */
        val code: String,
        /** رسالة قابلة للعرض. */
        val message: String?,
        val missingFields: List<ProfileGateField>
    ) {
        /** هل هذا هو المصدر الرسميّ لإجبار إكمال الملف الشخصي؟ */
        val isProfileIncomplete: Boolean get() = code == CODE
    }

    /** يحلّل [raw] (جسم JSON خام) بأمان. لا يرمي أبداً: أي خطأ يُعيد خطأً فارغاً بالحالة. */
    fun parse(status: Int, raw: String?): ApiError {
        // A null or blank body yields an error with an empty code, so isProfileIncomplete is false
        // and callers fall back to their own message.
        if (raw.isNullOrBlank()) return ApiError(status, "", null, emptyList())
        return try {
            // asJsonObject throws when the top-level JSON is an array or primitive; the catch
            // below turns that into the same empty error.
            val obj = JsonParser.parseString(raw).asJsonObject
            ApiError(
                status = status,
                code = obj.str("code").orEmpty(),
                message = obj.str("error")?.takeIf { it.isNotBlank() }
                    ?: obj.str("message")?.takeIf { it.isNotBlank() },
                missingFields = obj.fields("missingFields")
            )
        } catch (_: Exception) {
            ApiError(status, "", null, emptyList())
        }
    }

    /** يلتقط جسم الخطأ من استجابة فاشلة ويحلّله. */
    fun read(response: Response<*>): ApiError {
        // The error body can only be read once and reading may fail on I/O; a failure is treated
        // like an empty body.
        val raw = try { response.errorBody()?.string() } catch (_: Exception) { null }
        return parse(response.code(), raw)
    }

    /**
     * يحوّل عنصر `driver` إلى [ProfileGateInfo]. يُعيد null إن كان العنصر null
     * أو تعذّر التحليل.
     */
    fun fromDriver(driver: JsonObject?): ProfileGateInfo? {
        if (driver == null) return null
        return try {
            // A missing or JSON null profileComplete stays null instead of false, leaving the
            // state unknown rather than incomplete.
            val complete = driver.get("profileComplete")?.let { if (it.isJsonNull) null else it.asBoolean }
            ProfileGateInfo(
                profileComplete = complete,
                missingFields = driver.fields("missingFields")
            )
        } catch (_: Exception) {
            null
        }
    }

    /**
     * يُرجع رسالة عرض مختصرة لاستجابة فاشلة مع تسجيل [Report.httpError].
     */
    fun reported(response: Response<*>, error: ApiError, fallback: String): String {
        val msg = error.message ?: fallback
        var endpoint = ""
        // Failing to get the path is ignored and the endpoint is reported as empty. substringAfter
        // with an empty default also gives an empty endpoint when the path has no "/v1/".
        try {
            endpoint = response.raw().request.url.encodedPath.substringAfter("/v1/", "")
        } catch (_: Exception) { }
        try {
            Report.httpError(endpoint, response.code(), msg)
        } catch (_: Exception) { /* التقرير غير حاكم للتدفق */ }
        return msg
    }

    /**
     * قائمة نقطية بالحقول الناقصة (يُستخدم في الرسائل الصريحة).
     * يفضّل التسمية (label) ويسقط للمفتاح إن غابت.
     */
    fun labels(fields: List<ProfileGateField>): String =
        fields.mapNotNull { it.label?.takeIf { l -> l.isNotBlank() } ?: it.key }
            .filter { it.isNotBlank() }
            .distinct()
            .joinToString("\n") { "• $it" }

    /**
     * يُظهر البطاقة الصريحة مع زرّ ينقل للمكان المناسب: شاشة الوثائق إن كانت كل الحقول
     * الناقصة وثائقية، وإلا شاشة الملف الشخصي.
     */
    fun show(activity: Activity, fields: List<ProfileGateField>, serverMessage: String? = null) {
        // Showing a dialog on a finishing or destroyed activity can throw, so nothing is shown in
        // that case.
        if (activity.isFinishing || activity.isDestroyed) return
        val labels = labels(fields)
        val body = buildString {
            append(activity.getString(R.string.f49_gate_msg))
            // The server message is added only when there are no field labels, so the body never
            // lists both.
            if (labels.isNotBlank()) {
                append("\n\n").append(activity.getString(R.string.f49_gate_missing)).append("\n").append(labels)
            } else if (!serverMessage.isNullOrBlank()) {
                append("\n\n").append(serverMessage)
            }
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.f49_gate_title)
            .setMessage(body)
            .setNegativeButton(R.string.f49_later, null)
            .setPositiveButton(R.string.f49_gate_action) { _, _ ->
                // الوثائق إن كانت كل المفاتيح الناقصة وثائقية، وإلا البروفايل.
                val keys = fields.mapNotNull { it.key }
                // An empty key list goes to the profile screen, because all() on an empty list
                // would otherwise send it to documents.
                if (keys.isNotEmpty() && keys.all { it in DriverDocsActivity.GATE_KEYS }) {
                    activity.startActivity(DriverDocsActivity.intent(activity))
                } else {
                    activity.startActivity(DriverProfileActivity.intent(activity))
                }
            }
            .show()
    }

    // ── تحليل JSON آمن ──────────────────────────────────────────────
    private fun JsonObject.str(name: String): String? = try {
        val v = get(name)
        // Only primitives are read; objects and arrays give null instead of throwing from
        // asString.
        if (v == null || v.isJsonNull || !v.isJsonPrimitive) null else v.asString
    } catch (_: Exception) { null }

    private fun JsonObject.fields(name: String): List<ProfileGateField> = try {
        val el = get(name)
        val arr = if (el == null || !el.isJsonArray) null else el.asJsonArray
        arr?.mapNotNull { e ->
            when {
                e.isJsonObject -> {
                    val o = e.asJsonObject
                    ProfileGateField(key = o.str("key"), label = o.str("label"))
                }
                // A bare string entry serves as both key and label.
                e.isJsonPrimitive -> ProfileGateField(key = e.asString, label = e.asString)
                else -> null
            }
        }.orEmpty()
    } catch (_: Exception) { emptyList() }
}
