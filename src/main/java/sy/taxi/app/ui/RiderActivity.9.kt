/*
 * Wires the rider screen's controls for price negotiation, answering offers, cancelling, SOS,
 * calling the driver and sharing the trip. Ride-specific actions read activeRide when they run, so
 * they see whatever ride is current at that moment. Sharing asks the server for a link and caches
 * it per ride. If no link comes back, it sends the pickup location as text instead. The chat
 * preview is shown or hidden from a ride id and chat summary, and a key stops the same last
 * message from being rendered twice.
 */
package sy.taxi.app.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.launch
import org.osmdroid.util.GeoPoint
import sy.taxi.app.R
import sy.taxi.app.data.ChatSummary
import sy.taxi.app.data.Ride
import sy.taxi.app.databinding.ActivityRiderBinding
import sy.taxi.app.ui.safety.SosFlow
import sy.taxi.app.util.Geo
import sy.taxi.app.util.Loc
import sy.taxi.app.util.Ui

class RiderActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRiderBinding
    private lateinit var offerAdapter: OfferAdapter

    private var activeRide: Ride? = null
    private var pickup: GeoPoint? = null
    private var negoPrice: Double = 0.0

    /**
     * Must run after binding is assigned, because every listener is attached through it. The offer
     * adapter sends each row's two buttons to answerOffer with "accept" or "reject".
     */
    private fun setupLive() {
        offerAdapter = OfferAdapter(
            { answerOffer(it, "accept") },
            { answerOffer(it, "reject") },
        )
        binding.offerList.layoutManager = LinearLayoutManager(this)
        binding.offerList.adapter = offerAdapter
        // Step buttons pass negoPrice shifted by a fixed amount, so 2000 becomes 1500 on minus.
        // Any limits are left to setNegoPrice.
        binding.negoMinus.setOnClickListener { setNegoPrice(negoPrice - 500) }
        binding.negoPlus.setOnClickListener { setNegoPrice(negoPrice + 500) }

        binding.negoTap.setOnClickListener {
            askPrice { value -> setNegoPrice(value) }
        }
        binding.stepMinus500.text = "\u2212" + Ui.money(500.0, "")
        binding.stepPlus500.text = "+" + Ui.money(500.0, "")
        binding.stepPlus1000.text = "+" + Ui.money(1000.0, "")
        binding.stepMinus500.setOnClickListener { setNegoPrice(negoPrice - 500) }
        binding.stepPlus500.setOnClickListener { setNegoPrice(negoPrice + 500) }
        binding.stepPlus1000.setOnClickListener { setNegoPrice(negoPrice + 1000) }
        binding.negoApply.setOnClickListener { applyNegoPrice() }
        binding.cancelButton.setOnClickListener { cancelRide() }
        binding.searchCancel.setOnClickListener { cancelRide() }
        binding.sosButton.setOnClickListener { confirmSos() }
        binding.waitFemaleButton.setOnClickListener { decideGender("wait") }
        binding.openAllDriversButton.setOnClickListener { decideGender("open") }

        binding.timelineToggle.setOnClickListener {
            binding.timelineText.visibility =
                if (binding.timelineText.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        // The phone number is read from the ride when the button is tapped. A null ride, null
        // driver or blank number shows a toast instead.
        binding.callDriverButton.setOnClickListener {
            val phone = activeRide?.driver?.phone
            if (!phone.isNullOrBlank()) {
                dial(phone)
            } else {
                Ui.toast(this, getString(R.string.rd_no_phone))
            }
        }

        binding.shareRideButton.setOnClickListener { shareRide() }
    }

    private fun dial(number: String) {
        // Keeps only digits and '+', so "+963 (11) 555" becomes "+96311555". A number with none of
        // these is dropped without a message.
        val cleaned = number.filter { it.isDigit() || it == '+' }
        if (cleaned.isBlank()) return
        // Starting the dialer throws if no app handles tel: links, and that becomes a generic
        // error toast.
        try {
            startActivity(Intent(
                Intent.ACTION_DIAL,
                Uri.parse("tel:$cleaned"),
            ))
        } catch (_: Exception) {
            Ui.toast(this, getString(R.string.error_generic))
        }
    }

    /**
     * shareUrl and shareRideId together cache the last link, which is reused only for the same
     * ride id.
     */
    private var shareUrl: String? = null
    private var shareRideId: Int = 0

    private fun shareRide() {
        val current = activeRide ?: return
        // Disabled during the request to block repeated taps, and enabled again whether or not a
        // link came back.
        binding.shareRideButton.isEnabled = false
        lifecycleScope.launch {
            val url = obtainShareUrl(current.id)
            binding.shareRideButton.isEnabled = true

            if (url != null) {
                sendShare(getString(R.string.r413_share_text, url))
                return@launch
            }

            // With neither a link nor a pickup, nothing is shared and no toast is shown.
            val where = current.pickup ?: return@launch
            Ui.toast(this@RiderActivity, getString(R.string.r413_share_fallback))
            sendShare(Geo.shareText(
                getString(R.string.rd_i_am_here), GeoPoint(where.lat, where.lng), where.address))
        }
    }

    private suspend fun obtainShareUrl(rideId: Int): String? {
        // A cache hit skips the network call. A failed response or exception returns null and
        // leaves the cache unchanged.
        if (shareRideId == rideId && !shareUrl.isNullOrBlank()) return shareUrl
        return try {
            val res = getRide413().share(rideId)
            val body = res.body()
            // A link counts only if the HTTP call succeeded, the body is present, its success flag
            // is true and the url is non-blank. It is trimmed before use.
            val url = if (res.isSuccessful && body != null && body.success && !body.url.isNullOrBlank()) {
                body.url.trim()
            } else {
                null
            }
            if (url != null) {
                shareUrl = url
                shareRideId = rideId
            }
            url
        } catch (_: Exception) {
            null
        }
    }

    private fun sendShare(text: String) {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.r413_share_ride))
            putExtra(Intent.EXTRA_TEXT, text)
        }
        try {
            startActivity(Intent.createChooser(send, getString(R.string.r413_share_ride)))
        } catch (_: Exception) {
            Ui.toast(this, getString(R.string.error_generic))
        }
    }

    private var chatPreviewKey: String = ""

    private fun renderChatPreview(rideId: Int, chat: ChatSummary?) {
        // A missing or disabled chat, or one with no messages yet, hides the preview and clears
        // the key so a later message shows again.
        if (chat == null || !chat.enabled || rideId <= 0 || chat.lastId <= 0) {
            binding.chatPreview.visibility = View.GONE
            chatPreviewKey = ""
            return
        }
        // Unread messages take priority. Clearing the key lets the same lastId be rendered again
        // once it has been read.
        if (chat.unread > 0) {
            binding.chatPreviewText.text = getString(R.string.r413_chat_unread)
            binding.chatPreview.visibility = View.VISIBLE
            chatPreviewKey = ""
            return
        }

        // Ride 12 with last message 40 gives "12:40", and a repeat call with that pair returns
        // early.
        val key = "$rideId:${chat.lastId}"
        if (key == chatPreviewKey) return
        chatPreviewKey = key

        lifecycleScope.launch {
            // A newer message may have replaced this one meanwhile
            if (this@RiderActivity.chatPreviewKey != key) return@launch
            binding.chatPreview.visibility = View.VISIBLE
        }
    }

    private fun confirmSos() {
        // Ride id 0 is passed when there is no active ride. The location prefers the device's last
        // known fix, falls back to pickup, and may be null.
        val ride = activeRide
        val location = Loc.lastKnown(this) ?: pickup
        SosFlow.start(this, ride?.id ?: 0, location)
    }

}
