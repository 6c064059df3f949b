/*
 * Builds and shows the rider's account menu as a bottom sheet, for both guests and signed-in
 * users. open() assembles a vertical layout with a header, a card of sectioned rows and a
 * horizontal bar of chips, then wraps it in a scroll view and shows it fully expanded. Every row,
 * chip and header action is wrapped by go, so the sheet is dismissed before the target screen or
 * dialog opens. Session.isLoggedIn() and Session.isDriver are read while the views are built, so
 * changing them only takes effect the next time the menu is opened. header() and chooseLanguage()
 * are private helpers used only by open().
 */
package sy.taxi.app.ui.menu

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import sy.taxi.app.R
import sy.taxi.app.data.Session
import sy.taxi.app.ui.AccountUi
import sy.taxi.app.ui.DriverActivity
import sy.taxi.app.ui.LoginActivity
import sy.taxi.app.ui.NoticeCenter
import sy.taxi.app.ui.ProfileActivity
import sy.taxi.app.ui.TripsActivity
import sy.taxi.app.ui.account.BecomeDriverActivity
import sy.taxi.app.ui.account.FeedbackActivity
import sy.taxi.app.ui.account.Kit
import sy.taxi.app.ui.account.Kit.dp
import sy.taxi.app.ui.account.MeCache
import sy.taxi.app.ui.account.OrdersActivity
import sy.taxi.app.ui.account.SavedPlacesActivity
import sy.taxi.app.ui.account.SettingsActivity
import sy.taxi.app.ui.account.VouchersActivity
import sy.taxi.app.ui.safety.EmergencyContactsActivity
import sy.taxi.app.ui.theme.Ts
import sy.taxi.app.util.ImageLoader
import sy.taxi.app.util.Lang

/**
 * القائمة المنسدلة للعميل — لكل المستخدمين: دخل أو لم يدخل.
 * Bottom sheet + tonal cards؛ الألوان من الثيم.
 */
object RiderMenu {

