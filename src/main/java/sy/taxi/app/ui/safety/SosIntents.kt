package sy.taxi.app.ui.safety

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import java.net.URLDecoder
import sy.taxi.app.R
import sy.taxi.app.util.Ui

/**
 * Intent helpers for the SOS flow. Kept in one place so the activities stay
 * readable; every action degrades to a toast instead of crashing when the
 * needed app/activity isn't installed.
 */
object SosIntents {

    private fun launch(activity: Activity, intent: Intent): Boolean = try {
        activity.startActivity(intent); true
    } catch (_: ActivityNotFoundException) { false }
    catch (_: SecurityException) { false }

    private fun noApp(activity: Activity) =
        Ui.toast(activity, activity.getString(R.string.s414_no_app))

    /** Open a WhatsApp link with VIEW; falls back to a toast. */
    fun whatsapp(activity: Activity, url: String?) {
        val u = url?.trim().orEmpty()
        if (u.isEmpty()) return noApp(activity)
        if (!launch(activity, Intent(Intent.ACTION_VIEW, Uri.parse(u)))) noApp(activity)
    }

    /** Open the SMS app pre-filled with the alert (smsto: with body). */
    fun sms(activity: Activity, smsUri: String?) {
        val raw = smsUri?.trim().orEmpty()
        if (raw.isEmpty()) return noApp(activity)
        // Everything after the first colon; "smsto:+123?body=Hi%20x" gives number "+123" and body
        // "Hi x".
        val payload = raw.substringAfter(':', "")
        val number = Uri.decode(payload.substringBefore('?')).trim()
        val body = payload.substringAfter('?', "")
            .split('&').firstOrNull { it.startsWith("body=") }
            ?.removePrefix("body=")
            ?.let { try { URLDecoder.decode(it, "UTF-8") } catch (_: Exception) { Uri.decode(it) } }
            .orEmpty()
        // Build an explicit SENDTO first; the raw URI is only the fallback.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:${Uri.encode(number)}")).apply {
            if (body.isNotEmpty()) {
                putExtra("sms_body", body)
                // Messaging apps read the prefilled text from different extras, so both carry the
                // body.
                putExtra(Intent.EXTRA_TEXT, body)
            }
        }
        if (launch(activity, intent)) return
        // The raw URI is tried with VIEW only when no app handles SENDTO.
        if (!launch(activity, Intent(Intent.ACTION_VIEW, Uri.parse(raw)))) noApp(activity)
    }

    /** Open the dialer with a number (ACTION_DIAL never needs a permission). */
    fun dial(activity: Activity, number: String?) {
        // Keeps only digits and '+', so "+1 (555) 010" becomes "+1555010"; with no digits, nothing
        // happens and no toast is shown.
        val n = (number ?: "").filter { it.isDigit() || it == '+' }
        if (n.isEmpty()) return
        if (!launch(activity, Intent(Intent.ACTION_DIAL, Uri.parse("tel:$n")))) noApp(activity)
    }

    /** The system share sheet with the given text. */
    fun share(activity: Activity, text: String) {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        val chooser = Intent.createChooser(send, activity.getString(R.string.s414_btn_share))
        if (!launch(activity, chooser)) noApp(activity)
    }

    /** Open a link in whatever browser the device has; a blank link does nothing. */
    fun browse(activity: Activity, url: String?) {
        val u = url?.trim().orEmpty()
        if (u.isEmpty()) return
        if (!launch(activity, Intent(Intent.ACTION_VIEW, Uri.parse(u)))) noApp(activity)
    }

    /** Open a map app on these exact coordinates with a `geo:` intent, falling
     *  back to the OpenStreetMap page in a browser. */
    fun maps(activity: Activity, lat: Double, lng: Double, label: String) {
        val pin = Uri.encode(label.ifBlank { "SOS" })
        // The coordinates also go in q= so the map app drops a pin with the encoded label; a blank
        // label becomes "SOS".
        if (launch(activity, Intent(Intent.ACTION_VIEW, Uri.parse("geo:$lat,$lng?q=$lat,$lng($pin)"))))
            return
        // Zoom 17 centred on the point; if no browser can open it either, browse shows the no-app
        // toast.
        browse(activity, "https://www.openstreetmap.org/?mlat=$lat&mlon=$lng#map=17/$lat/$lng")
    }
}
