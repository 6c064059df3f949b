/*
 * Builds a settings page as a stack of Kit sections and cards: theme picker, a contact area, app
 * preferences and a version footer. onReady renders at once with no remote data, then load fetches
 * a config and an info response in a coroutine and redraws only the contact container. Each
 * contact value prefers config.contact, then info, with blank strings skipped at each step. An
 * optional intent extra can request the contact section, and the scrolled flag keeps later
 * re-renders from scrolling again once the request is handled.
 */
package sy.taxi.app.ui.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Session
import sy.taxi.app.data.api.Account413Api
import sy.taxi.app.data.api.AccountApi
import sy.taxi.app.data.model.Config413
import sy.taxi.app.data.model.InfoResponse
import sy.taxi.app.ui.AccountUi
import sy.taxi.app.ui.HelpActivity
import sy.taxi.app.ui.InfoActivity
import sy.taxi.app.ui.ServerDialog
import sy.taxi.app.ui.map.MapChooser
import sy.taxi.app.ui.map.MapStyles
import sy.taxi.app.ui.theme.ThemeManager
import sy.taxi.app.ui.theme.ThemePicker
import sy.taxi.app.util.Lang

/**
 * Settings hub: theme selector, contact channels (phone / WhatsApp / email from
 * config.contact, falling back to info), support hours, legal links from config,
 * social links, app preferences and version. Deep link `section=contact` scrolls
 * to the contact block.
 */
class SettingsActivity : Page413Activity() {

    companion object {
        const val SECTION_APPEARANCE = "appearance"
        const val SECTION_CONTACT = "contact"
        private const val EXTRA_SECTION = "section"
        /**
         * A null section leaves the extra absent, so scrollToRequested returns early. Only
         * SECTION_CONTACT causes a scroll; any other value, SECTION_APPEARANCE included, just
         * marks the request as handled.
         */
        fun intent(ctx: Context, section: String? = null) =
            Intent(ctx, SettingsActivity::class.java).apply {
                if (section != null) putExtra(EXTRA_SECTION, section)
            }
    }

    override val needsLogin = false
    override val titleRes = R.string.u413_settings_title
    override val iconRes = R.drawable.ic_sliders

    /**
     * Both stay null until load gets a successful response. renderContact treats null as empty, so
     * the contact card shrinks rather than failing.
     */
    private var config: Config413? = null
    private var info: InfoResponse? = null
    private var contactAnchor: View? = null
    private var contactBox: LinearLayout? = null
    private var scrolled = false

    /**
     * Rendering comes before load so the page shows immediately. load later calls renderContact,
     * not render.
     */
    override fun onReady(savedInstanceState: Bundle?) {
        render()
        load()
    }

    private fun render() {
        // Clearing first and reassigning contactAnchor and contactBox below is what lets the
        // server dialog callback call render again without duplicating views.
        clear()
        val ctx: Context = this

        // Appearance — shared ThemePicker.
        add(Kit.section(ctx, getString(R.string.u413_appearance)))
        val card = Kit.card(ctx)
        card.addView(
            ThemePicker(this, ThemeManager.getTheme(), ThemeManager.getMode()) { t, m ->
                ThemeManager.set(this, t, m)
            }.view
        )
        add(card)

        // Contact — filled from config/info in load(); anchor for deep-link scroll.
        contactAnchor = Kit.section(ctx, getString(R.string.u413_contact))
        // Kept so scrollToRequested can read its top offset after layout.
        add(contactAnchor!!)
        contactBox = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        add(contactBox!!)
        // On the first render config and info are both null. Only the support chat row, the legal
        // section holding just About, and no social row appear.
        renderContact()

        // App preferences — language, map style, offline maps, server endpoint.
        add(Kit.section(ctx, getString(R.string.u413_app_section)))
        val app = Kit.card(ctx, padDp = 6)
        app.addView(Kit.row(ctx, getString(R.string.language),
            Lang.NAMES[Lang.current()], trailing = "", chevron = false, onClick = { chooseLanguage() }))
        // Map style and offline rows are added only when MapStyles reports them as available.
        if (MapStyles.chooserAvailable(ctx))
            app.addView(Kit.row(ctx, getString(R.string.m411_menu_style),
                trailing = "", chevron = false, onClick = { MapChooser.show(this) }))
        if (MapStyles.offlineAvailable(ctx))
            app.addView(Kit.row(ctx, getString(R.string.m412_off_title),
                trailing = "", chevron = false, onClick = { MapChooser.showOffline(this) }))
        // After an endpoint change the whole page is rebuilt, but load is not called again, so
        // contact data fetched earlier is reused.
        app.addView(Kit.row(ctx, getString(R.string.server_title),
            Session.displayHost(), trailing = "", chevron = false, onClick = {
                ServerDialog.show(this) { render() } // endpoint changed → rebuild the page
            }))
        add(app)

        add(Kit.muted(ctx, getString(R.string.u413_version, "2.8.0"), 12f)
            .apply { textAlignment = android.view.View.TEXT_ALIGNMENT_CENTER }, gap = 16)

        // Runs last so the contact anchor already exists when it is read.
        scrollToRequested()
    }

