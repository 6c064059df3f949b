package sy.taxi.app.data

import com.google.gson.JsonParser
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import sy.taxi.app.util.Lang
import sy.taxi.app.util.Report

object ApiClient {
    /**
     * Volatile fields with a lock make a double-checked lazy build, so only one instance is
     * published even when threads race.
     */
    @Volatile private var instance: Api? = null
    @Volatile private var retrofit: Retrofit? = null
    /** الخدمات المنشأة من Retrofit؛ تُنظَّف مع reset. */
    private val services = ConcurrentHashMap<Class<*>, Any>()

    /** يُفرغ الواجهة والخدمات لتُعاد إنشاؤها عند الطلب التالي. */
    @Synchronized fun reset() {
        instance = null
        retrofit = null
        // Services are dropped along with retrofit because they are bound to it. After a reset,
        // every service is rebuilt on the new client, for example one with a changed
        // Session.baseUrl.
        services.clear()
    }

    /** واجهة رحلات الأجرة (مخبأة). */
    val api: Api get() {
        instance?.let { return it }
        return synchronized(this) {
            instance ?: retrofit().create(Api::class.java).also { instance = it }
        }
    }

    /** أي خدمة أخرى على الخادم نفسه — تشترك بالهيدرات والإذن. */
    inline fun <reified T> service(): T = service(T::class.java)

    fun <T> service(type: Class<T>): T {
        services[type]?.let { @Suppress("UNCHECKED_CAST") return it as T }
        // تحت القفل نفسه مع reset، فلا تُحفظ خدمة على عميل أُسقط للتو
        @Suppress("UNCHECKED_CAST") return synchronized(this) { services.getOrPut(type) { retrofit().create(type) as Any } } as T
    }

    private fun retrofit(): Retrofit {
        retrofit?.let { return it }
        return synchronized(this) {
            retrofit ?: build().also { retrofit = it }
        }
    }

    /** يستخرج رسالة الخطأ من ردّ الخادم (ويعيد بديلاً عند التعذّر). */
    fun errorMessage(response: Response<*>, fallback: String): String = try {
        val body = response.errorBody()?.string()
        if (body.isNullOrBlank()) fallback
        else JsonParser.parseString(body).asJsonObject.let {
            // مفتاح error له الأولوية، ثم message
            it.get("error")?.takeUnless { e -> e.isJsonNull }?.asString
                ?.takeIf { e -> e.isNotBlank() }
                ?: it.get("message")?.takeUnless { m -> m.isJsonNull }?.asString
                    ?.takeIf { s -> s.isNotBlank() }
                ?: fallback
        }
    } catch (_: Exception) { fallback }

    /** يحلّ رسالة خطأ الخادم ويُبلّغ عنها ويعيد الرسالة المعروضة. */
    fun reportedError(response: Response<*>, fallback: String): String {
        val msg = errorMessage(response, fallback)
        val route = try {
            // The route is the path after "/v1/", so "/api/v1/rides/5" gives "rides/5". A path
            // without "/v1/" gives "".
            response.raw().request.url.encodedPath.substringAfter("/v1/", "")
        } catch (_: Exception) { "" }
        Report.httpError(route, response.code(), msg)
        return msg
    }

    // رموز 401 التي تعني أن الرمز نفسه منتهٍ أو مُلغى
    private val AUTH_FAILURE_CODES = setOf("unauthorized", "token_expired", "invalid_token")

    /**
     * هل هذا 401 يعني أن جلسة الحساب انتهت/أُلغيت؟
     * نعم إن كان الرمز ضمن AUTH_FAILURE_CODES، أو كان المسار /me ما لم يكن الرمز invalid_credentials.
     */
    internal fun isAuthFailure(response: okhttp3.Response): Boolean {
        // peekBody reads a copy of up to 16384 bytes, so the body is still readable by Retrofit
        // afterwards. An unreadable body or one that is not JSON gives code "".
        val rawBody = try { response.peekBody(16384).string() } catch (_: Exception) { "" }
        val code = try {
            JsonParser.parseString(rawBody).asJsonObject
                .get("code")?.takeIf { !it.isJsonNull }?.asString ?: ""
        } catch (_: Exception) { "" }
        if (code in AUTH_FAILURE_CODES) return true
        // The trailing slash is trimmed so that "/v1/me/" also matches as "/me".
        val path = response.request.url.encodedPath.trimEnd('/')
        // On /me, any 401 other than invalid_credentials counts as a dead session, even when the
        // code is empty.
        return path.endsWith("/me") && code != "invalid_credentials"
    }

    private fun build(): Retrofit {
        // BASIC: سطر الطلب والردّ فقط بلا ترويسات أو أجسام
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }
        val client = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                // اللغة في الترويسة والكوكي معاً
                val lang = Lang.current()
                val req = chain.request().newBuilder()
                    .addHeader("Accept", "application/json")
                    .addHeader("Accept-Language", lang)
                    .addHeader("Cookie", "taxi_lang=$lang")
                // A blank token is never sent, so requests made before login carry no auth header.
                if (Session.token.isNotBlank()) req.addHeader("X-Auth-Token", Session.token)
                val response = chain.proceed(req.build())
                val token = Session.token
                // لا نمسح الرمز إلا إن بقي نفسه (لم يتغيّر أثناء الطلب)
                if (response.code == 401 && token.isNotBlank() && isAuthFailure(response)
                    && Session.token == token) {
                    // Clearing the token here means later requests go out without it.
                    Session.token = ""
                }
                response
            }
            .addInterceptor(logging)
            .build()
        return Retrofit.Builder()
            .baseUrl(Session.baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
