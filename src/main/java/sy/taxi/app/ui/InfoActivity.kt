/*
 * Shows a two-tab information screen whose About and Contact pages are built once from string
 * resources and then filled with live values from a single info request. onCreate wires the tab
 * and contact buttons, restores the requested tab, renders once with no data and starts load. load
 * stores the response in info, sets loaded and calls renderInfo again, which shows or hides each
 * contact row, the WhatsApp cards and the update card depending on which fields are non-blank.
 * Button handlers read info when clicked, so they use whatever the last successful fetch stored.
 * isNewer decides whether the server's app version is later than this build's.
 */
package sy.taxi.app.ui

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.api.AccountApi
import sy.taxi.app.data.model.InfoResponse
import sy.taxi.app.databinding.ActivityInfoBinding
import sy.taxi.app.databinding.ItemInfoSectionBinding
import sy.taxi.app.util.Edge
import sy.taxi.app.util.Report

/**
 * Two-tab standalone page: "About" and "Contact us" (WhatsApp, phone, email, hours).
 * Both tabs read the same single /info fetch.
 */
class InfoActivity : AppCompatActivity() {

    /**
     * Holds the views that every method here reads or changes; it is assigned first in onCreate,
     * and every other method depends on that.
     */
    private lateinit var binding: ActivityInfoBinding
    /**
     * Stays null until a response succeeds with a body; a failed request leaves it unchanged, so
     * renderInfo then treats all contact fields as empty.
     */
    private var info: InfoResponse? = null
    /**
     * Becomes true once the first fetch finishes, whether it succeeded or failed; until then
     * renderInfo keeps the "missing WhatsApp" message hidden, so it doesn't flash while the
     * request is still running.
     */
    private var loaded = false
    /**
     * The active tab, written by showPage and saved in onSaveInstanceState so the same tab returns
     * after the activity is recreated.
     */
    private var page = PAGE_ABOUT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Edge.apply(this)

        if (resources.configuration.layoutDirection == android.util.LayoutDirection.RTL) {
            // Mirrors the back arrow horizontally in right-to-left layouts so it points the way
            // the reading direction expects.
            binding.infoBack.scaleX = -1f
        }
        binding.infoBack.setOnClickListener { finish() }

        binding.infoTabAbout.setOnClickListener { showPage(PAGE_ABOUT) }
        binding.infoTabContact.setOnClickListener { showPage(PAGE_CONTACT) }

        // The static copy is identical every visit – build it once here, not per render.
        buildAbout()
        buildContact()

        // The same version literal is passed to isNewer in renderInfo, so the shown version and
        // the update check agree.
        binding.aboutVersion.text = getString(R.string.info_version, "2.8.0")
        binding.aboutWhatsApp.setOnClickListener {
            // Until load succeeds, the number passed here is an empty string.
            AccountUi.openWhatsApp(this, info?.whatsappNumber.orEmpty(), getString(R.string.info_wa_text_about))
        }
        binding.contactWhatsApp.setOnClickListener {
            AccountUi.openWhatsApp(this, info?.whatsappNumber.orEmpty(), getString(R.string.info_wa_text_contact))
        }
        binding.contactPhone.setOnClickListener {
            AccountUi.dial(this, info?.supportPhone.orEmpty())
        }
        binding.contactEmail.setOnClickListener {
            AccountUi.email(this, info?.supportEmail.orEmpty())
        }
        binding.aboutUpdateButton.setOnClickListener {
            AccountUi.openUrl(this, info?.app?.url.orEmpty())
        }

        // The saved state wins over the launch intent, so a rotation keeps the tab the user
        // switched to rather than the one first requested.
        val requested = savedInstanceState?.getString(EXTRA_PAGE)
            ?: intent?.getStringExtra(EXTRA_PAGE)
        // Any value other than the contact key, including null or an unknown string, falls back to
        // About.
        showPage(if (requested == PAGE_CONTACT) PAGE_CONTACT else PAGE_ABOUT)

