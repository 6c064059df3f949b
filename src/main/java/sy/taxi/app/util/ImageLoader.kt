/*
 * Shows round avatars in ImageView instances: circle draws initials at once, then uses a cached
 * bitmap or fetches the URL on a three-thread pool and swaps the result in on the main thread.
 * Each view carries two tags. One holds the URL it currently wants and the other holds what it
 * currently displays, so late results for recycled views are dropped and identical redraws are
 * skipped. Fetched and local bitmaps are center-cropped to squares of at most 256 pixels before
 * entering a shared LRU cache. Failed URLs are not retried for a minute, and concurrent requests
 * for one URL share a single fetch.
 */
package sy.taxi.app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.LruCache
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import sy.taxi.app.R
import sy.taxi.app.data.Session

/**
 * Loads avatar images:
 *  - http/https and protocol-relative URLs, or paths resolved against the session base URL
 *  - small in-memory LRU cache, network off the main thread
 *  - any failure falls back to initials
 *  - views are tagged with their URL so recycled rows never show a stale photo
 */
object ImageLoader {

    // Bitmap cache bounded by byte size (~1/32 of heap, 2-16 MB).
    private val memory = object : LruCache<String, Bitmap>(
        (Runtime.getRuntime().maxMemory() / 1024 / 32).toInt().coerceIn(2048, 16384)
    ) {
        // Sizes are in kilobytes to match the capacity above. A 256 MB heap gives 8192 KB, and a
        // 256x256 bitmap at four bytes per pixel costs 256 KB. The minimum of 1 keeps tiny bitmaps
        // from counting as free.
        override fun sizeOf(key: String, value: Bitmap) = maxOf(1, value.byteCount / 1024)
    }
    private val pool = Executors.newFixedThreadPool(3)
    private val main = Handler(Looper.getMainLooper())
    private val failedAt = ConcurrentHashMap<String, Long>()   // backoff so dead URLs don't refetch per row
    /**
     * Not synchronized. It is touched only in circle and in main-thread callbacks, so circle must
     * run on the main thread.
     */
    private val waiting = HashMap<String, MutableList<WeakReference<ImageView>>>()
    private const val RETRY_AFTER_MS = 60_000L
    private val http by lazy {
        OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS).build()
    }
    private const val MAX_BYTES = 10L * 1024 * 1024
    private const val MAX_SIDE = 256

    /** Show [name]'s initials now; replace with [url] circle-cropped if it loads. */
    fun circle(view: ImageView, url: String?, name: String?) {
        val u = absolute(url)
        // Set before any early return, so the most recent call for a view decides what a finishing
        // fetch may show.
        view.setTag(R.id.p49_image_url, u)

        u.takeIf { it.isNotEmpty() }?.let { memory.get(it) }?.let {
            showBitmap(view, it, "img:$u")
            return
        }
        showInitials(view, name)
        if (u.isEmpty()) return

        // A URL that failed less than RETRY_AFTER_MS ago keeps its initials without a new request.
        failedAt[u]?.let { if (SystemClock.elapsedRealtime() - it < RETRY_AFTER_MS) return }
        // Coalesce concurrent requests for the same URL.
        val pending = waiting[u]
        // A fetch for this URL is already running, and this view will be served when it finishes.
        if (pending != null) { pending.add(WeakReference(view)); return }
        waiting[u] = mutableListOf(WeakReference(view))

        pool.execute {
            // Exceptions such as timeouts become null, just like non-success responses or
            // undecodable bodies, and all of them are recorded as failures.
            val bmp = runCatching { fetch(u) }.getOrNull()
            main.post {
                if (bmp != null) { memory.put(u, bmp); failedAt.remove(u) } else failedAt[u] = SystemClock.elapsedRealtime()
                waiting.remove(u)?.forEach { ref ->
                    val iv = ref.get() ?: return@forEach
                    // Views rebound to another URL in the meantime keep their newer content.
                    if (bmp != null && iv.getTag(R.id.p49_image_url) == u) showBitmap(iv, bmp, "img:$u")
                }
            }
        }
    }

    /** Show a local [bitmap], optionally caching it under [url]. */
    fun showLocal(view: ImageView, bitmap: Bitmap, url: String? = null) {
        val square = squareThumb(bitmap)
        val u = absolute(url)
        u.takeIf { it.isNotEmpty() }?.let { memory.put(it, square); failedAt.remove(it) }
        view.setTag(R.id.p49_image_url, u)
        // Without a URL, the identity hash keeps different local bitmaps from sharing one state
        // key and being skipped as already shown.
        showBitmap(view, square, "img:" + u.ifEmpty { "local:" + System.identityHashCode(square) })
    }

    /** Apply [bmp] as the circle-cropped content of [view]; [state] tags visual state, not URL. */
    private fun showBitmap(view: ImageView, bmp: Bitmap, state: String) {
        // The same state is already displayed, so rebuilding the drawable would only cause a
        // redundant redraw.
        if (view.getTag(R.id.p49_image_state) == state) return
        RoundedBitmapDrawableFactory.create(view.resources, bmp).apply {
            isCircular = true
            setAntiAlias(true)
            view.setImageDrawable(this)
        }
        view.setTag(R.id.p49_image_state, state)
    }

    private fun showInitials(view: ImageView, name: String?) {
        val text = initials(name)
        val state = "init:$text"
        if (view.getTag(R.id.p49_image_state) == state) return
        val ctx = view.context
        val circle = InitialsDrawable(text, ContextCompat.getColor(ctx, R.color.night),
            ContextCompat.getColor(ctx, R.color.gold_light))
        // A name with no letters or digits gives empty initials, so the person icon is drawn
        // inside the circle instead.
        view.setImageDrawable(if (text.isEmpty()) placeholderIcon(ctx, circle) else circle)
        view.setTag(R.id.p49_image_state, state)
    }

    /** Empty avatar: dark circle with the person icon in it. */
    private fun placeholderIcon(ctx: Context, circle: Drawable): Drawable {
        val icon = ContextCompat.getDrawable(ctx, R.drawable.ic_user) ?: return circle
        val pad = (10 * ctx.resources.displayMetrics.density).toInt()
        return LayerDrawable(arrayOf(circle, icon)).apply {
            setLayerInset(1, pad, pad, pad, pad)
        }
    }

    /** "Jane Q Doe" -> "JQ", "Jane" -> "J", blank -> "". */
    fun initials(name: String?): String = name.orEmpty().trim()
        .split(Regex("\\s+")).filter { it.isNotEmpty() }.take(2)
        .mapNotNull { it.firstOrNull { c -> c.isLetterOrDigit() } }
        .joinToString("") { it.toString() }.uppercase(Locale.getDefault())

    private fun absolute(url: String?): String {
        val u = url?.trim().orEmpty()
        return when {
            u.isEmpty() -> ""
            u.startsWith("http://") || u.startsWith("https://") -> u
            u.startsWith("//") -> "https:$u"
            u.startsWith("/") -> {
                val base = Session.baseUrl
                val origin = base.substringBefore("://") + "://" + base.substringAfter("://").substringBefore('/')
                origin + u
            }
            else -> ""
        }
    }

    private fun fetch(url: String): Bitmap? {
        val resp = http.newCall(Request.Builder().url(url).get().build()).execute()
        resp.use {
            if (!it.isSuccessful) return null
            val body = it.body ?: return null
            // contentLength is -1 when unknown, so the size is checked again after the body is
            // read.
            if (body.contentLength() > MAX_BYTES) return null
            val bytes = body.bytes()
            if (bytes.isEmpty() || bytes.size > MAX_BYTES) return null
            return decode(bytes)
        }
    }

    private fun decode(bytes: ByteArray): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        // Halves while the shorter side stays at least MAX_SIDE. For a 1000x800 image, 800/2=400
        // gives sample 2, then 800/4=200 stops. The result decodes at 500x400 and is then cropped
        // and scaled to 256.
        while (minOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) sample *= 2
        val opts = BitmapFactory.Options().apply { inSampleSize = sample }
        val src = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts) ?: return null
        return squareThumb(src)
    }

    /** Center-crop bitmap to a square capped at MAX_SIDE (memory cache bound). */
    private fun squareThumb(src: Bitmap): Bitmap {
        val side = minOf(src.width, src.height)
        val x = (src.width - side) / 2
        val y = (src.height - side) / 2
        // A source that is already square is reused without copying.
        var out = if (x != 0 || y != 0) Bitmap.createBitmap(src, x, y, side, side) else src
        if (side > MAX_SIDE) out = Bitmap.createScaledBitmap(out, MAX_SIDE, MAX_SIDE, true)
        return out
    }

    /** Filled circle + centered initials. */
    private class InitialsDrawable(
        private val text: String, bg: Int, fg: Int
    ) : Drawable() {
        private val circle = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = bg }
        private val letters = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = fg; textAlign = Paint.Align.CENTER; isFakeBoldText = true
        }

        override fun draw(canvas: Canvas) {
            val b = bounds
            val r = minOf(b.width(), b.height()) / 2f
            val cx = b.exactCenterX(); val cy = b.exactCenterY()
            canvas.drawCircle(cx, cy, r, circle)
            if (text.isEmpty()) return
            // Two letters get a smaller size so they fit inside the circle. The y offset centers
            // the glyphs vertically around cy.
            letters.textSize = r * if (text.length > 1) 0.75f else 0.9f
            canvas.drawText(text, cx, cy - (letters.descent() + letters.ascent()) / 2f, letters)
        }

        override fun setAlpha(alpha: Int) { circle.alpha = alpha; letters.alpha = alpha }
        override fun setColorFilter(colorFilter: ColorFilter?) {
            circle.colorFilter = colorFilter; letters.colorFilter = colorFilter
        }
        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}
