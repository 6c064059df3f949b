/*
 * Runs the rider's main screen. It holds the pickup and destination points with their addresses,
 * shows them in the top card, lets the rider swap them, builds a row of favorite-place chips, and
 * opens an account and settings dialog. Several methods read and write the same fields: pickup,
 * destination, both addresses, pickupFavoriteId, activeRide and favorites. binding must be
 * assigned before setupTop, renderFields or limitSheet run. renderQuickChips is the only method
 * that checks binding first. After a swap, the map, the text fields, nearby drivers, the map
 * frame, the estimate and the submit state are refreshed in that order.
 */
package sy.taxi.app.ui

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.osmdroid.util.GeoPoint
import sy.taxi.app.R
import sy.taxi.app.data.Favorite
import sy.taxi.app.data.MyMap
import sy.taxi.app.data.Ride
import sy.taxi.app.data.Session
import sy.taxi.app.databinding.ActivityRiderBinding
import sy.taxi.app.ui.map.MapChooser
import sy.taxi.app.ui.map.MapStyles
import sy.taxi.app.ui.menu.RiderMenu
import sy.taxi.app.ui.safety.SosFlow
import sy.taxi.app.util.Geo
import sy.taxi.app.util.Lang
import sy.taxi.app.util.Ui

class RiderActivity : AppCompatActivity() {

    /**
     * The current ride. When isActive() is true, swapping and chip taps do nothing; chip taps also
     * show a busy toast.
     */
    var activeRide: Ride? = null
    lateinit var binding: ActivityRiderBinding
    var destination: GeoPoint? = null
    lateinit var mapHelper: MapHelper
    private lateinit var notices: NoticeCenter
    var pickup: GeoPoint? = null
    /**
     * Zero means the pickup did not come from a saved favorite. quickChip stores positive favorite
     * ids here, and a swap resets it to zero.
     */
    var pickupFavoriteId = 0
    private var sos414Button: View? = null
    private var pickupSource = ""
    /**
     * A blank address makes renderFields show the formatted coordinates instead.
     */
    var pickupAddress = ""
    var destAddress = ""
    var favorites: List<Favorite> = emptyList()

    /**
     * Caps the scroll area at the room left in 62% of the screen height. Example: root 2000px,
     * density 2, form footer 200px visible, live footer gone. room = 1240 − 200 − 48 = 992, which
     * is above dp(160) = 320. Content 1500px then gets 992, and content of 900px stays
     * WRAP_CONTENT.
     */
    private fun limitSheet() {
        // Before the first layout the height is 0, and room would turn negative.
        if (binding.root.height <= 0) {
            return
        }
        val footerH = (if (binding.formFooter.visibility == View.VISIBLE) binding.formFooter.height else 0) +
            (if (binding.liveFooter.visibility == View.VISIBLE) binding.liveFooter.height else 0)
        // المساحة المتاحة للمحتوى القابل للتمرير
        val room = (binding.root.height * 0.62f).toInt() - footerH - dp(24)
        val content = binding.sheetContent.height
        val target = if (room > dp(160) && content > room) room
        else ViewGroup.LayoutParams.WRAP_CONTENT
        if (binding.sheetScroll.layoutParams.height != target) {
            val t = target
            // The change is applied after the current layout pass. The post re-checks the height
            // so queued posts do not set the same value twice.
            binding.sheetScroll.post {
                val lp = binding.sheetScroll.layoutParams
                if (lp.height != t) {
                    lp.height = t
                    binding.sheetScroll.layoutParams = lp
                }
            }
        }
    }

