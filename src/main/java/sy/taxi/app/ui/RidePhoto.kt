package sy.taxi.app.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.LruCache
import android.view.View
import android.widget.ImageView
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import sy.taxi.app.R
import sy.taxi.app.data.Session
import sy.taxi.app.util.ImageLoader

/**
 * صورة ملف المستخدم الحقيقية مع أفاتار بديل.
 *
 *  ① التحميل **غير متزامن** خارج خيط الواجهة.
 *  ② **كاش ذاكرة LRU** مشترك (نحو 6 ميجا) مفتاحه رابط الصورة.
 *  ③ **عدم حجب العرض**: يظهر الأفاتار فورًا، وتُستبدل الصورة عند الجاهزية.
 *  ④ كل صورة **تُفك مصغرة** (حتى 720 بكسل تقريبًا) لتوفير الذاكرة.
 */
object RidePhoto {

    private const val MAX_SIDE = 720
    private const val MAX_BYTES = 10 * 1024 * 1024L

    /** إعادة المحاولة بعد فشل بدل الالتحاق الأبدي برابط تالف. */
    private const val RETRY_AFTER_MS = 60_000L
    /**
     * This map, waiting and memory are updated from bind and bindSingle and from callbacks posted
     * to the main looper.
     */
    private val failedAt = HashMap<String, Long>()

    private val pool = Executors.newFixedThreadPool(2)
    private val main = Handler(Looper.getMainLooper())

    /**
     * The cache is sized in KB, so 6 * 1024 is about 6 MB. Each bitmap counts at least 1 so that
     * no entry is free.
     */
    private val memory = object : LruCache<String, Bitmap>(6 * 1024) {
        override fun sizeOf(key: String, value: Bitmap): Int =
            maxOf(1, value.byteCount / 1024)
    }

    /** عناصر الصورة المنتظرة لرابط يُحمَّل الآن. */
    private val waiting = HashMap<String, MutableList<WeakReference<ImageView>>>()

