package sy.taxi.app.util

import android.content.Context

import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Session

/**
 * تسجيل إشعارات Firebase من تطبيق الأندرويد نفسه.
 *
 * نطلب من الخادم إعداد Firebase، ثم نُهيّئ Firebase داخل التطبيق إن لم يكن مُهيّأً مسبقاً
 * (نتحقّق أولاً عبر FirebaseApp.getApps: إن وُجد تطبيق مُهيّأ نستخدمه كما هو)،
 * ونجلب الـ FCM token ونُسجّله عند الخادم.
 */
object Push {

    private const val PREFS = "taxi_push"
    private const val K_PROJECT = "project_id"
    private const val K_APP = "app_id"
    private const val K_KEY = "api_key"
    private const val K_SENDER = "sender_id"

    /** إعداد Firebase كما يأتي من الخادم. */
    internal data class Cfg(
        val projectId: String,
        val appId: String,
        val apiKey: String,
        val senderId: String
    ) {
        val complete: Boolean
            get() = projectId.isNotBlank() && appId.isNotBlank() && apiKey.isNotBlank() && senderId.isNotBlank()
    }

    // نطاق خلفي مستقل؛ فشل مهمة لا يُلغي غيرها.
    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO
    )

    // يمنع إعادة التسجيل نفسه بلا داعٍ (آخر token تم تسجيله + هوية الحساب).
    @Volatile
    private var registered = ""

    /** تهيئة Firebase من الإعداد المخزّن محلياً (سريع ومتزامن). */
    fun initFromCache(context: Context) {
        // Errors are swallowed so a bad cached config cannot stop app start-up.
        runCatching {
            val cfg = cached(context)
            if (cfg.complete) ensureFirebase(context, cfg)
        }
    }

    /** يُحدّث الإعداد من الخادم ويُهيّئ Firebase، ويُسجّل الـ token إن وُجد حساب. */
    fun refresh(context: Context) {
        val app = context.applicationContext
        scope.launch {
            runCatching {
                val resp = ApiClient.api.config()
                // A missing body or success=false keeps the previous cache untouched, since save
                // runs only after both checks.
                val body = resp.body() ?: return@launch
                if (!body.success) return@launch
                val cfg = parse(body.fcm)
                // The config is saved even when incomplete, so a server that clears it also clears
                // the cache and initFromCache stops initialising.
                save(app, cfg)
                if (!cfg.complete) return@launch
                // Token fetching needs an initialised FirebaseApp; FirebaseMessaging.getInstance
                // would throw without one.
                if (!ensureFirebase(app, cfg)) return@launch
                if (Session.isLoggedIn()) fetchToken(app)
            }
        }
    }

    /** عند استقبال token جديد نُعيد تسجيله. */
    fun onNewToken(token: String) {
        // عند تجديد الـ token نُعيد التسجيل دائماً (تجاوز ذاكرة "المسجّل").
        registered = ""
        // Clearing first lets a renewed token register even when it matches the last registered
        // key.
        register(token)
    }

    /** يجلب الـ token الحالي ويُسجّله. */
    internal fun fetchToken(context: Context) {
        runCatching {
            // Without an initialised app there is nothing to fetch, so this returns quietly
            // instead of throwing.
            if (FirebaseApp.getApps(context).isEmpty()) return
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) task.result?.takeIf { it.isNotBlank() }?.let { register(it) }
            }
        }
    }

    /** يُسجّل الـ token عند الخادم لإشعارات هذا الحساب (تجاهل لو لا حساب أو مُسجَّل سابقاً). */
    private fun register(token: String) {
        if (!Session.isLoggedIn() || token.isBlank()) return
        // The key combines the FCM token with the session token, so the same device registers
        // again after a different login.
        val key = token + "|" + Session.token
        // Two calls racing before the first request succeeds can both send; registered is set only
        // after a successful reply.
        if (key == registered) return
        scope.launch {
            runCatching {
                ApiClient.api.registerDevice(mapOf("fcm_token" to token, "platform" to "android"))
            }.onSuccess { r ->
                if (r.isSuccessful && r.body()?.success == true) registered = key
            }
        }
    }

    // قفل يمنع تهيئة Firebase مزدوجة عند الاستدعاء المتزامن.
    @Synchronized
    internal fun ensureFirebase(context: Context, cfg: Cfg): Boolean {
        val app = context.applicationContext
        return runCatching {
            // An app that already exists is kept as is even if cfg differs; new options take
            // effect only in a fresh process.
            if (FirebaseApp.getApps(app).isEmpty()) {
                val options = FirebaseOptions.Builder()
                    .setProjectId(cfg.projectId)
                    .setApplicationId(cfg.appId)
                    .setApiKey(cfg.apiKey)
                    .setGcmSenderId(cfg.senderId)
                    .build()
                FirebaseApp.initializeApp(app, options)
            }
            // True also when an app already existed, so callers treat that case as ready.
            true
        }.getOrDefault(false)
    }

    /** يُحوّل الإعداد القادم من الخادم إلى [Cfg] (المفاتيح الناقصة أو غير الصالحة تصبح فارغة). */
    internal fun parse(el: JsonElement?): Cfg {
        // Null or non-object input gives an all-blank Cfg whose complete is false.
        if (el == null || !el.isJsonObject) return Cfg("", "", "", "")
        val o = el.asJsonObject
        return Cfg(
            projectId = str(o, "projectId"),
            appId = str(o, "appId"),
            apiKey = str(o, "apiKey"),
            senderId = str(o, "senderId")
        )
    }

    private fun str(o: JsonObject, k: String): String =
        try {
            // Non-primitive values such as objects or arrays become empty; surrounding spaces are
            // trimmed.
            o.get(k)?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
        } catch (e: Exception) {
            ""
        }

    private fun cached(context: Context): Cfg {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return Cfg(
            p.getString(K_PROJECT, "") ?: "",
            p.getString(K_APP, "") ?: "",
            p.getString(K_KEY, "") ?: "",
            p.getString(K_SENDER, "") ?: ""
        )
    }

    internal fun save(context: Context, cfg: Cfg) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().apply {
            putString(K_PROJECT, cfg.projectId)
            putString(K_APP, cfg.appId)
            putString(K_KEY, cfg.apiKey)
            putString(K_SENDER, cfg.senderId)
            apply()
        }
    }
}