        // This first pass runs with info null and loaded false, so the data-driven rows start
        // hidden rather than showing their layout defaults.
        renderInfo()
        load()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(EXTRA_PAGE, page)
    }

    /** Switches between the two pages; the title + icon follow the active tab. */
    private fun showPage(target: String) {
        page = target
        val about = target == PAGE_ABOUT
        binding.aboutPage.visibility = if (about) View.VISIBLE else View.GONE
        binding.contactPage.visibility = if (about) View.GONE else View.VISIBLE
        binding.infoTabAbout.isSelected = about
        binding.infoTabContact.isSelected = !about
        binding.infoTitle.setText(if (about) R.string.info_about_title else R.string.info_contact_title)
        binding.infoSubtitle.setText(if (about) R.string.info_about_subtitle else R.string.info_contact_subtitle)
        binding.infoIcon.setImageResource(if (about) R.drawable.ic_taxi else R.drawable.ic_chat)
        // Resets the scroll position because both pages share one scroll container, so otherwise a
        // new tab would open partway down.
        binding.infoScroll.scrollTo(0, 0)
    }

    companion object {
        /**
         * The same key is used for the launch extra and the saved-state entry, which is why
         * onCreate can read either one with a single lookup.
         */
        private const val EXTRA_PAGE = "page"
        const val PAGE_ABOUT = "about"
        const val PAGE_CONTACT = "contact"

        /**
         * Builds the launch intent; callers pass PAGE_ABOUT or PAGE_CONTACT, and any other value
         * opens About.
         */
        fun intent(ctx: Context, page: String = PAGE_ABOUT) =
            Intent(ctx, InfoActivity::class.java).putExtra(EXTRA_PAGE, page)
    }

    /** An "info section" card: a bold header over one or more explanatory paragraphs. */
    private fun section(parent: LinearLayout, title: Int, vararg paragraphs: CharSequence) {
        // Inflating with attachToRoot true appends the block to parent right away, so a section's
        // child index equals the order of section calls; softenSecondParagraph and buildContact
        // rely on this.
        val block = ItemInfoSectionBinding.inflate(layoutInflater, parent, true)
        block.infoSectionTitle.setText(title)
        // Paragraphs are added in argument order, so child k of the card is the (k+1)th paragraph.
        for (p in paragraphs) block.infoSectionCard.addView(paragraph(p))
    }

    /** A body-copy line — small and readable. */
    private fun paragraph(text: CharSequence): TextView = TextView(this).apply {
        this.text = text
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setTextColor(ContextCompat.getColor(context, R.color.ink))
        // The extra line spacing and the top margin below are given in dp and converted to pixels,
        // e.g. a density of 2 gives 6px of extra spacing and a 16px margin.
        setLineSpacing(3f * resources.displayMetrics.density, 1f)
        textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
        ).apply { topMargin = (8 * resources.displayMetrics.density).toInt() }
    }

    /** Bold lead-in followed by a newline and the supporting sentence. */
    private fun boldLead(head: Int, body: Int): CharSequence {
        val b = SpannableStringBuilder(getString(head))
        // The span is set before anything is appended and is exclusive at both ends, so only the
        // heading is bold and the appended newline and body stay regular.
        b.setSpan(StyleSpan(Typeface.BOLD), 0, b.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        b.append("\n").append(getString(body))
        return b
    }

    /** Builds the About page from app strings — no network. */
    private fun buildAbout() {
        val parent = binding.aboutSections
        // Clearing first means a second call rebuilds the page instead of stacking duplicate
        // sections.
        parent.removeAllViews()
        section(parent, R.string.info_about_what_h,
            getString(R.string.info_about_what_p1),
            getString(R.string.info_about_what_p2))
        section(parent, R.string.info_about_why_h,
            getString(R.string.info_about_why_p1),
            getString(R.string.info_about_why_p2))
        section(parent, R.string.info_about_what_do_h,
            boldLead(R.string.info_about_city_h, R.string.info_about_city_p),
            boldLead(R.string.info_about_intercity_h, R.string.info_about_intercity_p),
            boldLead(R.string.info_about_share_h, R.string.info_about_share_p),
            boldLead(R.string.info_about_pay_h, R.string.info_about_pay_p))
        section(parent, R.string.info_about_pricing_h,
            getString(R.string.info_about_pricing_p1),
            getString(R.string.info_about_pricing_p2))

        // Privacy & safety section.
        section(parent, R.string.info_about_privacy_h,
            getString(R.string.info_about_privacy_p1),
            getString(R.string.info_about_privacy_p2))

        // Render the 2nd paragraph of the first, pricing and privacy sections
        // in the slightly softer ink.
        softenSecondParagraph(parent, listOf(0, 3, 4))

        // "Still have a question? WhatsApp us." – one line.
        val ask = SpannableStringBuilder(getString(R.string.info_about_have_q))
        // Only the question part is bold; the text appended after it keeps the regular weight for
        // the same reason as in boldLead.
        ask.setSpan(StyleSpan(Typeface.BOLD), 0, ask.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ask.append(" ").append(getString(R.string.info_about_contact_direct))
        binding.aboutWaText.text = ask
    }

    /** Renders the explanatory (2nd) paragraph of the given sections in soft ink. */
    private fun softenSecondParagraph(parent: LinearLayout, sections: List<Int>) {
        val soft = ContextCompat.getColor(this, R.color.ink_soft)
        for (i in sections) {
            // A missing child or card is skipped instead of throwing, so an index past the end
            // does nothing.
            val card = parent.getChildAt(i)
                ?.findViewById<LinearLayout?>(R.id.infoSectionCard) ?: continue
            (card.getChildAt(1) as? TextView)?.setTextColor(soft)
        }
    }

    /** Builds the Contact page's FAQ from app strings; the live bits are set in renderInfo. */
    private fun buildContact() {
        val parent = binding.contactSections
        // Clearing first means a second call rebuilds the page instead of stacking duplicate
        // sections.
        parent.removeAllViews()
        section(parent, R.string.info_contact_before_h,
            getString(R.string.info_contact_before_intro),
            boldLead(R.string.info_contact_q_pw, R.string.info_contact_a_pw),
            boldLead(R.string.info_contact_q_city, R.string.info_contact_a_city),
            boldLead(R.string.info_contact_q_gps, R.string.info_contact_a_gps),
            boldLead(R.string.info_contact_q_driver, R.string.info_contact_a_driver))

        // Render the intro in the softer tone.
        parent.getChildAt(0)
            ?.findViewById<LinearLayout?>(R.id.infoSectionCard)
            ?.getChildAt(0)
            ?.let { (it as? TextView)?.setTextColor(ContextCompat.getColor(this, R.color.ink_soft)) }
    }

    /**
     * Runs on lifecycleScope, so the request is cancelled if the activity is destroyed, and the
     * views are only updated while the activity exists.
     */
    private fun load() {
        binding.infoProgress.visibility = View.VISIBLE
        lifecycleScope.launch {
            try {
                val resp = ApiClient.service(AccountApi::class.java).info()
                binding.infoProgress.visibility = View.GONE
                val body = resp.body()
                // A body is accepted only on a successful status; otherwise the error is reported
                // and the missing-WhatsApp message is set to the load-failed text.
                if (resp.isSuccessful && body != null) info = body
                else {
                    ApiClient.reportedError(resp, getString(R.string.info_load_failed))
                    binding.contactWaMissing.setText(R.string.info_load_failed)
                }
            } catch (e: Exception) {
                binding.infoProgress.visibility = View.GONE
                Report.networkError("info", e)
                binding.contactWaMissing.setText(R.string.info_load_failed)
            }
            // Set on every path before the final render, so the missing-WhatsApp message can
            // appear after a failure or when the server sends no number.
            loaded = true
            renderInfo()
        }
    }

    /** Applies the fetched /info to both tabs. */
    private fun renderInfo() {
        val i = info
        // Keeps digits only, e.g. "+1 (234) 56" becomes "123456"; anything without digits ends up
        // empty and hides both WhatsApp entries.
        val wa = i?.whatsappNumber.orEmpty().replace(Regex("[^0-9]"), "")
        val hours = i?.supportHours.orEmpty().trim()

        // --- About tab: WhatsApp pill (needs a number) ---
        binding.aboutWaCard.visibility = if (wa.isNotEmpty()) View.VISIBLE else View.GONE

        // --- Contact tab ---
        binding.contactWaSub.text = if (hours.isNotEmpty())
            getString(R.string.info_contact_wa_hours, hours) else getString(R.string.info_contact_wa_fastest)
        binding.contactWhatsApp.visibility = if (wa.isNotEmpty()) View.VISIBLE else View.GONE
        binding.contactWaIntro.visibility = if (wa.isNotEmpty()) View.VISIBLE else View.GONE
        // Shown only when the fetch has finished and still produced no number.
        binding.contactWaMissing.visibility =
            if (wa.isEmpty() && loaded) View.VISIBLE else View.GONE

        // "Other ways to reach us".
        val phone = i?.supportPhone.orEmpty().trim()
        val email = i?.supportEmail.orEmpty().trim()
        // The "other ways" block is hidden only when both phone and email are blank.
        binding.contactOther.visibility =
            if (phone.isNotEmpty() || email.isNotEmpty()) View.VISIBLE else View.GONE
        binding.contactPhone.visibility = if (phone.isNotEmpty()) View.VISIBLE else View.GONE
        // The text is set even when the row is hidden, so the row always reflects the latest
        // render.
        binding.contactPhone.text = getString(R.string.info_contact_phone) + " " + AccountUi.ltr(phone)
        binding.contactEmail.visibility = if (email.isNotEmpty()) View.VISIBLE else View.GONE
        binding.contactEmail.text = getString(R.string.info_contact_email) + " " + AccountUi.ltr(email)
        binding.contactHours.visibility = if (hours.isNotEmpty()) View.VISIBLE else View.GONE
        binding.contactHours.text =
            if (hours.isNotEmpty()) getString(R.string.info_contact_hours, hours) else ""

        // --- Update card: shown only when the deployed version is strictly newer
        // than this build and a download link exists.
        val app = i?.app
        // All three checks must pass: an app entry, a non-blank url and version, and a strictly
        // newer version.
        val showUpdate = app != null && app.url.isNotBlank() && app.version.isNotBlank() &&
            isNewer(app.version, "2.8.0")
        binding.aboutUpdateCard.visibility = if (showUpdate) View.VISIBLE else View.GONE
        if (showUpdate) {
            // Blank size or date entries are dropped before joining, e.g. size "12 MB" with a
            // blank date gives "12 MB" with no separator; app is asserted non-null because
            // showUpdate is only true when it is.
            val meta = listOf(app!!.size, app.date).filter { it.isNotBlank() }.joinToString(" · ")
            binding.aboutUpdateText.text =
                getString(R.string.info_update_available, AccountUi.ltr(app.version)) +
                    if (meta.isNotEmpty()) "\n" + AccountUi.ltr(meta) else ""
        }
    }

    /** Strictly-newer comparison on dot/dash/space-separated numeric parts. */
    private fun isNewer(remote: String, local: String): Boolean {
        /** Numeric parts of a dot/dash/space-separated version string. */
        fun parts(s: String) = s.split('.', '-', ' ').mapNotNull { it.toIntOrNull() }

        // Segments that don't parse as integers are dropped, e.g. "2.8.0-beta" gives [2, 8, 0].
        val r = parts(remote)
        val l = parts(local)
        // The shorter list counts as padded with zeros, e.g. "2.10" against "2.8.0" compares 2
        // with 2, then 10 with 8, and returns true.
        for (k in 0 until maxOf(r.size, l.size)) {
            val a = r.getOrNull(k) ?: 0
            val b = l.getOrNull(k) ?: 0
            if (a != b) return a > b
        }
        // Equal versions, such as "2.8" against "2.8.0", are not newer, so the update card stays
        // hidden.
        return false
    }

}