    /**
     * Builds and shows the whole menu on each call. It returns without showing anything when the
     * activity is finishing or destroyed, because a dialog cannot be attached to a dead window.
     */
    fun open(activity: AppCompatActivity) {
        if (activity.isFinishing || activity.isDestroyed) return
        val ctx = activity
        val sheet = BottomSheetDialog(ctx)
        // Any exception thrown by dismiss is swallowed, so a close from a dialog that is already
        // gone does not crash the click handler.
        val close = { try { sheet.dismiss() } catch (e: Exception) { } }
        // Every menu action closes the sheet first, then runs its own block.
        fun go(block: () -> Unit) = { close(); block() }

        // root holds the handle, header, card and chip bar, in that order.
        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(ctx, 16), dp(ctx, 6), dp(ctx, 16), dp(ctx, 20))
        }

        // مقبض
        root.addView(View(ctx).apply { setBackgroundResource(R.drawable.bg_handle) },
            LinearLayout.LayoutParams(dp(ctx, 40), dp(ctx, 4)).apply {
                gravity = android.view.Gravity.CENTER_HORIZONTAL
                bottomMargin = dp(ctx, 12)
            })

        // ── Header: Avatar + اسم + رقم + Bell
        root.addView(header(activity) { go(it) })

        // ── Cards (أقسام مرتبة)
        val cards = Kit.card(ctx, 6)

        // A top-level row with an icon and an optional subtitle. Its click goes through go, so the
        // sheet closes before onClick runs.
        fun main(titleRes: Int, icon: Int, sub: String? = null, onClick: () -> Unit) {
            cards.addView(Kit.row(ctx, activity.getString(titleRes), sub, icon, onClick = go(onClick)))
        }
        // A sub-row with no icon and no chevron. Its 68dp start padding indents it under the
        // preceding main row, and it is at least 48dp tall.
        fun child(titleRes: Int, onClick: () -> Unit) {
            val r = Kit.row(ctx, activity.getString(titleRes), chevron = false, onClick = go(onClick))
            r.setPaddingRelative(dp(ctx, 68), r.paddingTop, r.paddingEnd, r.paddingBottom)
            r.minimumHeight = dp(ctx, 48)
            cards.addView(r)
        }
        // A divider with 4dp above and below that separates one section from the next.
        fun gap() {
            cards.addView(Kit.divider(ctx),
                Kit.lp(top = dp(ctx, 4), bottom = dp(ctx, 4)))
        }

        // 1) الملف الشخصي
        main(R.string.u413_m_profile, R.drawable.ic_user) {
            activity.startActivity(ProfileActivity.intent(activity))
        }
        // This does the same thing as the main profile row; both open ProfileActivity with the
        // same intent.
        child(R.string.u413_m_personal) { activity.startActivity(ProfileActivity.intent(activity)) }
        child(R.string.u413_m_places) { activity.startActivity(SavedPlacesActivity.intent(activity)) }
        // Emergency contacts are listed only for signed-in users; guests never see this row.
        if (Session.isLoggedIn()) {
            child(R.string.s414_em_title) {
                activity.startActivity(EmergencyContactsActivity.intent(activity))
            }
        }
        gap()

        // 2) طلباتي — للجميع
        main(R.string.u413_m_orders, R.drawable.ic_route, activity.getString(R.string.u413_m_orders_sub)) {
            activity.startActivity(OrdersActivity.intent(activity))
        }
        gap()

        // 3) الإعدادات، الرصيد، الآراء — كل قسم مع فروعه
        main(R.string.u413_m_settings, R.drawable.ic_sliders) {
            activity.startActivity(SettingsActivity.intent(activity))
        }
        child(R.string.u413_m_appearance) {
            // The second argument is a section key passed to SettingsActivity; "contact" below is
            // handled the same way.
            activity.startActivity(SettingsActivity.intent(activity, "appearance"))
        }
        child(R.string.u413_m_contact) {
            activity.startActivity(SettingsActivity.intent(activity, "contact"))
        }
        gap()
        main(R.string.u413_m_vouchers, R.drawable.ic_wallet) {
            activity.startActivity(VouchersActivity.intent(activity))
        }
        child(R.string.u413_m_my_vouchers) { activity.startActivity(VouchersActivity.intent(activity)) }
        // Same destination as the row above, but with invite = true.
        child(R.string.u413_m_invite) { activity.startActivity(VouchersActivity.intent(activity, invite = true)) }
        gap()
        main(R.string.u413_m_feedback, R.drawable.ic_chat) {
            activity.startActivity(FeedbackActivity.intent(activity))
        }
        child(R.string.u413_fb_bug) { activity.startActivity(FeedbackActivity.intent(activity, "bug")) }
        child(R.string.u413_fb_idea) { activity.startActivity(FeedbackActivity.intent(activity, "idea")) }
        child(R.string.u413_fb_other) { activity.startActivity(FeedbackActivity.intent(activity, "other")) }
        gap()
        // 4) سائق مسجّل: العودة لوضع السائق؛ غير ذلك: «سجّل سائقاً» في نهاية القائمة.
        if (Session.isLoggedIn() && Session.isDriver) {
            // Starts DriverActivity and then finishes the current activity, so the rider screen is
            // removed from the back stack. The sheet has already been dismissed by go at this
            // point.
            main(R.string.rd_back_driver, R.drawable.ic_taxi) {
                activity.startActivity(Intent(activity, DriverActivity::class.java))
                activity.finish()
            }
        } else {
            main(R.string.u413_m_become_driver, R.drawable.ic_taxi,
                activity.getString(R.string.u413_m_become_driver_sub)) {
                activity.startActivity(BecomeDriverActivity.intent(activity))
            }
        }

        // The card is added only after every row is in place, 12dp below the header.
        root.addView(cards, Kit.lp(top = dp(ctx, 12)))

        // ── pill chips: الرحلات / الإشعارات / اللغة
        val chipBar = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL }
        fun chip(text: String, onClick: () -> Unit) {
            val b = Kit.pill(ctx, text).apply {
                setPadding(dp(ctx, 14), dp(ctx, 10), dp(ctx, 14), dp(ctx, 10))
                textSize = 14f
                isClickable = true
                isFocusable = true
                // go(onClick) returns a lambda, and the trailing () calls it right away: the sheet
                // closes, then onClick runs.
                setOnClickListener { go(onClick)() }
            }
            // -2 is WRAP_CONTENT for both width and height. Each chip keeps an 8dp end margin,
            // including the last one.
            chipBar.addView(b, LinearLayout.LayoutParams(-2, -2).apply { marginEnd = dp(ctx, 8) })
        }
        chip(activity.getString(R.string.r48_menu_trips)) {
            activity.startActivity(TripsActivity.intent(activity))
        }
        // The notices chip, like the header bell, appears only when signed in; guests get the
        // trips and language chips only.
        if (Session.isLoggedIn()) chip(activity.getString(R.string.notices_title)) {
            NoticeCenter(activity).showList()
        }
        // If the current language code has no entry in Lang.NAMES, the chip falls back to the
        // generic language label.
        val curLang = Lang.current(); val langLabel = Lang.NAMES[curLang] ?: activity.getString(R.string.language)
        chip("\uD83C\uDF10 $langLabel") { chooseLanguage(activity) }
        root.addView(HorizontalScrollView(ctx).apply {
            isHorizontalScrollBarEnabled = false; addView(chipBar)
        }, Kit.lp(top = dp(ctx, 14)))

        // The NestedScrollView lets the content scroll inside the sheet when it is taller than the
        // screen.
        val scroll = NestedScrollView(ctx).apply { addView(root) }
        sheet.setContentView(scroll)
        // Rounded top corners only on the sheet container.
        (scroll.parent as? View)?.let { p ->
            val bg = Kit.shape(ctx, R.attr.tsBg, 0f)
            val r = Ts.dpf(ctx, 24f)
            // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left, so with r = 24dp only the two top corners are rounded.
            bg.cornerRadii = floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f)
            p.background = bg
        }
        // The sheet opens fully expanded, and skipCollapsed makes a drag-down dismiss it directly
        // instead of stopping at a collapsed height.
        sheet.behavior.apply { state = BottomSheetBehavior.STATE_EXPANDED; skipCollapsed = true }
        sheet.show()
    }

    // يبني رأس القائمة: صورة + اسم + رقم الهاتف (أو زر الدخول للضيف) + جرس الإشعارات.
    private fun header(a: AppCompatActivity, go: (() -> Unit) -> () -> Unit): View {
        val ctx = a
        // go is open's closing wrapper: given a block, it returns a lambda that dismisses the
        // sheet and then runs the block.
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL
            setPadding(dp(ctx, 4), 0, dp(ctx, 4), 0)

            // The login state is read once here, so the name, avatar, subtitle and bell all follow
            // the same state for this build.
            val isIn = Session.isLoggedIn()
            // Guest fallback = u413_m_guest; when signed-in but name is blank,
            // use u413_m_profile.
            val name = if (isIn) MeCache.name.ifBlank { a.getString(R.string.u413_m_profile) }
                       else a.getString(R.string.u413_m_guest)

            // Avatar: the saved photo is used only for signed-in users.
            val avatar = ImageView(ctx).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                contentDescription = name
                // Guests always pass a null photo, even if MeCache still holds one from an earlier
                // session.
                ImageLoader.circle(this, if (isIn) MeCache.photo else null, name)
            }
            addView(avatar, LinearLayout.LayoutParams(dp(ctx, 60), dp(ctx, 60)))

            // For signed-in users the avatar opens the profile. Guest stays non-tappable.
            if (isIn) {
                // The wrapped lambda is built once and reused by the listener, so each tap closes
                // the sheet and then opens the profile.
                val toProfile = go {
                    a.startActivity(ProfileActivity.intent(a))
                }
                avatar.setOnClickListener { toProfile() }
            }

            val textCol = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
            textCol.addView(Kit.title(ctx, name, sizeSp = 21f).apply {
                maxLines = 1; ellipsize = TextUtils.TruncateAt.END
            })
            // A signed-in user with a blank phone gets no second line at all. The else-if branch
            // covers guests only.
            if (isIn && Session.phone.isNotBlank()) {
                // Signed-in: show the phone directly, with its direction isolated
                // so the number renders in one contiguous run.
                textCol.addView(Kit.muted(ctx, AccountUi.ltr(Session.phone), sizeSp = 14f),
                    Kit.lp(top = dp(ctx, 2)))
            } else if (!isIn) {
                // Guest: first-time auth CTA.
                textCol.addView(Kit.text(ctx, a.getString(R.string.u413_login_btn), sizeSp = 15f,
                    colorAttr = R.attr.tsPrimaryDeep, bold = true).apply {
                    val toLogin = go {
                        a.startActivity(Intent(a, LoginActivity::class.java))
                    }
                    setOnClickListener { toLogin() }
                }, Kit.lp(top = dp(ctx, 2)))
            }
            // Width 0 with weight 1 makes the text column take the remaining space. This keeps the
            // bell at the end and lets a long name ellipsize.
            addView(textCol, LinearLayout.LayoutParams(0, -2, 1f).apply { marginStart = dp(ctx, 14) })

            if (isIn) {
                addView(ImageButton(ctx).apply {
                    setImageResource(R.drawable.ic_bell)
                    imageTintList = Ts.list(ctx, R.attr.tsText)
                    background = Kit.pressable(ctx, Kit.shape(ctx, R.attr.tsChip, Ts.dpf(ctx, 16f)))
                    setPadding(dp(ctx, 12), dp(ctx, 12), dp(ctx, 12), dp(ctx, 12))
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    contentDescription = a.getString(R.string.notices_title)
                    val showNotices = go { NoticeCenter(a).showList() }
                    setOnClickListener { showNotices() }
                }, LinearLayout.LayoutParams(dp(ctx, 48), dp(ctx, 48)))
            }
        }
    }

    /**
     * Keys and values come from the same map, so index i in labels matches codes[i]. If the
     * current code is missing, indexOf returns -1 and no item is pre-checked. The dialog is
     * dismissed before Lang.set applies the chosen code.
     */
    private fun chooseLanguage(a: AppCompatActivity) {
        val codes = Lang.NAMES.keys.toList(); val labels = Lang.NAMES.values.toTypedArray()
        AlertDialog.Builder(a).setTitle(R.string.language)
            .setSingleChoiceItems(labels, codes.indexOf(Lang.current())) { d, i -> d.dismiss(); Lang.set(codes[i]) }
            .show()
    }
}