    /** Rebind contact rows from config (preferred) + info (fallback). */
    private fun renderContact() {
        val box = contactBox ?: return
        box.removeAllViews()
        val contact = config?.contact
        // Example: contact.phone is "  ", so ifBlank gives null and info.supportPhone is used. If
        // info is also null the result is "", and the row below is skipped.
        val phone = contact?.phone?.ifBlank { null } ?: info?.supportPhone.orEmpty()
        val email = contact?.email?.ifBlank { null } ?: info?.supportEmail.orEmpty()
        // WhatsApp has a third fallback, config.whatsappNumber, after config.contact and info.
        val wa = contact?.whatsapp?.ifBlank { null }
            ?: info?.whatsappNumber?.ifBlank { null }
            ?: config?.whatsappNumber.orEmpty()
        val hours = contact?.hours?.ifBlank { null } ?: info?.supportHours.orEmpty()
        val ctx: Context = this

        val card = Kit.card(ctx, padDp = 6)
        // Support chat — the first contact channel.
        card.addView(Kit.row(ctx, getString(R.string.u413_support), getString(R.string.u413_support_sub),
            R.drawable.ic_chat) { startActivity(HelpActivity.intent(this)) })
        if (phone.isNotBlank())
            // Each channel row appears only when its resolved value is non-blank.
            card.addView(Kit.row(ctx, getString(R.string.u413_call_us), AccountUi.ltr(phone), chevron = false) {
                AccountUi.dial(this, phone) })
        if (wa.isNotBlank())
            // The label shows wa with a leading "+", while openWhatsApp receives the raw wa value.
            card.addView(Kit.row(ctx, getString(R.string.u413_whatsapp_us),
                AccountUi.ltr("+" + wa.trimStart(*charArrayOf())), chevron = false) { AccountUi.openWhatsApp(this, wa, getString(R.string.info_wa_text_contact)) })
        if (email.isNotBlank())
            card.addView(Kit.row(ctx, getString(R.string.u413_email_us), email, chevron = false) {
                AccountUi.email(this, email) })
        if (hours.isNotBlank())
            card.addView(Kit.muted(ctx, getString(R.string.u413_hours, hours), 12f)
                .apply { setPadding(Kit.dp(ctx, 12), Kit.dp(ctx, 4), Kit.dp(ctx, 12), Kit.dp(ctx, 8)) })
        box.addView(card)

        // Legal — config is the source of truth; skip blank.
        box.addView(Kit.section(ctx, getString(R.string.u413_legal)))
        val legal = Kit.card(ctx, padDp = 6)
        // Entries missing a url or a title are dropped. Surviving urls go through absolute so
        // server-relative paths open against the site root.
        config?.legal.orEmpty().filter { !it.url.isNullOrBlank() && !it.title.isNullOrBlank() }.forEach { l ->
            legal.addView(Kit.row(ctx, l.title.orEmpty(), chevron = false, onClick = {
                AccountUi.openUrl(this, absolute(l.url.orEmpty())) }))
        }
        // About sits alongside the legal pages.
        legal.addView(Kit.row(ctx, getString(R.string.u413_about), chevron = false,
            onClick = { startActivity(InfoActivity.intent(this, "about")) }))
        box.addView(legal)

        // Social — render only non-blank.
        val social = config?.social
        // Each pair maps a label resource to a url. The filter drops null and blank urls, and the
        // social section is omitted when none remain.
        val socials = listOf(
            R.string.u413_facebook to social?.facebook,
            R.string.u413_instagram to social?.instagram,
            R.string.u413_x to social?.x,
            R.string.u413_tiktok to social?.tiktok
        ).filter { !it.second.isNullOrBlank() }
        if (socials.isNotEmpty()) {
            box.addView(Kit.section(ctx, getString(R.string.u413_social)))
            val soc = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL }
            socials.forEachIndexed { i, (label, url) ->
                val btn = Kit.pill(ctx, getString(label)).apply {
                    textSize = 14f
                    textAlignment = android.view.View.TEXT_ALIGNMENT_CENTER
                    setPadding(Kit.dp(ctx, 8), Kit.dp(ctx, 12), Kit.dp(ctx, 8), Kit.dp(ctx, 12))
                    isClickable = true; isFocusable = true
                    // The qualified this is needed because plain this here refers to the pill
                    // inside apply.
                    setOnClickListener { AccountUi.openUrl(this@SettingsActivity, url.orEmpty()) }
                }
                // Weight 1f with zero width gives every pill an equal share of the row. Only pills
                // after the first get a start margin.
                soc.addView(btn, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                    if (i > 0) marginStart = Kit.dp(ctx, 8)
                })
            }
            box.addView(soc)
        }

    }

    /** Resolves a server-relative path against the site root of the API base URL. */
    private fun absolute(u: String): String =
        if (u.startsWith("http://") || u.startsWith("https://")) u
        else Session.baseUrl.substringBefore("/api/taxi/v1").trimEnd('/') + "/" + u.trimStart('/')

    /** Deep-link `section=contact` scrolls to the contact block once laid out. */
    private fun scrollToRequested() {
        if (scrolled) return
        val want = intent?.getStringExtra(EXTRA_SECTION) ?: return
        // Any section other than contact is marked handled without scrolling.
        if (want != SECTION_CONTACT) { scrolled = true; return }
        val anchor = contactAnchor ?: return
        // Posting defers the scroll until the view has been laid out, so anchor.top holds a
        // measured value. scrolled is set only once the scroll actually runs.
        page.u413Scroll.post {
            page.u413Scroll.smoothScrollTo(0, anchor.top)
            scrolled = true
        }
    }

    private fun load() {
        loading(true)
        lifecycleScope.launch {
            // Each request has its own try, so a failed config fetch does not stop the info fetch.
            // A non-success response or an exception leaves the previous value in place.
            try { ApiClient.service(Account413Api::class.java).config().let { if (it.isSuccessful) config = it.body() } } catch (_: Exception) {}
            try { ApiClient.service(AccountApi::class.java).info().let { if (it.isSuccessful) info = it.body() } } catch (_: Exception) {}
            loading(false)
            // Only contactBox is rebuilt. The rest of the page and any pending scroll are left
            // untouched.
            renderContact()
        }
    }

    private fun chooseLanguage() {
        // Keys and labels come from the same map, so dialog index i maps back to keys[i]. If
        // Lang.current() is not a key, indexOf gives -1 and no item starts checked.
        val keys = Lang.NAMES.keys.toList()
        val labels = Lang.NAMES.values.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle(R.string.language)
            .setSingleChoiceItems(labels, keys.indexOf(Lang.current())) { d, i ->
                d.dismiss()
                // The language is applied through Lang.set; this method itself does not re-render
                // the page.
                Lang.set(keys[i])
            }
            .show()
    }

}
