/*
 * Shows a gift page that lists the user's vouchers, redeems gift codes and, when the server
 * enables it, lets the user share their own referral code or claim a friend's. load() fetches
 * vouchers and referral data in one coroutine, keeps them in fields and then calls render(), which
 * rebuilds every card from those fields. render() also runs once before any data arrives, so the
 * redeem card is usable straight away. A successful redeem triggers a fresh load(), while a
 * referral claim only shows a toast. When the page is opened with the invite flag, it scrolls to
 * the invite section once, the first time that section exists.
 */
package sy.taxi.app.ui.account

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import java.util.Locale
import kotlinx.coroutines.launch
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.api.Account413Api
import sy.taxi.app.data.model.Referral413Response
import sy.taxi.app.data.model.Voucher413
import sy.taxi.app.data.model.Vouchers413Response
import sy.taxi.app.ui.AccountUi
import sy.taxi.app.util.Report
import sy.taxi.app.util.Ui

/**
 * "My gifts": live vouchers, gift-code redemption, and the invite-a-friend section.
 */
class VouchersActivity : Page413Activity() {

    override val titleRes = R.string.u413_vouchers_title
    override val iconRes = R.drawable.ic_wallet

    /**
     * Resolved through ApiClient.service on every access rather than held in a field.
     */
    private val api get() = ApiClient.service(Account413Api::class.java)
    /**
     * Last successful voucher response. A failed refresh leaves it in place, so the previous list
     * keeps showing.
     */
    private var data: Vouchers413Response? = null
    /**
     * Set only by a successful referral call and never cleared, so a failed referral request keeps
     * the last value.
     */
    private var referral: Referral413Response? = null
    /**
     * False until the first load finishes. While it is false, render() shows nothing under the
     * vouchers heading instead of an empty or error card.
     */
    private var loaded = false
    /**
     * True only when this load failed and no earlier data exists. A failed refresh after a good
     * load still shows the old list.
     */
    private var loadFailed = false
    /**
     * Heading view of the invite section from the latest render. It stays null when the referral
     * is missing or disabled.
     */
    private var inviteAnchor: View? = null
    /**
     * Makes the invite scroll happen at most once, even though render() runs after every load.
     */
    private var scrolledToInvite = false

    override fun onReady(savedInstanceState: Bundle?) {
        // Pull-to-refresh reruns the same load() as the first open.
        enableRefresh { load() }
        // Drawn before the network call, so the redeem card and section heading appear
        // immediately.
        render()
        load()
    }

    private fun load() {
        loading(true)
        lifecycleScope.launch {
            var ok = false
            try {
                val r = api.vouchers()
                // A successful response with an empty body does not count as success. A 404 is not
                // reported, but it still ends in the failed state when there is no earlier data.
                if (r.isSuccessful && r.body() != null) { data = r.body(); ok = true }
                else if (r.code() != 404) ApiClient.reportedError(r, "")
            } catch (e: Exception) { Report.networkError("vouchers", e) }
            // Runs after the voucher call whether or not that call succeeded, so a voucher failure
            // never hides the invite section.
            try {
                val r = api.referral()
                if (r.isSuccessful) referral = r.body()
            } catch (_: Exception) { /* the invite section is optional */ }
            loaded = true
            // Example: the first load fails, so ok=false and data=null, and the retry card shows.
            // A later refresh fails while data is set, so loadFailed=false and the old list stays.
            loadFailed = !ok && data == null
            loading(false)
            render()
        }
    }