    /**
     * The result is truncated, so 6dp at density 2.75 becomes 16px, not 17.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    private fun setupTop() {
        binding.pickupRow.setOnClickListener { openSearch("pickup") }
        binding.destRow.setOnClickListener { openSearch("dest") }
        binding.gpsButton.setOnClickListener { useMyLocation("pickup") }
        binding.swapButton.setOnClickListener { swapPoints() }
        binding.menuButton.setOnClickListener { RiderMenu.open(this) }
        binding.langButton.setOnClickListener { chooseLanguage() }
        // زر 414 صغير بنفس الصف، قبل عدّاد السائقين
        val s414 = SosFlow.smallButton(this, { activeRide?.id ?: 0 }, { pickup }) as View
        sos414Button = s414
        // indexOfChild returns −1 when the counter is not a child. Clamping to 0 then puts the
        // button first.
        val idx = binding.topCard.indexOfChild(binding.driversCount as View).coerceAtLeast(0)
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.marginEnd = dp(6)
        binding.topCard.addView(s414, idx, lp)
        renderFields()
    }

    fun renderFields() {
        // The stored address is preferred, with coordinates as the fallback. A null point shows an
        // empty field.
        binding.pickupText.text = pickup?.let { pickupAddress.ifBlank { Geo.format(it) } } ?: ""
        binding.destText.text = destination?.let { destAddress.ifBlank { Geo.format(it) } } ?: ""
        // The dimmed button stays clickable. swapPoints shows the toast when a point is missing.
        binding.swapButton.alpha = if (pickup != null && destination != null) 1f else 0.4f
    }

    /**
     * زر التبديل بين الحقلين يعكس النقطتين مع العناوين ثم يعيد تحميل
     * السائقين القريبين والتقدير. لا يعمل أثناء رحلة نشطة، وينبّه إن لم
     * تُحدَّد النقطتان.
     */
    private fun swapPoints() {
        if (activeRide?.isActive() == true) return
        val from = pickup
        val to = destination
        if (from != null && to != null) {
            // Saved before pickupAddress is overwritten two lines below.
            val fromAddress = pickupAddress
            pickup = to
            destination = from
            pickupAddress = destAddress
            destAddress = fromAddress
            pickupSource = "swap"
            // After a swap the pickup is the old destination, so it is no longer tied to a
            // favorite.
            pickupFavoriteId = 0
            mapHelper.setPoint("pickup", to, false)
            mapHelper.setPoint("dest", from, false)
            renderFields()
            loadNearby()
            frame()
            loadEstimate()
            updateSubmit()
            return
        }
        Ui.toast(this, getString(R.string.rd_set_points))
    }

    // ─── شريط الخدمات السريعة — chips فوق بطاقة الحقول ───────────
    // يستخدم قائمة المفضلة فقط. الصف يُخفى تلقائياً عند عدم وجود مفضلة.