    private val http: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
    }

    /**
     * يربط الصورة بعنصر: الأفاتار يظهر فورًا (أيقونة/حرفان)، وحين تتوفر الصورة
     * تظهر بدله وإلا يظل الأفاتار. [photo] عنصر الصورة، [avatar] بدله عند الغياب/الفشل.
     */
    fun bind(photo: ImageView, avatar: ImageView, url: String?, name: String?) {
        ImageLoader.circle(avatar, url, name)   // الحرفان/الأيقونة فورًا
        val abs = absolute(url)
        // The tag holds the latest URL bound to this view. A result that arrives after the view
        // was rebound is ignored.
        photo.setTag(R.id.p49_image_url, abs)
        if (abs.isEmpty()) {
            show(photo, avatar, null)
            return
        }
        memory[abs]?.let { show(photo, avatar, it); return }
        // لا صورة الآن إن لم يُحمَّل بنجاح — والأفاتار مرئي بالفعل من مسار الأحرف.
        show(photo, avatar, null)
        // رابط فشل مؤخرًا → لا إعادة تحميل قبل RETRY_AFTER_MS.
        val last = failedAt[abs]
        if (last != null && SystemClock.elapsedRealtime() - last < RETRY_AFTER_MS) return
        // If this URL is already loading, the view only joins the waiters, so each URL is fetched
        // once at a time.
        waiting[abs]?.let {
            it.add(WeakReference(photo))
            return
        }
        waiting[abs] = mutableListOf(WeakReference(photo))
        val avatarRef = WeakReference(avatar)
        pool.execute {
            // Network and decode exceptions become null, which records a failure and starts the
            // retry delay.
            val bmp = runCatching { fetch(abs) }.getOrNull()
            main.post {
                if (bmp != null) {
                    memory.put(abs, bmp)
                    failedAt.remove(abs)
                } else {
                    failedAt[abs] = SystemClock.elapsedRealtime()
                }
                waiting.remove(abs)?.forEach { ref ->
                    val p = ref.get() ?: return@forEach
                    if (bmp != null && p.getTag(R.id.p49_image_url) == abs) {
                        // The avatar is looked up by id beside the photo because the recycled
                        // photo may now pair with a different avatar. The captured avatar is only
                        // a fallback.
                        val a = (p.parent as? View)
                            ?.findViewById<ImageView>(avatar.id) ?: avatarRef.get()
                        if (a != null) show(p, a, bmp)
                    }
                }
            }
        }
    }

    /**
     * تحميل صورة مفردة لعنصر واحد (كاش ذاكرة + تحميل خارج خيط الواجهة)، ثم يُسلَّم
     * [onLoaded] على خيط الواجهة الصورة، أو null عند الغياب أو الفشل.
     */
    fun bindSingle(
        view: ImageView, url: String?,
        hideWhenEmpty: Boolean = true,
        onLoaded: ((Bitmap?) -> Unit)? = null
    ) {
        val abs = absolute(url)
        // الوسم والكاش بمفتاح الرابط بلا بارامترات الاستعلام.
        val key = abs.substringBefore('?')
        view.setTag(R.id.p49_image_url, key)
        if (abs.isEmpty()) {
            resetView(view, hideWhenEmpty, onLoaded)
            return
        }
        memory[key]?.let {
            view.setImageBitmap(it)
            view.visibility = View.VISIBLE
            onLoaded?.invoke(it)
            return
        }
        // فشل قريب → لا يُعاد التحميل قبل RETRY_AFTER_MS.
        val last = failedAt[key]
        if (last != null && SystemClock.elapsedRealtime() - last < RETRY_AFTER_MS) {
            resetView(view, hideWhenEmpty, onLoaded)
            return
        }
        // أثناء التحميل يظل العنصر مخفيًا.
        if (hideWhenEmpty) view.visibility = View.GONE
        val ref = WeakReference(view)
        pool.execute {
            val bmp = runCatching { fetch(abs) }.getOrNull()
            main.post {
                if (bmp != null) {
                    memory.put(key, bmp)
                    failedAt.remove(key)
                } else {
                    failedAt[key] = SystemClock.elapsedRealtime()
                }
                val v = ref.get() ?: return@post
                if (v.getTag(R.id.p49_image_url) != key) return@post
                if (bmp != null) {
                    v.setImageBitmap(bmp)
                    v.visibility = View.VISIBLE
                } else {
                    v.setImageDrawable(null)
                }
                // فشل التحميل يُسلَّم أيضًا (null).
                onLoaded?.invoke(bmp)
            }
        }
    }

    /** تفريغ العنصر عند غياب الرابط أو فشل تحميله مؤخرًا، وإخفاؤه إن طُلب. */
    private fun resetView(view: ImageView, hideWhenEmpty: Boolean, onLoaded: ((Bitmap?) -> Unit)?) {
        view.setImageDrawable(null)
        if (hideWhenEmpty) view.visibility = View.GONE
        onLoaded?.invoke(null)
    }

    /** إبطال الكاش عند تغيير الصورة.
     *  المفتاح بلا بارامترات الاستعلام — [bindSingle] يكتب الكاش بهذا المفتاح نفسه. */
    fun forget(url: String?) {
        val full = absolute(url)
        val abs = full.substringBefore('?')
        // bind caches under the full URL, so that entry is removed as well.
        if (full.isNotEmpty()) { memory.remove(full); failedAt.remove(full) }
        if (abs.isNotEmpty()) { memory.remove(abs); failedAt.remove(abs) }
    }

    private fun show(photo: ImageView, avatar: ImageView, bmp: Bitmap?) {
        if (bmp == null) {
            photo.setImageDrawable(null); photo.visibility = View.GONE
            avatar.visibility = View.VISIBLE
        } else {
            photo.setImageBitmap(bmp); photo.visibility = View.VISIBLE
            avatar.visibility = View.GONE
        }
    }

    private fun absolute(url: String?): String {
        val raw = url?.trim().orEmpty()
        if (raw.isEmpty()) return ""
        return when {
            raw.startsWith("http://") || raw.startsWith("https://") -> raw
            // Protocol-relative URLs are always given https.
            raw.startsWith("//") -> "https:$raw"
            // رابط نسبي → يُلحق بأصل عنوان الخادم (المخطط والمضيف).
            raw.startsWith("/") -> Session.baseUrl.substringBefore("://") + "://" +
                Session.baseUrl.substringAfter("://").substringBefore('/') + raw
            else -> ""
        }
    }

    private fun fetch(abs: String): Bitmap? {
        val req = Request.Builder().url(abs).get().build()
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) return null
            val body = resp.body ?: return null
            // رفض الجسم المعلَن أكبر من MAX_BYTES.
            body.contentLength().let { if (it > MAX_BYTES) return null }
            val raw = body.bytes()
            // الطول المعلَن قد يكون مجهولًا — لذا يُفحص الحجم الفعلي هنا.
            if (raw.isEmpty() || raw.size > MAX_BYTES) return null
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(raw, 0, raw.size, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null  // ليست صورة
            var side = 1
            // inSampleSize is a power of two, kept while the halved side stays at least MAX_SIDE.
            // For example, 3000×2000 gives side 4, which decodes to about 750×500.
            while (maxOf(bounds.outWidth, bounds.outHeight) / (side * 2) >= MAX_SIDE) side *= 2
            val opt = BitmapFactory.Options().apply { inSampleSize = side }
            return BitmapFactory.decodeByteArray(raw, 0, raw.size, opt)
        }
    }
}
