package sy.taxi.app.ui

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.ChatMessage
import sy.taxi.app.data.ChatSummary
import sy.taxi.app.data.api.MapVoiceApi
import sy.taxi.app.databinding.ActivityChatBinding
import sy.taxi.app.databinding.ItemChatMessageBinding
import sy.taxi.app.ui.voice.MicPermission
import sy.taxi.app.ui.voice.VoiceDialogs
import sy.taxi.app.util.Ui

/**
 * زر المحادثة أثناء الرحلة مع شارة غير المقروء، وشاشة المحادثة نفسها (ActivityChatBinding في نافذة
 * تملأ الشاشة). Used by the rider and the driver screens: update() follows each live poll, open()
 * shows the ride's messages (polled by the `after` cursor while open), hide() when the ride ends.
 * Built in onCreate, because the mic permission registers an activity result.
 */
class ChatWatcher(
    private val activity: AppCompatActivity,
    private val box: FrameLayout,
    private val button: Button,
    private val badge: TextView,
) {
    private val mic = MicPermission(activity)
    private var rideId = 0
    private var title = ""
    private var summary: ChatSummary? = null
    private var dialog: Dialog? = null
    private var chat: ActivityChatBinding? = null
    private var pollJob: Job? = null
    /** آخر رسالة وصلت — المؤشر `after`. */
    private var lastId = 0
    private val adapter = MessageAdapter()

    init {
        button.setOnClickListener { open() }
        box.visibility = View.GONE
    }

    /** يحدّث الزر والشارة من ملخّص المحادثة في آخر استطلاع. */
    fun update(rideId: Int, chat: ChatSummary?, title: String) {
        // رحلة أخرى: تبدأ المحادثة من الصفر
        if (rideId != this.rideId) { close(); lastId = 0; adapter.clear() }
        this.rideId = rideId
        this.title = title
        summary = chat
        val shown = rideId > 0 && chat?.enabled == true
        box.visibility = if (shown) View.VISIBLE else View.GONE
        val unread = if (dialog?.isShowing == true) 0 else (chat?.unread ?: 0)
        badge.text = if (unread > 9) "9+" else unread.toString()
        badge.visibility = if (shown && unread > 0) View.VISIBLE else View.GONE
        this.chat?.chatTitle?.text = title
        // The open chat picks up a new message at once instead of waiting for its own poll.
        if (dialog?.isShowing == true && (chat?.lastId ?: 0) > lastId) load()
    }

    /** Hides the button and closes the chat (the ride ended). */
    fun hide() {
        close()
        box.visibility = View.GONE
        badge.visibility = View.GONE
        rideId = 0
        summary = null
    }

    /** Shows the ride's chat. */
    fun open() {
        if (rideId <= 0) return
        if (dialog?.isShowing == true) return
        val b = ActivityChatBinding.inflate(LayoutInflater.from(activity))
        chat = b
        b.chatTitle.text = title.ifBlank { activity.getString(R.string.chat_with_driver) }
        b.chatList.layoutManager = LinearLayoutManager(activity).apply { stackFromEnd = true }
        b.chatList.adapter = adapter
        b.chatBack.setOnClickListener { close() }
        b.chatSend.setOnClickListener { sendText() }
        b.chatMic.setOnClickListener { recordVoice() }
        renderState(summary?.open ?: true)
        b.chatProgress.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
        val d = Dialog(activity)
        d.setContentView(b.root)
        d.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        d.setOnDismissListener { pollJob?.cancel(); dialog = null; chat = null }
        dialog = d
        d.show()
        badge.visibility = View.GONE
        // استطلاع كل 4 ثوانٍ ما دامت المحادثة مفتوحة
        pollJob?.cancel()
        pollJob = activity.lifecycleScope.launch {
            while (isActive) {
                fetch()
                delay(4_000)
            }
        }
    }

    private fun close() {
        pollJob?.cancel()
        dialog?.dismiss()
        dialog = null
        chat = null
    }

    private fun load() { activity.lifecycleScope.launch { fetch() } }

    /** Fetches the messages after the cursor and appends them. */
    private suspend fun fetch() {
        val id = rideId
        if (id <= 0) return
        try {
            val resp = ApiClient.api.chat(id, lastId)
            val body = resp.body()
            chat?.chatProgress?.visibility = View.GONE
            // A reply for an earlier ride or cursor is dropped.
            if (id != rideId || body == null || !body.success) return
            val fresh = body.messages.filter { it.id > lastId }
            if (fresh.isNotEmpty()) {
                lastId = fresh.maxOf { it.id }
                adapter.add(fresh)
                chat?.chatList?.scrollToPosition(adapter.itemCount - 1)
            }
            renderState(body.open)
        } catch (_: Exception) {
            chat?.chatProgress?.visibility = View.GONE
        }
    }

    private fun renderState(open: Boolean) {
        val b = chat ?: return
        b.chatEmpty.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
        b.chatClosed.visibility = if (open) View.GONE else View.VISIBLE
        b.chatInput.isEnabled = open
        b.chatSend.isEnabled = open
        b.chatMic.isEnabled = open
        b.chatMic.alpha = if (open) 1f else 0.45f
    }

    private fun sendText() {
        val b = chat ?: return
        val text = b.chatInput.text.toString().trim()
        if (text.isEmpty()) return
        val id = rideId
        b.chatSend.isEnabled = false
        activity.lifecycleScope.launch {
            try {
                val resp = ApiClient.api.sendChat(id, mapOf("text" to text))
                val body = resp.body()
                if (resp.isSuccessful && body?.success == true) {
                    chat?.chatInput?.setText("")
                    fetch()
                } else {
                    Ui.toast(activity, body?.error ?: ApiClient.reportedError(resp, activity.getString(R.string.chat_send_failed)))
                }
            } catch (_: Exception) {
                Ui.toast(activity, activity.getString(R.string.error_network))
            }
            chat?.chatSend?.isEnabled = summary?.open ?: true
        }
    }

    private fun recordVoice() {
        val id = rideId
        VoiceDialogs.record(
            activity, mic, activity.getString(R.string.chat_voice_title), null,
            null, 0, R.string.chat_send,
        ) { picked, sec -> val file = picked ?: return@record
            activity.lifecycleScope.launch {
                try {
                    val resp = ApiClient.service(MapVoiceApi::class.java)
                        .sendChatVoice(id, VoiceDialogs.part(file), VoiceDialogs.seconds(sec))
                    val body = resp.body()
                    if (resp.isSuccessful && body?.success == true) {
                        file.delete()
                        fetch()
                    } else {
                        Ui.toast(activity, body?.error ?: ApiClient.reportedError(resp, activity.getString(R.string.chat_send_failed)))
                    }
                } catch (_: Exception) {
                    Ui.toast(activity, activity.getString(R.string.error_network))
                }
            }
        }
    }

    private inner class MessageAdapter : RecyclerView.Adapter<MessageAdapter.Holder>() {
        private val items = mutableListOf<ChatMessage>()
        private val timeFmt = SimpleDateFormat("HH:mm", Locale.US)

        fun clear() { items.clear(); notifyDataSetChanged() }
        fun add(list: List<ChatMessage>) {
            val from = items.size
            items.addAll(list)
            notifyItemRangeInserted(from, list.size)
        }

        override fun getItemCount() = items.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemChatMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(h: Holder, position: Int) {
            val m = items[position]
            // رسائلي في جهة النهاية، ورسائل الطرف الآخر في جهة البداية
            h.b.msgRow.gravity = if (m.mine) Gravity.END else Gravity.START
            h.b.msgBubble.setBackgroundResource(if (m.mine) R.drawable.bg_chat_mine else R.drawable.bg_chat_theirs)
            (h.b.msgBubble.layoutParams as? LinearLayout.LayoutParams)?.gravity = if (m.mine) Gravity.END else Gravity.START
            if (m.isVoice) {
                h.b.msgText.visibility = View.GONE
                h.b.msgVoice.visibility = View.VISIBLE
                h.b.msgVoice.bind("chat:${m.id}", m.voiceUrl, Math.round(m.duration).toInt())
            } else {
                h.b.msgVoice.visibility = View.GONE
                h.b.msgText.visibility = View.VISIBLE
                h.b.msgText.text = m.text
            }
            h.b.msgTime.text = if (m.at > 0) timeFmt.format(Date(m.at * 1000)) else ""
        }

        inner class Holder(val b: ItemChatMessageBinding) : RecyclerView.ViewHolder(b.root)
    }
}
