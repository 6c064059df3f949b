/*
 * Runs an in-app help chat. The user types a question or taps a suggestion chip, each message
 * appears as a bubble, and after a short delay the assistant answers with a string resource and a
 * new set of chips. Typed text goes through normalize and findTopic, which score every topic in
 * the static table by matched keys and label words; a miss shows the starter chips plus a human
 * option. Asking for a person opens WhatsApp when the account API supplied a number, and the
 * contact page otherwise. The log and chips lists mirror the screen so onSaveInstanceState can
 * rebuild the conversation after recreation.
 */
package sy.taxi.app.ui

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.chip.Chip
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.api.AccountApi
import sy.taxi.app.databinding.ActivityHelpBinding
import sy.taxi.app.util.Edge

/**
 * "المساعدة" — محادثة بسيطة: فقاعات للمساعد وللمستخدم، وأزرار اقتراحات
 * تنقل بين الفئات.
 *
 * نظام مطابقة محلي (كلمات مفتاحية مُطبَّعة تطابق جمل المستخدم الجزئية):
 * ما لا يفهمه يعرض فئات البداية، والتحويل لشخص يفتح واتساب أو صفحة التواصل.
 */
class HelpActivity : AppCompatActivity() {

    /**
     * One help category: label and answer are string resource ids, keys are phrases matched as
     * substrings of the normalized question, and next holds the ids offered as chips after the
     * answer.
     */
    private class Topic(
        val id: String,
        val keys: List<String>,
        val label: Int,
        val answer: Int,
        val next: List<String>,
    )

