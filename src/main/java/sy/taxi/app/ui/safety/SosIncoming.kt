package sy.taxi.app.ui.safety

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.RingtoneManager
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Session
import sy.taxi.app.data.api.Safety414Api
import sy.taxi.app.data.model.IncomingSos
import sy.taxi.app.util.Lang
import sy.taxi.app.util.Notify

/**
 * Receive side of driver SOS: this app can receive another driver's SOS, not just start
 * its own. Two channels feed [SosAlertActivity]:
 *
 *  - Throttled polling of the incoming-SOS endpoint while the app is open.
 *  - FCM data pushes, handled by [onPush].
 *
 * Every alert id is stored in SharedPreferences(`taxi_sos414_in`) so polling and FCM
 * show each alert at most once.
 */
object SosIncoming {

    const val CHANNEL = "sos"
    private const val PREFS = "taxi_sos414_in"
    /**
     * Notification ids and PendingIntent request codes are ID_BASE plus the alert id, so notify
     * and cancel for the same alert always address the same notification and intent.
     */
    private const val ID_BASE = 40_000_000
    private const val POLL_GAP_MS = 15_000L

    /**
     * Set before the request starts and cleared in finally, so a second poll cannot start while
     * one is in flight, even if the request throws.
     */
    internal var polling = false
    private var lastPoll = 0L

    /** True only the first time `id` is seen; false for duplicates across poll + FCM. */
    fun markSeen(ctx: Context, id: Int): Boolean {
        // Ids of zero or below (onPush uses 0 when no id parses) are always reported as fresh and
        // never stored.
        if (id <= 0) return true // nothing to de-dupe on
        val sp = ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val seen = (sp.getString("seen", "") ?: "").split(',').filter { it.isNotBlank() }
        if (id.toString() in seen) return false
        // Only the last 60 ids are kept, so an id older than that would be treated as fresh again.
        val next = (seen + id.toString()).takeLast(60) // bounded, most-recent 60
        sp.edit().putString("seen", next.joinToString(",")).apply()
        return true
    }

    /**
     * Poll for incoming SOS alerts while the app is open, at most once per [POLL_GAP_MS],
     * and open the first active alert that has not been seen yet.
     */
    fun poll(activity: AppCompatActivity) {
        if (!Session.isLoggedIn() || polling) return
        val now = System.currentTimeMillis()
        if (now - lastPoll < POLL_GAP_MS) return
        polling = true
        // Stamped before the request runs, so a failed fetch still waits the full 15 s gap before
        // retrying.
        lastPoll = now
        activity.lifecycleScope.launch {
            try {
                val r = ApiClient.service(Safety414Api::class.java).incoming()
                val alerts = if (r.isSuccessful) {
                    r.body()?.alerts.orEmpty().filter { it.active && it.id > 0 }
                } else emptyList()
                // Only surface a fresh (never-seen) ID, and only after a successful fetch.
                // The coroutine can resume after the activity has stopped or been destroyed;
                // starting an activity then is skipped and no id is marked seen.
                val visible = !activity.isFinishing && !activity.isDestroyed &&
                    activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
                val fresh = if (visible) alerts.firstOrNull { markSeen(activity, it.id) } else null
                if (fresh != null) {
                    activity.startActivity(SosAlertActivity.intent(activity, fresh))
                }
            } catch (_: Exception) {
                // best effort — never alarm the driver on a network miss
            } finally {
                polling = false
            }
        }
    }

