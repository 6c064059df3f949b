package sy.taxi.app.ui.map

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import sy.taxi.app.R

/**
 * حقائب الخرائط دون إنترنت: حقيبة لكل منطقة (config.maps.packs) وملف البلد كاملاً ("full").
 *
 * التنزيل إلى ملف .part ثم إعادة تسمية؛ الإيقاف المؤقت يُبقي الجزء المنزَّل ويُكمل منه
 * (Range). الإصدار المنزَّل يُحفظ ليُعرف وجود تحديث.
 */
object OfflineMap {
    const val FULL = "full"
    private const val PREFS = "taxi_maps_offline"
    /** هامش يبقى حراً بعد التنزيل. */
    private const val SPARE = 20L * 1024 * 1024

    /** حال تنزيل: [error] نص معرّف (مثل R.string.m411_off_no_space) أو null. */
    class State(
        val running: Boolean = false,
        val paused: Boolean = false,
        val done: Long = 0L,
        val total: Long = 0L,
        val error: Int? = null
    ) {
        /** النسبة 0..100، أو -1 إن لم يُعرف الحجم. */
        val percent: Int get() = if (total > 0) (done * 100 / total).toInt().coerceIn(0, 100) else -1
    }

    private val states = ConcurrentHashMap<String, State>()
    private val jobs = ConcurrentHashMap<String, Job>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    private fun prefs(ctx: Context) =
        ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun dir(ctx: Context): File = File(ctx.applicationContext.filesDir, "maps").apply { mkdirs() }

    /** ملف البلد كاملاً. */
    fun file(ctx: Context): File = File(dir(ctx), "syria-full.pmtiles")

    fun file(ctx: Context, id: String): File =
        if (id == FULL) file(ctx) else File(dir(ctx), "pack-$id.pmtiles")

    private fun part(f: File) = File(f.path + ".part")

    fun isReady(ctx: Context): Boolean = isReady(ctx, FULL)

    fun isReady(ctx: Context, id: String): Boolean = file(ctx, id).let { it.isFile && it.length() > 0L }

    /** حقائب المناطق المنزَّلة: (المعرّف، الملف)، مرتّبة بالمعرّف. */
    fun downloadedPacks(ctx: Context): List<Pair<String, File>> =
        dir(ctx).listFiles().orEmpty()
            .filter { it.isFile && it.length() > 0L && it.name.startsWith("pack-") && it.name.endsWith(".pmtiles") }
            .map { it.name.removePrefix("pack-").removeSuffix(".pmtiles") to it }
            .sortedBy { it.first }

    fun isRunning(): Boolean = jobs.values.any { it.isActive }

    fun running(id: String): Boolean = jobs[id]?.isActive == true

    fun stateOf(id: String): State = states[id] ?: State()

    /** المُعلن في config.maps: الرابط والحجم والإصدار. */
    private fun remote(ctx: Context, id: String): Triple<String, Long, Long>? {
        val cfg = MapStyles.config(ctx) ?: return null
        if (id == FULL) return cfg.fullUrl?.let { Triple(it, cfg.fullBytes, cfg.fullUpdated) }
        val p = cfg.packs.firstOrNull { it.id == id } ?: return null
        return p.url?.takeIf { it.isNotBlank() }?.let { Triple(it, p.bytes, p.updated) }
    }

    /** جاهزة وأعلن السيرفر إصداراً أحدث مما نُزِّل. */
    fun updateAvailable(ctx: Context, id: String): Boolean {
        if (!isReady(ctx, id)) return false
        val r = remote(ctx, id) ?: return false
        return r.third > prefs(ctx).getLong("updated:$id", 0L)
    }

    /** الحجم الكلي لملفات الخرائط المحلية. */
    fun storageUsed(ctx: Context): Long = dir(ctx).listFiles().orEmpty().filter { it.isFile }.sumOf { it.length() }

    /** يبدأ تنزيل [id] (أو يكمله، أو يحدّثه). */
    fun start(ctx: Context, id: String) {
        val app = ctx.applicationContext
        if (running(id)) return
        val (url, bytes, updated) = remote(app, id) ?: run {
            states[id] = State(error = R.string.m411_off_failed); MapStyles.notifyChanged(); return
        }
        val target = file(app, id)
        val part = part(target)
        // جزء من إصدار آخر لا يُكمَل.
        val p = prefs(app)
        if (part.exists() && p.getLong("part:$id", -1L) != updated) part.delete()
        p.edit().putLong("part:$id", updated).apply()
        if (bytes > 0 && dir(app).usableSpace < bytes - part.length() + SPARE) {
            states[id] = State(error = R.string.m411_off_no_space, done = part.length(), total = bytes)
            MapStyles.notifyChanged(); return
        }
        states[id] = State(running = true, done = part.length(), total = bytes)
        val prev = jobs[id]
        val job = scope.launch(start = CoroutineStart.LAZY) {
            try {
                prev?.join()
                states[id] = State(running = true, done = part.length(), total = bytes)
                download(url, bytes, id, part)
                if (!part.renameTo(target)) {
                    target.delete()
                    if (!part.renameTo(target)) throw IOException("rename")
                }
                p.edit().putLong("updated:$id", updated).remove("part:$id").apply()
                states[id] = State(done = target.length(), total = target.length())
                MapStyles.notifyChanged()
            } catch (e: CancellationException) {
                // حُذفت أثناء التنزيل: لا شيء يُستأنف.
                states[id] = if (part.exists()) State(paused = true, done = part.length(), total = bytes) else State()
                throw e
            } catch (e: Exception) {
                val noSpace = e.message.orEmpty().contains("ENOSPC") || e.message.orEmpty().contains("No space")
                states[id] = State(done = part.length(), total = bytes,
                    error = if (noSpace) R.string.m411_off_no_space else R.string.m411_off_failed)
            } finally {
                jobs.remove(id, coroutineContext.job)
            }
        }
        jobs[id] = job
        job.start()
    }

    private suspend fun download(url: String, bytes: Long, id: String, part: File) {
        var have = if (part.isFile) part.length() else 0L
        val req = Request.Builder().url(url)
        if (have > 0) req.header("Range", "bytes=$have-")
        client.newCall(req.build()).execute().use { r ->
            if (!r.isSuccessful) throw IOException("HTTP ${r.code}")
            val body = r.body ?: throw IOException("empty")
            // السيرفر أعاد الملف كاملاً (لا 206): يبدأ من الصفر.
            if (r.code != 206) have = 0L
            val total = if (bytes > 0) bytes else body.contentLength().let { if (it > 0) it + have else 0L }
            FileOutputStream(part, have > 0).use { out ->
                body.byteStream().use { input ->
                    val buf = ByteArray(64 * 1024)
                    while (true) {
                        kotlin.coroutines.coroutineContext.ensureActive()
                        val n = input.read(buf)
                        if (n < 0) break
                        out.write(buf, 0, n)
                        have += n
                        states[id] = State(running = true, done = have, total = total)
                    }
                }
            }
        }
        if (bytes > 0 && part.length() != bytes) {
            part.delete()
            throw IOException("size ${part.length()} != $bytes")
        }
    }

    /** إيقاف مؤقت: يبقى الجزء المنزَّل. */
    fun pause(id: String) {
        jobs[id]?.cancel()
    }

    /** يحذف الحقيبة (وأي جزء منها). */
    fun delete(ctx: Context, id: String) {
        jobs[id]?.cancel()
        val f = file(ctx, id)
        f.delete(); part(f).delete()
        prefs(ctx).edit().remove("updated:$id").remove("part:$id").apply()
        states.remove(id)
        MapStyles.notifyChanged()
    }
}