    private fun render() {
        clear()
        val ctx: Context = this
        val cur = data?.currency.orEmpty()

        // ---- Redeem ----
        val redeem = Kit.card(ctx)
        redeem.addView(Kit.title(ctx, getString(R.string.u413_redeem_title), 17f))
        val row = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
        // text, all caps, no suggestions
        val code = Kit.field(ctx, getString(R.string.u413_redeem_hint), 528385, true)
        code.filters = arrayOf(InputFilter.LengthFilter(32))
        row.addView(code, LinearLayout.LayoutParams(0, -2, 1f))
        val btn = Kit.primary(ctx, getString(R.string.u413_redeem_btn))
        btn.layoutParams = LinearLayout.LayoutParams(-2, -2).apply { marginStart = Kit.dp(ctx, 8) }
        btn.setOnClickListener { redeem(code.text.toString(), btn) }
        row.addView(btn)
        redeem.addView(row, Kit.lp(top = Kit.dp(ctx, 4)))
        add(redeem, 8)

        // ---- Live vouchers ----
        add(Kit.section(ctx, getString(R.string.u413_vouchers_mine)))
        val d = data
        when {
            !loaded -> Unit
            // The retry action calls load() again. load() re-renders the whole page when it
            // finishes.
            loadFailed -> add(Kit.empty(ctx, "📡", getString(R.string.u413_load_failed),
                getString(R.string.u413_retry)) { load() })
            d == null || d.vouchers.isEmpty() -> add(Kit.empty(ctx, "🎟", getString(R.string.u413_vouchers_empty)))
            else -> {
                // Live vouchers are drawn at full opacity and show their remaining uses. Used and
                // expired ones are dimmed and hide that count.
                d.vouchers.forEach { add(voucherCard(it, cur, active = true), 10) }
                add(Kit.muted(ctx, getString(R.string.u413_v_how), 12f), 8)
            }
        }

        // ---- Used + expired ----
        if (d != null && (d.used.isNotEmpty() || d.expired.isNotEmpty())) {
            if (d.used.isNotEmpty()) {
                add(Kit.section(ctx, getString(R.string.u413_vouchers_used)))
                d.used.forEach { add(voucherCard(it, cur, active = false), 8) }
            }
            if (d.expired.isNotEmpty()) {
                add(Kit.section(ctx, getString(R.string.u413_vouchers_expired)))
                d.expired.forEach { add(voucherCard(it, cur, active = false), 8) }
            }
        }

        // ---- Invite a friend (only when enabled) ----
        referral?.takeIf { it.success && it.enabled }?.let { ref ->
            add(Kit.section(ctx, getString(R.string.u413_invite_title)).also { inviteAnchor = it })
            add(inviteCard(ref, cur))
            add(claimCard())
        }
        // Called on every render. Before the referral arrives the anchor is null, so the method
        // returns without setting the once-only flag and can still scroll after the next render.
        scrollToInvite()
    }

    private fun scrollToInvite() {
        if (scrolledToInvite || intent == null || !intent.getBooleanExtra(EXTRA_INVITE, false)) return
        val anchor = inviteAnchor ?: return
        scrolledToInvite = true
        // Posting delays reading anchor.top until the newly added views have been laid out.
        page.u413Scroll.post { page.u413Scroll.smoothScrollTo(0, anchor.top) }
    }

    // ---------- Vouchers ----------

    /** Discount summary: value, cap and minimum fare. */
    private fun describe(v: Voucher413, cur: String): String {
        val parts = ArrayList<String>()
        // Only kind "percent" is treated as a percentage. Any other kind is shown as a money
        // amount.
        parts.add(if (v.kind == "percent") getString(R.string.u413_v_percent, fmt(v.value))
        else getString(R.string.u413_v_amount, Ui.money(v.value, cur)))
        // A cap is shown only for percent vouchers with a positive cap. Example: percent 15, cap
        // 5000, minimum fare 10000 gives three parts joined by " · ".
        if (v.kind == "percent" && v.maxDiscount > 0)
            parts.add(getString(R.string.u413_v_max, Ui.money(v.maxDiscount, cur)))
        if (v.minFare > 0) parts.add(getString(R.string.u413_v_min, Ui.money(v.minFare, cur)))
        return parts.joinToString(" · ")
    }

    /**
     * Whole numbers drop the decimals, so 10.0 becomes "10". Other values keep one decimal in US
     * format, so 12.34 becomes "12.3".
     */
    private fun fmt(v: Double) = if (v == Math.floor(v)) v.toLong().toString()
    else String.format(Locale.US, "%.1f", v)