    /**
     * بناء شريط الخدمات السريعة: البيت ثم العمل، وبعدها حتى ثماني مفضّلات
     * أخرى ذات اسم. الملصقات نصية صريحة مع الرمز وليست مجرد رموز.
     */
    private fun renderQuickChips() {
        // Favorites may arrive before the layout is bound. Then there is nothing to draw into.
        if (!::binding.isInitialized) return
        val row = binding.quickChipRow
        row.removeAllViews()
        val ordered = mutableListOf<Favorite>()
        fun addQuick(favorite: Favorite?) {
            if (favorite != null) {
                ordered += favorite
            }
        }
        addQuick(favorites.firstOrNull { it.kind == "home" })
        addQuick(favorites.firstOrNull { it.kind == "work" })
        // The other favorites must be labeled and not already listed. Newest ids come first,
        // capped at eight, so the row holds at most ten chips.
        favorites.filter {
            !ordered.contains(it) &&
                it.kind != "home" &&
                it.kind != "work" &&
                it.label.isNotBlank()
        }
            .sortedByDescending { it.id }
            .take(8)
            .forEach { addQuick(it) }
        ordered.forEach { f ->
            val chip = LayoutInflater.from(this)
                .inflate(R.layout.item_r413_chip, row, false) as TextView
            // An unlabeled home chip shows the localized "home" text. Any other unlabeled chip
            // shows its address.
            val label = if (f.kind == "home") f.label.ifBlank { getString(R.string.rd_home) }
            else f.label.ifBlank { f.address }
            chip.text = "${MyMap.emoji(f.kind)} $label"
            // Blank parts are dropped, so a chip without an address is read as its label alone.
            chip.contentDescription = listOf(label, f.address).filter { it.isNotBlank() }
                .joinToString(" · ")
            chip.setOnClickListener { quickChip(f) }
            // A long press requests a ride at once, while a tap only fills a field. Returning true
            // consumes the press so no click follows.
            chip.setOnLongClickListener {
                requestFromFavorite(f)
                true
            }
            row.addView(chip)
        }
        // The row is hidden when no favorite qualified.
        binding.quickChipScroll.visibility = if (ordered.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /** نقرة chips: تعبئة حقل واحد (pickup إذا فارغ وإلا dest). لا يستدعي
     *  requestRide — يترك للراكب ضغط «إرسال الطلب». */
    private fun quickChip(f: Favorite) {
        if (activeRide?.isActive() == true) {
            Ui.toast(this, getString(R.string.m412_busy))
            return
        }
        val p = GeoPoint(f.lat, f.lng)
        // Address comes first, then label, then the home text for home favorites. Otherwise it is
        // empty.
        val text = f.address.ifBlank { f.label.ifBlank { if (f.kind == "home") getString(R.string.rd_home) else "" } }
        if (pickup == null) {
            // Non-positive ids are stored as 0, the "no favorite" value.
            pickupFavoriteId = f.id.takeIf { it > 0 } ?: 0
            setPoint("pickup", p, source = "favorite", address = text)
        } else {
            setPoint("dest", p, source = "favorite", address = text)
        }
        // Only favorites with a positive id are reported. lifecycleScope cancels the call if the
        // activity is destroyed.
        if (f.id > 0) lifecycleScope.launch { FavoritesApi.use(f) }
    }

    /** قائمة الحساب والإعدادات؛ عنوانها تحية الراكب مع رقمه إن وُجد */
    private fun menu() {
        // A user with the driver role also sees an entry for returning to the driver screen, which
        // finishes this activity.
        val isDual = Session.role == "driver"
        data class MenuItem(val title: String, val action: () -> Unit)
        val items = buildList {
            if (isDual) {
                add(
                    MenuItem(getString(R.string.rd_back_driver)) {
                        startActivity(Intent(this@RiderActivity, DriverActivity::class.java))
                        finish()
                    },
                )
            }
            add(MenuItem(getString(R.string.r48_menu_trips)) {
                startActivity(TripsActivity.intent(this@RiderActivity))
            })
            add(MenuItem(getString(R.string.r48_menu_account)) {
                startActivity(ProfileActivity.intent(this@RiderActivity))
            })
            add(MenuItem(getString(R.string.notices_title)) {
                notices.showList()
            })
            if (MapStyles.chooserAvailable(this@RiderActivity)) {
                add(MenuItem(getString(R.string.m411_menu_style)) {
                    MapChooser.show(this@RiderActivity)
                })
            }
            if (MapStyles.offlineAvailable(this@RiderActivity)) {
                add(MenuItem(getString(R.string.m412_off_title)) {
                    MapChooser.showOffline(this@RiderActivity)
                })
            }
            add(MenuItem(getString(R.string.r48_menu_help)) {
                startActivity(HelpActivity.intent(this@RiderActivity))
            })
            add(MenuItem(getString(R.string.r48_menu_about)) {
                startActivity(InfoActivity.intent(this@RiderActivity))
            })
            /**
             * The label shows the current language's name, or nothing if Lang.NAMES has no entry
             * for it.
             */
            add(MenuItem(getString(R.string.language) + " · " + (Lang.NAMES[Lang.current()] ?: "")) {
                chooseLanguage()
            })
            add(MenuItem(getString(R.string.server_title) + " · " + Session.displayHost()) {
                ServerDialog.show(this@RiderActivity)
            })
            add(MenuItem(getString(R.string.logout)) { confirmLogout() })
        }
        // A blank name is passed as empty text, and trim removes the spacing the format leaves
        // around it.
        val who = getString(R.string.rd_hello, Session.name.ifBlank { "" }).trim()
        val phone = Session.phone.trim()
        AlertDialog.Builder(this)
            .setTitle(if (phone.isBlank()) who else "$who · \u2066$phone\u2069")
            .setItems(items.map { it.title }.toTypedArray()) { _, index ->
                items[index].action()
            }
            .show()
    }

    companion object
}
