/*
 * Runs the rider's booking screen: it holds the chosen pickup and destination points, the selected
 * service and the price, seat and whole-car settings, and wires the sheet's buttons to them in
 * setupSheet. loadConfig fetches server settings in a coroutine and refreshes the currency, search
 * radius, cancel reasons, emergency numbers and service catalog. mergePrices then combines the
 * catalog with the priced services. Saved places flow through the MyMap helpers, and every
 * successful create, update or delete is followed by loadFavorites so the cached list is
 * refreshed.
 */
package sy.taxi.app.ui

import android.text.InputType
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.osmdroid.util.GeoPoint
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Favorite
import sy.taxi.app.data.MyMap
import sy.taxi.app.data.ServiceOption
import sy.taxi.app.data.model.CancelReason
import sy.taxi.app.data.model.EmergencyNumbers
import sy.taxi.app.databinding.ActivityRiderBinding
import sy.taxi.app.ui.safety.SosManager
import sy.taxi.app.util.Ui

class RiderActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRiderBinding
    /**
     * Both points stay null until set; saveFavorite refuses to open its dialog while the chosen
     * one is null.
     */
    private var pickup: GeoPoint? = null
    private var destination: GeoPoint? = null
    private var pickupAddress = ""
    private var destAddress = ""

    private var services: List<ServiceOption> = emptyList()
    private var service: String = "taxi"

    /**
     * Changed in steps of 500 by the minus and plus buttons, for example 3000 becomes 3500 after
     * one tap on plus.
     */
    private var price: Double = 0.0
    private var currency = ""
    /**
     * Overwritten only by a positive value from the config, so a zero or negative server value
     * keeps the current radius.
     */
    private var searchRadiusKm = 0.0
    private var seatsNeeded = 1
    private var wholeCar = false

    // ⭐ المفضّلة
    private var favorites: List<sy.taxi.app.data.Favorite> = emptyList()

    // رقم الطوارئ حسب الدولة — يأتي من الإعدادات العامة.
    private var emergency: EmergencyNumbers = EmergencyNumbers.SYRIA

    // كتالوج الخدمات من الإعدادات العامة.
    private var catalog: List<ServiceOption> = emptyList()
    // أسباب إلغاء الراكب — من الإعدادات العامة.
    private var riderReasons: List<CancelReason> = emptyList()

    companion object

    /**
     * Any exception is swallowed and leaves the previous list in place; MyMap.syncSoon runs
     * whether or not the fetch succeeded.
     */
    private fun loadFavorites() {
        lifecycleScope.launch {
            try {
                val r = ApiClient.api.favorites()
                // The list is replaced only when a body exists and its success flag is true.
                r.body()?.takeIf { it.success }?.let { favorites = it.favorites }
            } catch (_: Exception) {}
            MyMap.syncSoon(this@RiderActivity)
        }
    }

    /**
     * Any kind other than "pickup" selects the destination. The point and address are captured
     * when the dialog opens, so later map changes do not affect what is saved.
     */
    private fun saveFavorite(kind: String) {
        val point = if (kind == "pickup") pickup else destination
        if (point == null) {
            Ui.toast(this, getString(R.string.rd_set_point_first))
            return
        }
        val addr = if (kind == "pickup") pickupAddress else destAddress
        val input = EditText(this).apply {
            hint = getString(R.string.rd_place_name)
            inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            setPadding(dp(20), dp(12), dp(20), dp(12))
        }
        val builder = AlertDialog.Builder(this)
            .setTitle(R.string.rd_save_place)
            .setView(input)
            .setNegativeButton(R.string.back, null)
            .setPositiveButton(R.string.save) { _, _ ->
                val name = input.text.toString().trim()
                // A blank or all-whitespace name is dropped without any message.
                if (name.isNotBlank()) addFavorite(name, "\u2b50", point, addr)
            }
        // The neutral button saves the point as home and ignores whatever name was typed.
        builder.setNeutralButton(R.string.rd_set_home) { _, _ -> saveHome(point, addr) }
        builder.show()
    }

    private fun saveHome(p: GeoPoint, addr: String) {
        // Looked up before the coroutine starts, so an existing home is updated rather than
        // duplicated.
        val home = homeFavorite()
        val body = mapOf(
            "label" to getString(R.string.rd_home),
            "lat" to p.latitude,
            "lng" to p.longitude,
            "address" to addr,
            "icon" to "\ud83c\udfe0"
        )
        lifecycleScope.launch {
            // المنزل موجود مسبقاً: يُحدَّث بدل إنشاء مكان ثانٍ
            val saved = if (home != null) MyMap.updateFavorite(this@RiderActivity, home, body)
            else MyMap.createFavorite(this@RiderActivity, body)
            // A null result counts as failure, and the list is not reloaded in that case.
            if (saved == null) {
                Ui.toast(this@RiderActivity, getString(R.string.rd_place_save_failed))
                return@launch
            }
            // loadFavorites starts its own coroutine, so the success toast can appear before the
            // refreshed list arrives.
            loadFavorites()
            Ui.toast(this@RiderActivity, getString(R.string.rd_place_saved))
        }
    }

    private fun addFavorite(label: String, icon: String, p: GeoPoint, addr: String) {
        lifecycleScope.launch {
            // The elvis branch reports failure and exits the coroutine when createFavorite returns
            // null.
            MyMap.createFavorite(this@RiderActivity, mapOf(
                "label" to label,
                "icon" to icon,
                "lat" to p.latitude,
                "lng" to p.longitude,
                "address" to addr
            )) ?: run {
                Ui.toast(this@RiderActivity, getString(R.string.rd_place_save_failed))
                return@launch
            }
            loadFavorites()
            Ui.toast(this@RiderActivity, getString(R.string.rd_place_saved))
        }
    }

    private fun confirmDeleteFavorite(f: Favorite) {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.rd_delete_place, f.label))
            .setNegativeButton(R.string.back, null)
            .setPositiveButton(R.string.rd_delete) { _, _ ->
                lifecycleScope.launch {
                    // The result of the delete is not inspected; the reload always follows once
                    // the call returns.
                    MyMap.deleteFavorite(this@RiderActivity, f)
                    loadFavorites()
                }
            }
            .show()
    }

    private fun setupSheet() {
        // binding must already be inflated, because every listener and render call here goes
        // through it.
        binding.requestButton.setOnClickListener { requestRide() }
        binding.optionsButton.setOnClickListener { showOptions() }
        // صوت الوصول: ضغطة للتسجيل، ضغطة مطوّلة للشرح.
        binding.voicePickupButton.setOnClickListener { recordPickupVoice() }
        binding.voicePickupButton.setOnLongClickListener {
            Ui.toast(this, getString(R.string.v411_pickup_title)); true
        }
        renderPickupVoice()
        binding.priceMinus.setOnClickListener { setPrice(price - 500.0) }
        binding.pricePlus.setOnClickListener { setPrice(price + 500.0) }
        binding.priceTap.setOnClickListener { askPrice { setPrice(it) } }
        binding.payRow.setOnClickListener { pickVoucher() }  // قسيمة تخفيض
        binding.departButton.setOnClickListener { pickDepartTime() }  // حجز بموعد مسبق
        binding.seatsMinus.setOnClickListener { setSeats(seatsNeeded - 1) }
        binding.seatsPlus.setOnClickListener { setSeats(seatsNeeded + 1) }
        // Whole-car mode changes the fare, so the seats view is redrawn and a new estimate is
        // requested.
        binding.wholeCarSwitch.setOnCheckedChangeListener { _, on ->
            wholeCar = on
            renderSeats()
            loadEstimate()  // تغيّر التسعيرة
        }
        renderServices()
        updateSubmit()
    }

    /** يجلب الإعدادات العامة والخدمات من الخادم. */
    private fun loadConfig() {
        // Any exception is swallowed, and every field keeps its earlier value or default.
        lifecycleScope.launch {
            try {
                val r = rideApi.config()
                val body = r.body()
                if (body != null && body.success) {
                    // A null or blank currency keeps the existing one.
                    body.currency?.takeIf { it.isNotBlank() }?.let { currency = it }
                    if (body.searchRadiusKm > 0.0) searchRadiusKm = body.searchRadiusKm
                    // Reasons with a null or blank key are discarded.
                    riderReasons = body.cancelReasons?.rider.orEmpty().filter { !it.key.isNullOrBlank() }
                    body.emergency?.let { emergency = it.or(EmergencyNumbers.SYRIA) }
                    SosManager.setNumbers(emergency)
                    val fresh = body.services.orEmpty().filter { !it.key.isNullOrBlank() }
                    // An empty service list leaves the catalog, the services and the selection
                    // untouched.
                    if (fresh.isNotEmpty()) {
                        catalog = fresh
                        services = mergePrices(services)
                        // services cannot be empty here, because mergePrices returns a list the
                        // same size as a non-empty catalog; the selection falls back to the first
                        // key.
                        if (services.none { it.key == service }) service = services.first().key
                        // The intercity box shows only when current() returns a service whose
                        // intercity flag is true.
                        binding.intercityBox.visibility = if (current()?.intercity == true) View.VISIBLE else View.GONE
                        renderServices()
                        loadNearby()
                    }
                }
            } catch (_: Exception) { }
        }
    }

    /**
     * يدمج الخدمات المسعّرة مع كتالوج الإعدادات: النصوص الفارغة والمقاعد تُكمَّل من الكتالوج،
     * وcargo/intercity تُفعَّل إن فُعّلت في أيٍّ منهما.
     */
    private fun mergePrices(priced: List<ServiceOption>): List<ServiceOption> {
        // The result follows catalog order, and priced entries whose key is not in the catalog are
        // dropped. For example, a catalog of taxi and moto with priced taxi (blank label, 0 seats)
        // and truck yields taxi with the catalog label and seats, then the catalog's moto; truck
        // is lost.
        if (catalog.isEmpty()) return priced // لا كتالوج: نعرض المسعّرة كما هي
        if (priced.isEmpty()) return catalog // لا أسعار: نعرض الكتالوج بلا أسعار
        val byKey = priced.associateBy { it.key }
        return catalog.map { c ->
            val p = byKey[c.key] ?: return@map c
            p.copy(
                label = p.label.ifBlank { c.label },
                hint = p.hint.ifBlank { c.hint },
                icon = p.icon.ifBlank { c.icon },
                cargo = p.cargo || c.cargo, intercity = p.intercity || c.intercity,
                seats = if (p.seats > 0) p.seats else c.seats // المقاعد من الخدمة المسعّرة أولاً، وإلا من الكتالوج
            )
        }
    }

    /**
     * Unrecognized keys fall back to the taxi drawable.
     */
    private fun serviceIcon(key: String): Int = when (key) {
        "moving" -> R.drawable.ic_moving
        "shipping" -> R.drawable.ic_shipping
        "moto" -> R.drawable.ic_moto
        "taxi" -> R.drawable.ic_taxi
        "cargo" -> R.drawable.ic_cargo
        "ebike" -> R.drawable.ic_ebike
        "truck" -> R.drawable.ic_truck
        "taxi_plus" -> R.drawable.ic_taxi_plus
        "intercity" -> R.drawable.ic_intercity
        "comfort" -> R.drawable.ic_comfort
        else -> R.drawable.ic_taxi
    }

}