    private fun voucherCard(v: Voucher413, cur: String, active: Boolean): View {
        val ctx: Context = this
        val c = Kit.card(ctx, 14)
        if (!active) c.alpha = 0.6f

        val top = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
        top.addView(Kit.iconTile(ctx, 0, 44, "🎟"))
        val texts = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        // The title falls back from title to label to the discount summary. With neither title nor
        // label set, the summary appears both as the title and as the subtitle.
        texts.addView(Kit.title(ctx, v.title?.takeIf { it.isNotBlank() }
            ?: v.label?.takeIf { it.isNotBlank() } ?: describe(v, cur), 17f))
        texts.addView(Kit.text(ctx, describe(v, cur), 14f,
            if (active) R.attr.tsPrimaryDeep else R.attr.tsMuted, bold = true),
            Kit.lp(top = Kit.dp(ctx, 2)))
        val lp = LinearLayout.LayoutParams(0, -2, 1f)
        lp.marginStart = Kit.dp(ctx, 12)
        top.addView(texts, lp)
        c.addView(top)

        val facts = ArrayList<String>()
        val until = Fmt413.millis(v.validTo)
        // A date is shown only when Fmt413.millis returns a positive value for validTo.
        if (until > 0) facts.add(getString(R.string.u413_v_until, Fmt413.date(until)))
        // A remaining-uses count is shown only on live vouchers and only when it is above zero.
        v.usesLeft?.takeIf { it > 0 && active }?.let { facts.add(getString(R.string.u413_v_uses, it)) }
        if (facts.isNotEmpty())
            c.addView(Kit.muted(ctx, facts.joinToString(" · "), 12f),
                Kit.lp(top = Kit.dp(ctx, 8)))

        // The voucher code itself, when present.
        v.code?.takeIf { it.isNotBlank() }?.let { code ->
            c.addView(Kit.pill(ctx, code, R.attr.tsChip, R.attr.tsText).apply {
                // Forced left-to-right so the code reads correctly inside a right-to-left layout.
                textDirection = View.TEXT_DIRECTION_LTR
            }, LinearLayout.LayoutParams(-2, -2).apply { topMargin = Kit.dp(ctx, 8) })
        }
        return c
    }

    private fun redeem(raw: String, btn: View) {
        // Trimmed and upper-cased with the root locale, so locale-specific casing rules do not
        // change the code sent to the server.
        val code = raw.trim().uppercase(Locale.ROOT)
        if (code.isEmpty()) { Ui.toast(this, getString(R.string.u413_redeem_need)); return }
        // The button stays disabled until the request ends, which blocks double submits.
        btn.isEnabled = false
        loading(true)
        lifecycleScope.launch {
            try {
                val r = api.redeem(mapOf("code" to code))
                val body = r.body()
                if (r.isSuccessful && body?.success == true) {
                    Ui.buzz(this@VouchersActivity)
                    Ui.toast(this@VouchersActivity,
                        body.message?.takeIf { it.isNotBlank() } ?: getString(R.string.u413_redeemed))
                    // The new voucher shows up in the live list straight away.
                    loading(false); load()
                    return@launch
                } else {
                    val e = AccountUi.error(r, body?.error, body?.code,
                        getString(R.string.u413_load_failed), "vouchers/redeem")
                    Ui.toast(this@VouchersActivity,
                        if (r.code() == 404 && e.code.isEmpty()) getString(R.string.u413_old_server)
                        else e.message)
                }
            } catch (e: Exception) {
                Report.networkError("vouchers/redeem", e)
                Ui.toast(this@VouchersActivity, getString(R.string.login_conn_error))
            }
            loading(false); btn.isEnabled = true
        }
    }

    // ---------- Referral ----------

    private fun inviteCard(ref: Referral413Response, cur: String): View {
        val ctx: Context = this
        val c = Kit.card(ctx)
        c.addView(Kit.text(ctx, getString(R.string.u413_invite_text,
            Ui.money(ref.inviteeReward, cur), Ui.money(ref.inviterReward, cur)), 15f))

        val myCode = ref.code.orEmpty()

        c.addView(Kit.label(ctx, getString(R.string.u413_invite_code)))
        val codeBox = Kit.text(ctx, myCode, 28f, R.attr.tsPrimaryDeep, bold = true).apply {
            textDirection = View.TEXT_DIRECTION_LTR; textAlignment = View.TEXT_ALIGNMENT_CENTER
            letterSpacing = 0.15f
            background = Kit.shape(ctx, R.attr.tsPrimaryWash, Kit.radius(ctx, R.attr.tsCardRadius, 20) * 0.7f)
            setPadding(0, Kit.dp(ctx, 12), 0, Kit.dp(ctx, 12))
        }
        c.addView(codeBox, Kit.lp(top = Kit.dp(ctx, 6)))

        val shareText = ref.shareText?.takeIf { it.isNotBlank() }
            ?: getString(R.string.u413_share_text, myCode, ref.shareUrl.orEmpty()).trim()
        val btns = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL }
        btns.addView(Kit.ghost(ctx, getString(R.string.u413_copy)) { copy(myCode) },
            LinearLayout.LayoutParams(0, -2, 1f))
        btns.addView(Kit.ghost(ctx, getString(R.string.u413_share_whatsapp)) {
            AccountUi.openWhatsApp(this, "", shareText)
        }, LinearLayout.LayoutParams(0, -2, 1f).apply { marginStart = Kit.dp(ctx, 8) })
        c.addView(btns, Kit.lp(top = Kit.dp(ctx, 4)))
        c.addView(Kit.primary(ctx, getString(R.string.u413_share)) { share(shareText) })

