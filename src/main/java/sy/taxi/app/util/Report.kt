package sy.taxi.app.util

import android.os.Build

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import sy.taxi.app.data.ApiClient

/**
 * يُبلّغ الخادم بأخطاء التطبيق والأعطال.
 *
 * إرسال صافٍ من نطاق خاص (لا يُلغى مع دورة حياة شاشة) بـ fire-and-forget: يفشل صامتاً
 * دون إسقاط التطبيق ودون إظهار أخطاء إضافية للمستخدم.
 */
object Report {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // كبح: لا يُرسل أكثر من تقرير كل [MIN_GAP_MS].
    private const val MIN_GAP_MS = 1500L
    /**
     * Not synchronized: concurrent callers may both pass the gap check and send one report each.
     */
    private var lastSent = 0L

    /** معرّف جهاز تقريبي (الصانع + الطراز). */
    private fun device(): String =
        ("${Build.MANUFACTURER} ${Build.MODEL}").trim()

    private fun osVersion(): String = "Android ${Build.VERSION.RELEASE}"

    /**
     * The version is a fixed literal, so it must be updated by hand with each release.
     */
    private fun appVersion(): String? = runCatching { "2.8.0" }.getOrNull()

    /** خطأ HTTP من الخادم. */
    fun httpError(endpoint: String, status: Int, serverMessage: String) {
        send(event = "http_error", message = serverMessage, endpoint = endpoint, status = status)
    }

    /** عطل في الشبكة (تعذّر الاتصال). */
    fun networkError(endpoint: String, error: Throwable) {
        send(
            event = "network_error",
            message = error.message ?: error.javaClass.simpleName,
            endpoint = endpoint,
            context = error.javaClass.name
        )
    }

    /** عطل: اسم الاستثناء ورسالته مع أول 6 أسطر من المكدس. */
    fun crash(error: Throwable) {
        // Limited to 300 characters, for example a class name plus a long message is cut there
        // before send cuts at 600.
        val msg = "${error.javaClass.simpleName}: ${error.message ?: ""}".take(300)
        val stack = error.stackTrace.take(6).joinToString("\n") { it.toString() }
        send(event = "crash", message = msg, context = stack)
    }

    /** تقرير حدث عام بمستوى وسياق اختياريين. */
    fun event(event: String, message: String, level: String = "warn", context: String = "") {
        send(event = event, message = message, level = level, context = context)
    }

    /**
     * الإرسال الفعلي. يُتجاهل تماماً لطلبات التقارير نفسها (endpoint يحوي "log") كي لا يُسبّب
     * خطأ فشل التقرير تقريراً جديداً → لا حلقة لا نهائية.
     */
    private fun send(
        event: String,
        message: String,
        level: String = "error",
        endpoint: String = "",
        status: Int = 0,
        context: String = ""
    ) {
        // Any endpoint containing "log" is skipped, including unrelated paths like "login", so
        // errors from those are never reported.
        if (endpoint.contains("log")) return // لا نُبلّغ عن تقارير التقارير (anti-recursion)
        val now = System.currentTimeMillis()
        // Reports inside the gap are dropped, not queued: with a 1500 ms gap, a second error 1000
        // ms after the first is lost.
        if (now - lastSent < MIN_GAP_MS) return // كبح فيض التقارير
        // The time is recorded before sending, so a failed send still blocks reports for the gap.
        lastSent = now
        scope.launch {
            runCatching {
                // Failures are swallowed so a report that cannot be sent raises no new error.
                ApiClient.api.reportLog(
                    mapOf(
                        "source" to "android",
                        "level" to level,
                        "event" to event,
                        "message" to message.take(600),
                        "context" to context.take(2000),
                        "endpoint" to endpoint,
                        "statusCode" to status,
                        "appVersion" to appVersion(),
                        "device" to device(),
                        "osVersion" to osVersion()
                    )
                )
            }
        }
    }
}