    /**
     * Dispatch an incoming FCM data payload. `active` "0"/"false" or `event` "stop" cancel the
     * alert's notification; otherwise the alert is marked seen through [markSeen], notified, and
     * opened directly when the app is in the foreground.
     */
    fun onPush(ctx: Context, data: Map<String, String>) {
        // Tries alertId, then alert, then id; a missing or non-numeric value becomes 0, which
        // markSeen does not de-dupe.
        val id = (data["alertId"] ?: data["alert"] ?: data["id"])?.toIntOrNull() ?: 0
        val alert = IncomingSos(
            id = id,
            name = data["name"],
            phone = data["phone"],
            shareUrl = data["shareUrl"],
            shareToken = (data["shareToken"] ?: data["token"]),
            lat = data["lat"]?.toDoubleOrNull(),
            lng = data["lng"]?.toDoubleOrNull()
        )
        // A stop payload only cancels the notification; it does not mark the id seen, so a later
        // poll can still open the alert if the server still reports it active.
        val stop = data["active"] == "0" || data["active"] == "false" || data["event"] == "stop"
        if (stop) { cancel(ctx, id); return }
        // The result is ignored: a push always notifies, even for an id already shown by polling.
        markSeen(ctx, id)
        notify(ctx, alert)
        // Bring the full-screen alert forward only when the app is already in the foreground;
        // otherwise the notification's full-screen intent handles it.
        if (Notify.appInForeground) {
            try {
                ctx.startActivity(SosAlertActivity.intent(ctx, alert).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (_: Exception) { }
        }
    }

    /** Heads-up siren so a driver sees an incoming SOS even from the background. */
    fun ensureChannel(ctx: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        try {
            val nm = ctx.getSystemService(NotificationManager::class.java) ?: return
            // Channel settings are fixed once created, so later changes to sound or vibration here
            // do not reach an existing channel.
            if (nm.getNotificationChannel(CHANNEL) != null) return
            val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            val attrs = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            val ch = NotificationChannel(CHANNEL, Lang.str(R.string.s414_channel), NotificationManager.IMPORTANCE_HIGH).apply {
                description = Lang.str(R.string.s414_channel_desc)
                enableVibration(true)
                vibrationPattern = longArrayOf(0, 800, 400, 800, 400, 800)
                setSound(sound, attrs)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                // Takes effect only if the user or system lets this app override Do Not Disturb.
                setBypassDnd(true)
            }
            nm.createNotificationChannel(ch)
        } catch (_: Exception) { }
    }

    private fun canPost(ctx: Context): Boolean {
        // From API 33 posting needs the POST_NOTIFICATIONS runtime permission; without it, nothing
        // is posted at all.
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) return false
        return NotificationManagerCompat.from(ctx).areNotificationsEnabled()
    }

    /** Post the heads-up; its full-screen intent launches the call-style alert (lock screen). */
    fun notify(ctx: Context, alert: IncomingSos) {
        if (!canPost(ctx)) return
        ensureChannel(ctx)
        try {
            val who = alert.name?.trim()?.takeIf { it.isNotBlank() } ?: Lang.str(R.string.s414_in_someone)
            val title = Lang.str(R.string.s414_in_title, who)
            val text = Lang.str(R.string.s414_in_body)
            val tap = SosAlertActivity.intent(ctx, alert).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // FLAG_UPDATE_CURRENT refreshes the extras of a re-posted alert with the same id;
            // FLAG_IMMUTABLE is required for PendingIntents on API 31+.
            val pi = PendingIntent.getActivity(
                ctx, ID_BASE + alert.id, tap,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val b = NotificationCompat.Builder(ctx, CHANNEL)
                .setSmallIcon(R.drawable.ic_bell)
                .setColor(ContextCompat.getColor(ctx, R.color.amber))
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .setContentIntent(pi)
                .setFullScreenIntent(pi, true) // call-style launch over the lock screen
            // Before API 26 there are no channels, so sound and vibration go on the notification
            // itself, using the same alarm pattern.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                    ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                b.setSound(sound, AudioManager.STREAM_ALARM)
                b.setVibrate(longArrayOf(0, 800, 400, 800, 400, 800))
            }
            val n = b.build()
            // FLAG_INSISTENT repeats the sound until the notification is tapped or cancelled.
            n.flags = n.flags or Notification.FLAG_INSISTENT
            NotificationManagerCompat.from(ctx).notify(ID_BASE + alert.id, n)
        } catch (_: Exception) { }
    }

    /** Clear a specific alert's notification. */
    fun cancel(ctx: Context, id: Int) {
        try { NotificationManagerCompat.from(ctx).cancel(ID_BASE + id) } catch (_: Exception) { }
    }
}