        if (ref.invited > 0 || ref.rewarded > 0)
            c.addView(Kit.muted(ctx, getString(R.string.u413_invite_stats, ref.invited, ref.rewarded), 13f),
                Kit.lp(top = Kit.dp(ctx, 10)))
        return c
    }

    private fun claimCard(): View {
        val ctx: Context = this
        val c = Kit.card(ctx)
        c.addView(Kit.title(ctx, getString(R.string.u413_claim_title), 16f))
        val row = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
        // Same input setup as the redeem field.
        val input = Kit.field(ctx, getString(R.string.u413_claim_hint), 528385, true)
        row.addView(input, LinearLayout.LayoutParams(0, -2, 1f))
        val btn = Kit.ghost(ctx, getString(R.string.u413_redeem_btn))
        btn.layoutParams = LinearLayout.LayoutParams(-2, -2).apply { marginStart = Kit.dp(ctx, 8) }
        btn.setOnClickListener { claim(input.text.toString(), btn) }
        row.addView(btn)
        c.addView(row, Kit.lp(top = Kit.dp(ctx, 4)))
        // Sets its own top margin because render() adds it without a spacing argument.
        c.layoutParams = Kit.lp(top = Kit.dp(ctx, 12))
        return c
    }

    /** "Have a code?" — claims a friend's referral code. */
    private fun claim(raw: String, btn: View) {
        val code = raw.trim().uppercase(Locale.ROOT)
        if (code.isEmpty()) { Ui.toast(this, getString(R.string.u413_redeem_need)); return }
        btn.isEnabled = false
        loading(true)
        lifecycleScope.launch {
            try {
                val r = api.claimReferral(mapOf("code" to code))
                val body = r.body()
                if (r.isSuccessful && body?.success == true)
                    Ui.toast(this@VouchersActivity,
                        body.message?.takeIf { it.isNotBlank() } ?: getString(R.string.u413_claimed))
                else {
                    val e = AccountUi.error(r, body?.error, body?.code,
                        getString(R.string.u413_load_failed), "referral/claim")
                    Ui.toast(this@VouchersActivity, e.message)
                }
            } catch (e: Exception) {
                Report.networkError("referral/claim", e)
                Ui.toast(this@VouchersActivity, getString(R.string.login_conn_error))
            }
            loading(false); btn.isEnabled = true
        }
    }

    // ---------- Copy / share ----------

    private fun copy(value: String) {
        try {
            // A safe cast, so a missing clipboard service skips the copy but still shows the
            // copied toast.
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            cm?.setPrimaryClip(ClipData.newPlainText("code", value))
            Ui.toast(this, getString(R.string.u413_copied))
        } catch (_: Exception) { /* best effort */ }
    }

    private fun share(text: String) {
        val send = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, text) }
        // If no app can take the share intent, copy() puts the text on the clipboard and shows its
        // toast.
        try { startActivity(Intent.createChooser(send, getString(R.string.u413_share))) }
        catch (_: Exception) { copy(text) } // no share target → at least the text is on the clipboard
    }

    companion object {
        /**
         * The same key the intent factory writes and scrollToInvite() reads.
         */
        private const val EXTRA_INVITE = "invite"

        /** @param invite jump straight to the invite-a-friend section. */
        fun intent(ctx: Context, invite: Boolean = false) =
            Intent(ctx, VouchersActivity::class.java).putExtra("invite", invite)
    }
}
