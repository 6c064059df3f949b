package sy.taxi.app.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import sy.taxi.app.data.Session
import sy.taxi.stub.StubServer

/**
 * The README's start command (host side only): starts the stand-in server on 127.0.0.1, points the
 * app at it through its own setting (Session.baseUrl), lets Robolectric launch the manifest's
 * launcher activity (the application is the manifest's, TaxiApp) and writes what the screen shows:
 * its texts (stdout and target/start-screen.txt) and a PNG of the window (target/start-screen.png).
 * Not a test of the suite (its name matches no surefire pattern): run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartApp {

    @Test fun start() {
        val server = StubServer(System.getProperty("start.port")?.toIntOrNull() ?: 0).start()
        try {
            val app = RuntimeEnvironment.getApplication()
            println("application: ${app.javaClass.name}; stand-in server at ${server.baseUrl}")
            Session.baseUrl = server.baseUrl

            // المُشغِّل كما يعلنه الـ manifest
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: error("the manifest declares no launcher activity")
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(launch.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(cls, launch).setup().get()
            repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }

            val root = activity.window.decorView
            val texts = mutableListOf<String>()
            collect(root, texts)
            val out = File("target").apply { mkdirs() }
            val report = "screen: ${activity.javaClass.name}\n" + texts.joinToString("\n") { "  $it" }
            println(report)
            File(out, "start-screen.txt").writeText(report + "\n")

            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(out, "start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("wrote ${File(out, "start-screen.png").absolutePath} (${bitmap.width}x${bitmap.height})")
        } finally {
            server.stop()
        }
    }

    /** Visible texts in screen order: a field's text, or its hint when empty. */
    private fun collect(v: View, into: MutableList<String>) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView) {
            val t = v.text?.toString().orEmpty().ifBlank { if (v is EditText) v.hint?.toString()?.let { "[$it]" }.orEmpty() else "" }
            if (t.isNotBlank()) into += t.replace('\n', ' ')
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), into)
    }
}
