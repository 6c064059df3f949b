package sy.taxi.app.ui.map

import android.content.Context
import android.content.SharedPreferences
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import sy.taxi.app.util.Net

/**
 * خريطة خفيفة للعمل دون إنترنت.
 *
 * مصدران بالأولوية (الأحدث يفوز):
 *  1. ملف مُنزَّل في دليل الخرائط المحلي (من إعلان الخرائط → lite).
 *  2. ملف مُضمَّن في APK (assets/map/syria-lite.pmtiles).
 *
 * عند توفّر الشبكة يُنزَّل في الخلفية إصدار أحدث إن أُعلن عنه. يُكتب الملف أولاً،
 * ثم تُبدَّل التفضيلات بنقطة commit واحدة، ثم تُمسح الملفات القديمة.
 */
object OfflineLite {
    private const val PREFS = "taxi_maps_lite"
    private const val KEY_NAME = "name"
    private const val KEY_UPDATED = "updated"
    private const val KEY_FAILED = "failedUpdated"
    private const val ASSET = "map/syria-lite.pmtiles"
    private const val ASSET_META = "map/syria-lite.json"

    private val lock = Any()
    /**
     * With SupervisorJob, a failed download does not cancel the scope, so later updates can still
     * launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val updating = AtomicBoolean(false)
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    /**
     * assetChecked is written last inside the lock, so a caller that sees it true also sees the
     * final assetPresent and assetUpdated values.
     */
    @Volatile private var assetChecked = false
    @Volatile private var assetPresent = false
    @Volatile private var assetUpdated = 0L

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun dir(context: Context): File = OfflineMap.dir(context)

    /**
     * This uses double-checked locking. The asset listing and metadata are read at most once per
     * process.
     */
    private fun checkAsset(context: Context) {
        if (assetChecked) return
        synchronized(lock) {
            if (assetChecked) return
            val assets = context.applicationContext.assets
            assetPresent = try {
                // If listing the assets fails, the map is treated as not bundled rather than
                // failing the caller.
                assets.list("map")?.contains("syria-lite.pmtiles") == true
            } catch (_: Exception) {
                false
            }
            assetUpdated = if (assetPresent) {
                try {
                    val text = assets.open(ASSET_META).use { it.readBytes().toString(Charsets.UTF_8) }
                    JSONObject(text).optLong("updated", 0L)
                } catch (_: Exception) {
                    1L // مُضمَّن بلا بيانات وصف صالحة: أي نسخة مُعلنة أحدث تتقدّم عليه
                }
            } else 0L
            assetChecked = true
        }
    }

    /** هل توجد خريطة خفيفة مُضمَّنة مع التطبيق. */
    fun hasAsset(context: Context): Boolean {
        checkAsset(context)
        return assetPresent
    }

    /** الخريطة المُنزَّلة في الذاكرة الداخلية، أو null. */
    fun localFile(context: Context): File? {
        val p = prefs(context)
        val name = p.getString(KEY_NAME, null) ?: return null
        // A file of 1024 bytes or less counts as absent, so a stored name that points to a
        // truncated file falls back to the bundled map.
        return File(dir(context), name).takeIf { it.isFile && it.length() > 1024L }
    }

    fun localUpdated(context: Context): Long =
        if (localFile(context) != null) prefs(context).getLong(KEY_UPDATED, 0L) else 0L

    /** أحدث إصدار متاح محلياً (مُنزَّل أو مُضمَّن). */
    fun currentUpdated(context: Context): Long {
        checkAsset(context)
        return maxOf(localUpdated(context), if (assetPresent) assetUpdated else 0L)
    }

    fun isAvailable(context: Context): Boolean = localFile(context) != null || hasAsset(context)

    /**
     * يضمن وجود ملف محلي متاح (يستخرج المُضمَّن إن لزم).
     * عملية متزامنة تنسخ الملف من الأصول.
     */
    fun ensure(context: Context): File? {
        checkAsset(context)
        val app = context.applicationContext
        synchronized(lock) {
            val local = localFile(app)
            val localUpdated = if (local != null) prefs(app).getLong(KEY_UPDATED, 0L) else 0L
            // لا ملف محلي، أو يوجد مُضمَّن أحدث: يستخرج المُضمَّن.
            val needExtract = local == null || (assetPresent && localUpdated < assetUpdated)
            if (!needExtract) return local
            if (!assetPresent) return local // لا مُضمَّن: يبقى المحلي كما هو
            return try {
                val d = dir(app)
                d.mkdirs()
                // The version is part of the file name, so swap can delete every other syria-lite
                // file by name.
                val name = "syria-lite-$assetUpdated.pmtiles"
                // The copy goes to a temporary name first and is renamed afterwards, so the active
                // name never points to a half-written file.
                val tmp = File(d, "$name.copy")
                app.assets.open(ASSET).use { input ->
                    tmp.outputStream().use { input.copyTo(it, 256 * 1024) }
                }
                val file = File(d, name)
                // If the rename fails, the existing target is removed and the rename is tried once
                // more. If it fails again, the previous local file stays active.
                if (tmp.renameTo(file).not()) {
                    file.delete()
                    if (tmp.renameTo(file).not()) {
                        tmp.delete()
                        return local
                    }
                }
                swap(app, name, assetUpdated)
                file
            } catch (_: Exception) {
                local
            }
        }
    }

