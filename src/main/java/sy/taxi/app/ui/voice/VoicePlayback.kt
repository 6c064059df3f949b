package sy.taxi.app.ui.voice

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import sy.taxi.app.R
import sy.taxi.app.data.Session
import sy.taxi.app.util.Ui

/**
 * مشغّل واحد للملاحظات الصوتية في كل التطبيق: تشغيل ملاحظة يوقف السابقة.
 * كل ملاحظة لها مفتاح (مثل "ride:12" أو "fav:7")؛ الحالة: 0 خامل، 1 تحميل، 2 تشغيل.
 * المستمعون يُستدعون على الخيط الرئيسي عند كل تغيّر، وكل ربع ثانية أثناء التشغيل.
 */
object VoicePlayback {
    private val main = Handler(Looper.getMainLooper())
    private val listeners = LinkedHashSet<() -> Unit>()
    private var player: MediaPlayer? = null
    private var key: String? = null
    private var state = 0

    private val tick = object : Runnable {
        override fun run() {
            if (state != 2) return
            changed()
            main.postDelayed(this, 250)
        }
    }

    fun addListener(l: () -> Unit) { listeners.add(l) }
    fun removeListener(l: () -> Unit) { listeners.remove(l) }
    private fun changed() = listeners.toList().forEach { it() }

    fun stateOf(k: String): Int = if (k == key) state else 0

    fun positionMs(k: String): Int =
        if (k == key && state == 2) try { player?.currentPosition ?: 0 } catch (_: Exception) { 0 } else 0

    fun durationMs(k: String): Int =
        if (k == key && state == 2) try { player?.duration?.coerceAtLeast(0) ?: 0 } catch (_: Exception) { 0 } else 0

    /** Playing [k] stops it; anything else stops the current note and plays [url]. */
    fun toggle(ctx: Context, k: String, url: String) {
        if (k == key && state != 0) { stop(); return }
        stop()
        key = k; state = 1; changed()
        val app = ctx.applicationContext
        val mp = MediaPlayer()
        player = mp
        try {
            mp.setAudioAttributes(AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_MEDIA).build())
            val abs = absolute(url)
            if (abs.startsWith("http")) {
                val headers = HashMap<String, String>()
                if (Session.isLoggedIn()) headers["X-Auth-Token"] = Session.token
                mp.setDataSource(app, Uri.parse(abs), headers)
            } else {
                mp.setDataSource(abs.removePrefix("file://"))
            }
            mp.setOnPreparedListener {
                if (player !== it) return@setOnPreparedListener
                it.start(); state = 2; changed(); main.postDelayed(tick, 250)
            }
            mp.setOnCompletionListener { if (player === it) stop() }
            mp.setOnErrorListener { p, _, _ ->
                if (player === p) { stop(); Ui.toast(app, app.getString(R.string.v411_play_failed)) }
                true
            }
            mp.prepareAsync()
        } catch (_: Exception) {
            stop()
            Ui.toast(app, app.getString(R.string.v411_play_failed))
        }
    }

    fun stop() {
        main.removeCallbacks(tick)
        val p = player
        player = null
        if (p != null) try { p.reset(); p.release() } catch (_: Exception) { }
        val had = key != null
        key = null; state = 0
        if (had) changed()
    }

    /** Stops only a note whose key starts with [prefix] (e.g. leaving a ride stops "ride:"). */
    fun stopIf(prefix: String) { if (key?.startsWith(prefix) == true) stop() }

    // Server-relative URLs ("/media/x.m4a") resolve against the server's scheme and host.
    private fun absolute(url: String): String {
        val u = url.trim()
        if (!u.startsWith("/") || u.startsWith("//")) return if (u.startsWith("//")) "https:$u" else u
        if (java.io.File(u).isFile) return u
        val base = Session.baseUrl
        return base.substringBefore("://") + "://" + base.substringAfter("://").substringBefore('/') + u
    }
}
