/*
 * Manages notifications and foreground tracking. init creates the chat and notices channels and
 * registers lifecycle callbacks, and these callbacks count started activities to keep
 * appInForeground. notice posts a system notification whose tap opens RiderActivity on the notices
 * list. The notification-permission prompt is tracked with a one-time "asked" flag in private
 * preferences. listener is a single slot for the screen in front; appInForeground only means
 * something after init has run.
 */
package sy.taxi.app.util

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import sy.taxi.app.R
import sy.taxi.app.ui.RiderActivity

/**
 * الإشعارات: قناتا "chat" و"notices"، هل التطبيق في الواجهة، ومستمع push للشاشة الظاهرة.
 */
object Notify {
    /**
     * Channel ids are what Android binds user channel settings to, so changing one creates a new
     * channel with default settings.
     */
    const val CHANNEL_CHAT = "chat"
    const val CHANNEL_NOTICES = "notices"
    /**
     * Name of the preferences file that holds only the "asked" flag.
     */
    private const val PREFS = "taxi_notify"

    /** True while at least one activity of the app is started. */
    @Volatile var appInForeground = false
        /**
         * Only the lifecycle callbacks registered in init write this.
         */
        private set
    /**
     * Count of started activities; switching screens starts the next one before the old one stops,
     * so the count goes 1, 2, 1 and never touches zero.
     */
    private var started = 0

    /** The screen in front receives (push kind, user id); null when none listens. */
    var listener: ((kind: String, userId: Int) -> Unit)? = null

    /**
     * The application context is used so that the callbacks attach to the Application and are not
     * tied to one activity.
     */
    fun init(ctx: Context) {
        val app = ctx.applicationContext
        // Channels exist only from API 26; creating one whose id already exists keeps the user's
        // own settings for it.
        if (Build.VERSION.SDK_INT >= 26) {
            val nm = app.getSystemService(NotificationManager::class.java)
            // Chat is high importance so messages can pop up; notices use default importance.
            nm?.createNotificationChannel(NotificationChannel(CHANNEL_CHAT,
                app.getString(R.string.notif_channel_chat), NotificationManager.IMPORTANCE_HIGH)
                .apply { description = app.getString(R.string.notif_channel_chat_desc) })
            nm?.createNotificationChannel(NotificationChannel(CHANNEL_NOTICES,
                app.getString(R.string.notif_channel_notices), NotificationManager.IMPORTANCE_DEFAULT)
                .apply { description = app.getString(R.string.notif_channel_notices_desc) })
        }
        (app as? Application)?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(a: Activity) { started++; appInForeground = true }
            // maxOf keeps a stop without a matching start from pushing the count below zero.
            override fun onActivityStopped(a: Activity) { started = maxOf(0, started - 1); appInForeground = started > 0 }
            override fun onActivityCreated(a: Activity, b: Bundle?) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
            override fun onActivityDestroyed(a: Activity) {}
        })
    }

    /** A system notification for one notice; tapping opens the rider screen on the notices list. */
    fun notice(ctx: Context, id: Int, title: String, body: String) {
        val app = ctx.applicationContext
        // On Android 13+ without POST_NOTIFICATIONS the notice is silently dropped; older versions
        // need no runtime grant.
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(app,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return
        // RiderActivity reads open_notices (NoticeCenter) and opens the list.
        val open = Intent(app, RiderActivity::class.java)
            .putExtra("open_notices", true)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // Request code and notification id are both 7000 plus the notice id, e.g. notice 5 uses
        // 7005, so each notice gets its own PendingIntent and a repeated id replaces the earlier
        // notification.
        val pi = PendingIntent.getActivity(app, 7000 + id, open,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // Notices go on the default-importance channel; BigTextStyle lets a long body expand
        // beyond one line.
        val n = NotificationCompat.Builder(app, CHANNEL_NOTICES)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setContentIntent(pi)
            .build()
        // SecurityException is swallowed for the case where the permission is revoked between the
        // check and posting.
        try { NotificationManagerCompat.from(app).notify(7000 + id, n) } catch (_: SecurityException) { }
    }

    /** Android 13+: ask once for the notification permission. */
    fun shouldAskPermission(ctx: Context): Boolean =
        Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED &&
            !ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("asked", false)

    /**
     * Called once the prompt has been shown, so shouldAskPermission turns false; apply writes the
     * flag asynchronously.
     */
    fun markPermissionAsked(ctx: Context) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("asked", true).apply()
    }
}