    /** يبدّل الإصدار المُفعَّل بنقطة commit واحدة، ويمسح كل ملف آخر لـ syria-lite عدا ملفات .part. */
    private fun swap(app: Context, name: String, updated: Long) {
        // commit() is synchronous. The prefs point at the new name before any old file is deleted.
        prefs(app).edit()
            .putString(KEY_NAME, name)
            .putLong(KEY_UPDATED, updated)
            .commit()
        dir(app).listFiles()?.forEach { f ->
            if (f.isFile && f.name.startsWith("syria-lite") && f.name != name &&
                !f.name.endsWith(".part")) f.delete()
        }
    }

    /**
     * يفحص إعلان الخرائط (MapStyles.config) ويُنزّل الإصدار الأحدث
     * من الشبكة إن كان أحدث من كل ما لدينا. يتخطّى بصمت عند: عدم وجود إعلان،
     * عدم الإنترنت، شبكة مدفوعة مع وجود خريطة محلية أصلاً، أو فشل إصدار بعينه سابقاً.
     */
    fun maybeUpdate(context: Context) {
        val app = context.applicationContext
        val cfg = MapStyles.config(app) ?: return
        val remote = cfg.lite ?: return
        val url = remote.url ?: return
        // The download only runs if the announced version is strictly newer than both the
        // downloaded and the bundled copy. An announced version of 0 or less is ignored.
        if (remote.updated <= 0L || remote.updated <= currentUpdated(app)) return
        // A version recorded as failed is skipped until a different version is announced.
        if (prefs(app).getLong(KEY_FAILED, 0L) == remote.updated) return
        val hasLocal = isAvailable(app)
        if (!Net.isOnline(app)) return
        // إن كانت لدينا خريطة أصلاً فلا ننزّل تلقائياً إلا على شبكة غير مدفوعة.
        if (hasLocal && !Net.isUnmetered(app)) return
        // Only one download runs at a time. The flag is cleared in finally on every exit path,
        // including the early returns.
        if (!updating.compareAndSet(false, true)) return

        scope.launch {
            val d = dir(app)
            d.mkdirs()
            val name = "syria-lite-${remote.updated}.pmtiles"
            val part = File(d, "$name.part")
            try {
                // A leftover partial file from an interrupted run is discarded before writing.
                part.delete()
                val resp = client.newCall(Request.Builder().url(url).build()).execute()
                resp.use { r ->
                    val body = r.body
                    // An error status or empty body leaves the .part file in place and does not
                    // mark the version as failed.
                    if (!r.isSuccessful || body == null) return@launch
                    FileOutputStream(part).use { out ->
                        body.byteStream().use { input -> input.copyTo(out, 64 * 1024) }
                    }
                }
                // A bytes value of 0 or less means the size is unknown, and only the 1024-byte
                // minimum applies. For example, with bytes = 5000000 and a 4999999-byte download,
                // the version is rejected.
                val sizeOk = part.length() > 1024L &&
                    (remote.bytes <= 0L || part.length() == remote.bytes)
                if (!sizeOk) {
                    part.delete()
                    // لا يُعاد تنزيل هذا الإصدار إلا عند صدور إعلان بإصدار آخر.
                    prefs(app).edit().putLong(KEY_FAILED, remote.updated).apply()
                    return@launch
                }
                // The same lock as ensure() is used, so an extraction and a download never swap or
                // delete files at the same time.
                synchronized(lock) {
                    val file = File(d, name)
                    if (!part.renameTo(file)) {
                        part.delete()
                        return@launch
                    }
                    swap(app, name, remote.updated)
                    // يُبلغ مستخدمي الخريطة بتغيّر الملف.
                    MapStyles.notifyChanged()
                }
            } catch (_: Exception) {
                part.delete() // تُعاد المحاولة في فحص لاحق
            } finally {
                updating.set(false)
            }
        }
    }
}