    private lateinit var binding: ActivityHelpBinding
    /**
     * Digits only; stays empty until loadWhatsApp succeeds, and humanHandoff treats empty as
     * meaning there is no WhatsApp option.
     */
    private var whatsapp: String = ""
    /**
     * Every bubble call appends here, so replaying entries through say and me rebuilds the list in
     * the same order in the new instance.
     */
    private val log = ArrayList<String>() // "b:نص" أو "m:نص" لإعادة البناء عند التدوير
    /**
     * Ids of the chips currently shown, replaced as a whole by suggest and saved alongside the
     * log.
     */
    private var chips: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHelpBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Edge.apply(this)
        // Mirrors the back arrow in right-to-left layouts so it points toward the start edge.
        if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            binding.helpBack.scaleX = -1f
        }

        binding.helpBack.setOnClickListener { finish() }
        binding.helpSend.setOnClickListener { submit() }
        // The keyboard's send action submits like the send button; other actions return false so
        // default handling still runs.
        binding.helpInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) { submit(); true } else false
        }

        // إعادة بناء المحادثة بعد تدوير الشاشة من سجلّ الحفظ؛ وإلا تحية البداية
        savedInstanceState?.getStringArrayList(KEY_LOG)?.takeIf { it.isNotEmpty() }?.let { kept ->
            kept.forEach { entry ->
                val mine = entry.startsWith("m:")
                // Drops the two-character prefix; startsWith on the line above already decided
                // whether the text is the user's or the assistant's.
                val text = entry.substring(2)
                if (mine) me(text) else say(text)
            }
            // Chips are restored exactly as saved, even when the list is empty, instead of being
            // reset to the starters.
            suggest(savedInstanceState?.getStringArrayList(KEY_CHIPS) ?: emptyList())
        } ?: run {
            say(getString(R.string.help_greeting))
            suggest(STARTERS)
        }
        // Runs on every creation, including after rotation, because the number is not kept in the
        // bundle.
        loadWhatsApp()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList(KEY_LOG, log)
        outState.putStringArrayList(KEY_CHIPS, chips)
    }

    private fun loadWhatsApp() = lifecycleScope.launch {
        try {
            val api = ApiClient.service(AccountApi::class.java)
            // Every non-digit is removed, so "+12 345" becomes "12345"; a null body or missing
            // field gives an empty string, and an exception leaves the previous value in place.
            whatsapp = api.info().body()?.whatsappNumber.orEmpty().replace(Regex("[^0-9]"), "")
        } catch (e: Exception) {
        }
    }

    private fun say(html: String) = bubble(html, bot = true)
    private fun me(text: String) = bubble(text, bot = false)

    private fun bubble(text: String, bot: Boolean) {
        log.add((if (bot) "b:" else "m:") + text)
        val density = resources.displayMetrics.density
        val tv = TextView(this).apply {
            // Only assistant text is parsed as HTML, and newlines become <br> first because HTML
            // parsing would collapse them; user text is shown literally so typed markup is not
            // interpreted.
            this.text = if (bot) HtmlCompat.fromHtml(text.replace("\n", "<br>"), HtmlCompat.FROM_HTML_MODE_LEGACY) else text
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f)
            setTextColor(ContextCompat.getColor(this@HelpActivity, R.color.ink))
            setLineSpacing(2f * density, 1f)
            setBackgroundResource(if (bot) R.drawable.bg_bubble_theirs else R.drawable.bg_bubble_mine)
            setPadding((12 * density).toInt(), (9 * density).toInt(), (12 * density).toInt(), (9 * density).toInt())
            // Caps bubble width at 82% of the screen, e.g. 1080 px gives 885 px after truncation.
            maxWidth = (resources.displayMetrics.widthPixels * 0.82f).toInt()
            textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        }
        binding.helpLog.addView(tv, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            topMargin = (8 * density).toInt()
            // Assistant bubbles sit at the start edge and user bubbles at the end, which swaps
            // sides in right-to-left layouts.
            gravity = if (bot) Gravity.START else Gravity.END
        })
        // Posted so the scroll runs after the new bubble is laid out; scrolling immediately would
        // stop short of it.
        binding.helpScroll.post { binding.helpScroll.fullScroll(View.FOCUS_DOWN) }
    }

    private fun suggest(ids: List<String>) {
        chips = ArrayList(ids)
        binding.helpChips.removeAllViews()
        // An id that is neither a special case nor a known topic gets no chip but still stays in
        // chips.
        ids.forEach { id ->
            val label = when (id) {
                HUMAN -> getString(R.string.help_l_human)
                WHATSAPP -> getString(R.string.help_wa_open)
                CONTACT -> getString(R.string.acc_open_contact)
                else -> topics.find { it.id == id }?.let { getString(it.label) } ?: return@forEach
            }
            val chip = Chip(this).apply {
                text = label
                isCheckable = false
                // The WhatsApp chip is filled with its own color and white text; every other chip
                // is outlined with a one-dp stroke, since density equals one dp in pixels.
                if (id == WHATSAPP) {
                    chipBackgroundColor = ColorStateList.valueOf(
                        ContextCompat.getColor(this@HelpActivity, R.color.acc_whatsapp))
                    setTextColor(ContextCompat.getColor(this@HelpActivity, R.color.white))
                } else {
                    chipBackgroundColor = ColorStateList.valueOf(
                        ContextCompat.getColor(this@HelpActivity, R.color.amber_wash))
                    chipStrokeColor = ColorStateList.valueOf(
                        ContextCompat.getColor(this@HelpActivity, R.color.gold_light))
                    chipStrokeWidth = resources.displayMetrics.density
                    setTextColor(ContextCompat.getColor(this@HelpActivity, R.color.ink))
                }
                setOnClickListener { onChip(id, label) }
            }
            binding.helpChips.addView(chip)
        }
    }

    private fun onChip(id: String, label: String) {
        when (id) {
            // WhatsApp and contact chips leave the chat without echoing a bubble; every other id,
            // including HUMAN, is echoed as the user's message and then answered.
            WHATSAPP -> AccountUi.openWhatsApp(this, whatsapp, getString(R.string.help_wa_text))
            CONTACT -> startActivity(InfoActivity.intent(this, "contact"))
            else -> { me(label); answer(id) }
        }
    }

    private fun submit() {
        val q = binding.helpInput.text.toString().trim()
        if (q.isEmpty()) return
        // Clears the field right away so a second send cannot resubmit the same question.
        binding.helpInput.setText("")
        me(q)
        val topic = findTopic(q)
        // A matched topic gets the same reply as tapping its chip, minus the echo, because the
        // typed text is already shown.
        if (topic != null) answer(topic.id)
        else reply {
            say(getString(R.string.help_not_understood))
            // A miss offers the starters plus the human option.
            suggest(STARTERS + HUMAN)
        }
    }

    private fun answer(topicId: String) {
        // HUMAN has no Topic entry, so it is routed before the lookup; any other unknown id
        // produces no reply at all.
        if (topicId == HUMAN) { humanHandoff(); return }
        val t = topics.find { it.id == topicId } ?: return
        reply {
            say(getString(t.answer))
            // Adds HUMAN unless next already holds it, e.g. fare's [cancel, pay] becomes [cancel,
            // pay, human] while cancel's [fare, human] stays unchanged.
            suggest(t.next + (if (t.next.contains(HUMAN)) emptyList() else listOf(HUMAN)))
        }
    }

    private fun humanHandoff() {
        reply {
            // The number is read when the delayed block runs, so a value that arrives during the
            // 260 ms wait is still used.
            if (whatsapp.isNotEmpty()) {
                say(getString(R.string.help_wa_intro))
                suggest(listOf(WHATSAPP))
            } else {
                say(getString(R.string.help_contact_fallback))
                suggest(listOf(CONTACT) + STARTERS)
            }
        }
    }

    /**
     * Delays each assistant response by 260 ms inside lifecycleScope; if the activity is destroyed
     * first, the coroutine is cancelled and the block never runs.
     */
    private fun reply(block: () -> Unit) {
        lifecycleScope.launch {
            delay(260)
            block()
        }
    }

    /**
     * After PhoneIntl.toLatin, it unifies alef forms, final ya, ta marbuta and hamza carriers,
     * turns punctuation into spaces, collapses whitespace and lowercases, so "كلمة السرّ؟" becomes
     * "كلمه السر"; the same function runs on both keys and questions so their spellings agree.
     */
    private fun normalize(text: String): String =
        PhoneIntl.toLatin(text)
            .replace(Regex("[\\u064B-\\u0652\\u0670\\u0640]"), "") // تشكيل وتطويل
            .replace(Regex("[آأإٱ]"), "ا").replace('ى', 'ي').replace('ة', 'ه')
            .replace('ؤ', 'و').replace('ئ', 'ي')
            .replace(Regex("[^\\p{L}\\p{N} ]"), " ")
            .replace(Regex("\\s+"), " ").trim().lowercase()

    /**
     * Each topic scores the summed lengths of its keys and label words that occur in the question.
     * The best topic needs at least 3 points, so a lone "gps" or "apk" is just enough, while a
     * question matching only a two-letter word returns null.
     */
    private fun findTopic(question: String): Topic? {
        val q = normalize(question)
        if (q.isEmpty()) return null
        var best: Topic? = null
        var bestScore = 0
        for (t in topics) {
            var score = 0
            t.keys.forEach { k ->
                val nk = normalize(k)
                // Overlapping keys each count: a question containing "شام كاش" scores 7 for that
                // key and 3 more for "كاش", giving 10 for pay.
                if (nk.isNotEmpty() && q.contains(nk)) score += nk.length
            }
            // كلمات عنوان الفئة (4 أحرف فأكثر) تزيد النقاط أيضاً
            normalize(getString(t.label)).split(' ').filter { it.length >= 4 }.forEach { w ->
                if (q.contains(w)) score += w.length
            }
            // The comparison is strict, so on a tie the earlier topic in the list wins; a question
            // matching only "محفظه" scores 5 for both pay and wallet and goes to pay unless label
            // words change the totals.
            if (score > bestScore) { bestScore = score; best = t }
        }
        return if (bestScore >= 3) best else null
    }

    /**
     * Holds the static topic table. Its order matters because findTopic keeps the first of any
     * equally scored topics. Keys are already written in normalized spelling, and findTopic
     * normalizes them again on every call.
     */
    companion object {
        /**
         * The only way to build the launch intent; the screen needs no extras.
         */
        fun intent(ctx: Context) = Intent(ctx, HelpActivity::class.java)
        private const val HUMAN = "human"
        /**
         * These two ids are caught by explicit branches in suggest and onChip and are never looked
         * up in topics.
         */
        private const val WHATSAPP = "__wa"
        private const val CONTACT = "__contact"
        /**
         * Bundle keys under which the log and chip ids survive recreation.
         */
        private const val KEY_LOG = "log"
        private const val KEY_CHIPS = "chips"

        // فئات البداية — تظهر بأول فتح
        private val STARTERS = listOf("ride", "bidding", "password", "city", "fare", "pay", "driver")

        // مفاتيح مُطبَّعة جزئية: تطابق جمل المستخدم الحرّة ("مدينتي مو بلاقيها" تطابق city)
        private val topics = listOf(
            Topic("password", listOf("كلمه السر", "كلمه المرور", "باسورد", "ما بيقبل السر", "نسيت كلمه"),
                R.string.help_l_password, R.string.help_a_password, listOf("account", "login")),
            Topic("city", listOf("مدينه", "مدينتي", "ما بلاقي", "بحث", "عزاز", "اعزاز", "معبر", "محافظه"),
                R.string.help_l_city, R.string.help_a_city, listOf("gps", "ride")),
            Topic("gps", listOf("جي بي اس", "gps", "الموقع", "موقعي", "ما اشتغل الموقع", "خريطه"),
                R.string.help_l_gps, R.string.help_a_gps, listOf("city", "fare")),
            Topic("fare", listOf("اجره", "سعر", "كم بدها", "تسعير", "حساب الاجره", "غالي"),
                R.string.help_l_fare, R.string.help_a_fare, listOf("cancel", "pay")),
            Topic("cancel", listOf("الغاء", "الغي", "رسم الالغاء", "بدي الغي"),
                R.string.help_l_cancel, R.string.help_a_cancel, listOf("fare", HUMAN)),
            Topic("pay", listOf("دفع", "ادفع", "شام كاش", "كاش", "باركود", "محفظه", "رصيد"),
                R.string.help_l_pay, R.string.help_a_pay, listOf("wallet", "fare")),
            Topic("wallet", listOf("محفظه", "اشحن", "شحن", "رصيدي", "سحب"),
                R.string.help_l_wallet, R.string.help_a_wallet, listOf("pay", HUMAN)),
            Topic("ride", listOf("اطلب", "تكسي", "حجز", "كيف اطلب"),
                R.string.help_l_ride, R.string.help_a_ride, listOf("bidding", "favorites")),
            Topic("trips", listOf("بين المحافظات", "رحله", "مشاركه", "مقعد", "كراج"),
                R.string.help_l_trips, R.string.help_a_trips, listOf("fare", "ride")),
            Topic("driver", listOf("سائق", "بدي اشتغل", "كابتن", "سواق", "انضم"),
                R.string.help_l_driver, R.string.help_a_driver, listOf("human", "trips")),
            Topic("app", listOf("تطبيق", "نزل", "تحميل", "apk", "اندرويد"),
                R.string.help_l_app, R.string.help_a_app, listOf("iphone", HUMAN)),
            Topic("iphone", listOf("ايفون", "ابل", "ios", "iphone", "اب ستور"),
                R.string.help_l_iphone, R.string.help_a_iphone, listOf("app", HUMAN)),
            Topic("account", listOf("حساب", "تسجيل", "اشترك", "انشاء حساب"),
                R.string.help_l_account, R.string.help_a_account, listOf("password", "driver")),
            Topic("login", listOf("دخول", "ما بيدخل", "مشكله بالدخول", "ما بيقبل"),
                R.string.help_l_login, R.string.help_a_login, listOf("password", "account")),
            Topic("privacy", listOf("خصوصيه", "بياناتي", "رقمي", "امان"),
                R.string.help_l_privacy, R.string.help_a_privacy, listOf(HUMAN)),

            // ── المزايدة + مشاركة الموقع ──
            Topic("bidding", listOf(
                    "عرض سعر", "المفاوضه", "فاوض", "رفع السعر", "خفض السعر",
                    "السواق ما بيقبل", "عرضلي", "سعر السواق", "زيد السعر", "نقص السعر"),
                R.string.help_l_bidding, R.string.help_a_bidding, listOf("choose_driver", "nearby")),
            Topic("choose_driver", listOf(
                    "اختار سائق", "اختيار السائق", "حدد سائق", "سائق معين"),
                R.string.help_l_choose_driver, R.string.help_a_choose_driver, listOf("bidding", "nearby")),
            Topic("nearby", listOf(
                    "سواقين قريبين", "شو في سواق", "خريطه السواقين"),
                R.string.help_l_nearby, R.string.help_a_nearby, listOf("bidding", "tracking")),
            Topic("tracking", listOf(
                    "تتبع", "وين السائق", "وين وصل", "كم باقي", "وقت الوصول", "متبقي"),
                R.string.help_l_tracking, R.string.help_a_tracking, listOf("bidding", "favorites")),
            Topic("favorites", listOf(
                    "مفضله", "اماكني", "حفظ مكان", "عنواني", "البيت والشغل"),
                R.string.help_l_favorites, R.string.help_a_favorites, listOf("location_share", "ride")),
            Topic("location_share", listOf(
                    "واتساب موقع", "ارسللي موقعك", "شارك موقع", "لينك خرائط",
                    "رابط الموقع", "ابعتلي مكاني"),
                R.string.help_l_location_share, R.string.help_a_location_share, listOf("favorites", "gps")),
        )
    }
}
