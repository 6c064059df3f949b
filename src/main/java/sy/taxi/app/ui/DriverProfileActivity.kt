/*
 * Loads the driver's profile, fills a form of personal, vehicle and service fields, validates it
 * and hands the entered values to saveDriverProfile as a map. load stores the driver, the allowed
 * services, the vehicle and condition catalogs and the server's missing-field list; fill,
 * renderServices and renderBanner redraw the views from that shared state. validate marks both
 * local errors and the fields the server lists as missing, but only local errors block saving.
 * Photo uploads run on their own coroutine, replace driver and, when sent, missing from the
 * response, and then redraw the banner.
 */
package sy.taxi.app.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import java.io.File
import java.io.IOException
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import sy.taxi.app.R
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.CatalogOption
import sy.taxi.app.data.DriverInfo
import sy.taxi.app.data.Places
import sy.taxi.app.data.api.DriverApi
import sy.taxi.app.data.api.ProfileApi
import sy.taxi.app.data.model.ProfileGateField
import sy.taxi.app.databinding.ActivityDriverProfileBinding
import sy.taxi.app.ui.account.PhotoPick
import sy.taxi.app.util.Edge
import sy.taxi.app.util.Report
import sy.taxi.app.util.Ui

/**
 * ملف السائق: البيانات الشخصية والمركبة والخدمات والصورة.
 *
 * يُحمَّل من driver/profile (السائق، الخدمات المسموحة، أنواع المركبات وحالاتها، الحقول
 * الناقصة) ويُحفظ عبر [saveDriverProfile] بمفاتيح DriverInfo نفسها. الحقول الناقصة التي
 * يذكرها الخادم تظهر في بطاقة التنبيه وتُعلَّم على النموذج.
 */
class DriverProfileActivity : AppCompatActivity() {

    lateinit var binding: ActivityDriverProfileBinding
    /**
     * Last profile from load or a photo upload; null before the first successful load.
     */
    var driver: DriverInfo? = null
    /** الحقول الناقصة كما أرسلها الخادم؛ null = غير معروف. */
    var missing: List<CatalogOption>? = null
    /**
     * Services drawn as checkboxes by renderServices.
     */
    var allowed: List<CatalogOption> = emptyList()
    /** حُفظ الملف مكتملاً للتو فتغيّرت الخدمات: تبقى الشاشة مفتوحة لاختيارها. */
    var justSaved = false
    /**
     * Set just before saveDriverProfile is launched, so repeated taps on save return early.
     */
    var saving = false

    /**
     * Catalogs behind the two spinners; choice maps a spinner position back to a key in them.
     */
    private var vehicles: List<CatalogOption> = emptyList()
    private var conditions: List<CatalogOption> = emptyList()
    /** اسم المدينة كما يُرسل للخادم (النص الظاهر من Places.label). */
    private var city = ""
    /**
     * Blocks new picks and a second upload while one is running.
     */
    private var uploading = false

    /**
     * Created as a field so it exists before onCreate; each picked image is passed to uploadPhoto.
     */
    private val photos = PhotoPick(this, "driver_profile") { uploadPhoto(it) }

    /**
     * Resolved through ApiClient.service on each access.
     */
    private val api get() = ApiClient.service(DriverApi::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDriverProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Edge.apply(this)

        // Mirrors the back arrow in right-to-left layouts.
        if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) binding.profileBack.scaleX = -1f
        binding.profileBack.setOnClickListener { finish() }
        binding.retryButton.setOnClickListener { load() }
        // city keeps place.name, which is what save sends, while the view shows the Places label.
        binding.cityInput.setOnClickListener {
            PlacePicker.show(this, getString(R.string.d48_city_pick)) { place ->
                city = place.name
                binding.cityInput.text = Places.label(place)
            }
        }
        binding.photoGalleryButton.setOnClickListener { if (!uploading) photos.gallery() }
        binding.photoCameraButton.setOnClickListener { if (!uploading) photos.camera() }
        binding.saveButton.setOnClickListener { save() }

        // Refreshes places in the background while load runs, for use by findByName and label.
        lifecycleScope.launch { Places.refresh(this@DriverProfileActivity) }
        load()
    }

    private fun load() {
        // Only the progress bar shows until the result decides between the form and the error box.
        binding.profileProgress.visibility = View.VISIBLE
        binding.profileForm.visibility = View.GONE
        binding.loadErrorBox.visibility = View.GONE
        lifecycleScope.launch {
            try {
                val r = api.profile()
                val b = r.body()
                if (r.isSuccessful && b != null && b.success) {
                    driver = b.driver
                    allowed = b.allowedServices
                    vehicles = b.vehicles
                    conditions = b.conditions
                    // The top-level list is used first. The driver's own list is used only when
                    // profileCompleteFlag is set; otherwise missing stays null, meaning unknown.
                    missing = b.missingFields ?: b.driver?.takeIf { it.profileCompleteFlag != null }?.missingFields
                    fill()
                    binding.profileForm.visibility = View.VISIBLE
                } else {
                    // The body's error wins, then the error ApiClient reports for the response,
                    // then the generic load text.
                    showLoadError(b?.error ?: ApiClient.reportedError(r, getString(R.string.d48_err_load)))
                }
            } catch (e: Exception) {
                Report.networkError("driver/profile", e)
                showLoadError(getString(R.string.drv_err_connection))
            } finally {
                // Hides the progress bar in every outcome.
                binding.profileProgress.visibility = View.GONE
            }
        }
    }

    private fun showLoadError(text: String) {
        binding.loadErrorText.text = text
        binding.loadErrorBox.visibility = View.VISIBLE
    }

    /** يملأ النموذج من [driver]، ثم الخدمات والتنبيه. */
    fun fill() {
        // An empty DriverInfo gives blank fields when no driver came back.
        val d = driver ?: DriverInfo()
        binding.fullNameInput.setText(d.fullName.ifBlank { d.name })
        binding.nationalIdInput.setText(d.nationalId)
        binding.licenseInput.setText(d.licenseNo)
        city = d.city
        // A blank city shows nothing, a known city shows its label, and an unknown one shows the
        // raw name.
        binding.cityInput.text = if (d.city.isBlank()) "" else Places.findByName(this, d.city)?.let { Places.label(it) } ?: d.city
        // Any other value checks genderNone, which validate rejects.
        binding.genderGroup.check(when (d.gender) {
            "male" -> R.id.genderMale
            "female" -> R.id.genderFemale
            else -> R.id.genderNone
        })
        bindChoices(binding.vehicleTypeSpinner, vehicles, d.vehicleType)
        bindChoices(binding.conditionSpinner, conditions, d.vehicleCondition)
        binding.carMakeInput.setText(d.carMake)
        binding.carModelInput.setText(d.carModel)
        binding.carColorInput.setText(d.carColor)
        // Zero values show as empty fields rather than "0".
        binding.carYearInput.setText(if (d.carYear > 0) d.carYear.toString() else "")
        binding.plateInput.setText(d.plateNo.ifBlank { d.plate })
        binding.seatsInput.setText(if (d.seats > 0) d.seats.toString() else "")
        binding.cargoInput.setText(if (d.cargoKg > 0) d.cargoKg.toString() else "")
        binding.intercityCheck.isChecked = d.acceptsIntercity
        showPhoto(d.photoUrl)
        renderServices()
        renderBanner()
    }

    /** القائمة تبدأ بخيار فارغ «اختر…» ثم الكتالوج؛ المفتاح المحفوظ يُحدَّد إن وُجد. */
    private fun bindChoices(spinner: android.widget.Spinner, options: List<CatalogOption>, selected: String) {
        // Position 0 is the placeholder, so each option sits one position after its list index.
        val labels = listOf(getString(R.string.dp_choose)) + options.map { it.label.ifBlank { it.key } }
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, labels).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        // An unknown key gives indexOfFirst -1 and so position 0; a key at index 2 selects
        // position 3.
        spinner.setSelection(options.indexOfFirst { it.key == selected } + 1)
    }

    /**
     * The placeholder at position 0 becomes index -1, getOrNull returns null and the result is "".
     */
    private fun choice(spinner: android.widget.Spinner, options: List<CatalogOption>): String =
        options.getOrNull(spinner.selectedItemPosition - 1)?.key ?: ""

    private fun showPhoto(url: String) {
        binding.photoStatus.text = getString(if (url.isBlank()) R.string.p49_photo_hint else R.string.p49_photo_title)
        RidePhoto.bindSingle(binding.photoPreview, url, hideWhenEmpty = false)
    }

    /** خانة لكل خدمة مسموحة لمركبة السائق، مؤشَّرة إن كان يقدّمها. */
    fun renderServices() {
        // Boxes are rebuilt from scratch; each tag holds the service key that save reads back.
        binding.servicesBox.removeAllViews()
        val mine = driver?.services.orEmpty()
        allowed.forEach { option ->
            binding.servicesBox.addView(CheckBox(this).apply {
                text = option.label.ifBlank { option.key }
                tag = option.key
                // Boxes start checked for services the driver already has.
                isChecked = option.key in mine
            })
        }
        binding.servicesHint.text = getString(if (allowed.isEmpty()) R.string.d48_no_services else R.string.drv_my_vehicle_services)
    }

    /** بطاقة التنبيه: الحقول الناقصة، أو «اكتمل الملف» بعد حفظ غيّر الخدمات. */
    fun renderBanner() {
        // The missing list takes priority over the saved message, and the card hides when neither
        // applies.
        val still = currentMissing()
        when {
            still.isNotEmpty() -> {
                binding.noticeTitle.setText(R.string.p49_missing_title)
                binding.noticeBody.setText(R.string.d48_profile_incomplete)
                binding.missingList.text = ProfileGate.labels(still.map { ProfileGateField(it.key, it.label) })
                binding.missingList.visibility = View.VISIBLE
                binding.noticeCard.visibility = View.VISIBLE
            }
            justSaved -> {
                binding.noticeTitle.setText(R.string.p49_complete_title)
                binding.noticeBody.setText(R.string.p49_complete_body)
                binding.missingList.visibility = View.GONE
                binding.noticeCard.visibility = View.VISIBLE
            }
            else -> binding.noticeCard.visibility = View.GONE
        }
    }

    /** آخر قائمة ناقصة معروفة من الخادم. */
    fun currentMissing(): List<CatalogOption> = missing.orEmpty()

    fun joinLabels(list: List<CatalogOption>): String =
        list.map { it.label.ifBlank { it.key } }.joinToString(getString(R.string.p49_list_sep))

    /**
     * يتحقق من النموذج ويعلّم الحقول: الخاطئة محلياً والتي يذكرها الخادم ناقصة.
     * يرجع false إن بقي في النموذج خطأ يمنع الحفظ.
     */
    fun validate(): Boolean {
        // Keys the server reported missing, used only for colouring.
        val fromServer = currentMissing().map { it.key }.toSet()
        var ok = true
        // Sets or clears the input error and clears ok on a local error. The label turns red for a
        // local error or a server-missing key, but a server key alone does not block saving.
        fun mark(label: TextView, key: String, error: String?, input: EditText? = null) {
            input?.error = error
            if (error != null) ok = false
            val bad = error != null || key in fromServer
            label.setTextColor(ContextCompat.getColor(this, if (bad) R.color.danger else R.color.ink))
        }
        fun required(input: EditText) = if (input.text.isBlank()) getString(R.string.p49_err_required) else null

        mark(binding.labelFullName, "fullName", required(binding.fullNameInput), binding.fullNameInput)
        mark(binding.labelNationalId, "nationalId", required(binding.nationalIdInput), binding.nationalIdInput)
        mark(binding.labelLicense, "licenseNo", required(binding.licenseInput), binding.licenseInput)
        mark(binding.labelCity, "city", if (city.isBlank()) getString(R.string.p49_err_required) else null)
        // The city view gets its own error because it is passed to mark without an input.
        binding.cityInput.error = if (city.isBlank()) getString(R.string.p49_err_required) else null
        val gender = binding.genderGroup.checkedRadioButtonId
        // Nothing checked, or genderNone, counts as invalid.
        val genderBad = gender != R.id.genderMale && gender != R.id.genderFemale
        binding.genderError.visibility = if (genderBad) View.VISIBLE else View.GONE
        mark(binding.labelGender, "gender", if (genderBad) getString(R.string.p49_err_gender) else null)
        mark(binding.labelVehicleType, "vehicleType",
            if (choice(binding.vehicleTypeSpinner, vehicles).isEmpty()) getString(R.string.p49_err_required) else null)
        mark(binding.labelCondition, "vehicleCondition",
            if (choice(binding.conditionSpinner, conditions).isEmpty()) getString(R.string.p49_err_required) else null)
        mark(binding.labelCarMake, "carMake", required(binding.carMakeInput), binding.carMakeInput)
        mark(binding.labelCarModel, "carModel", required(binding.carModelInput), binding.carModelInput)
        mark(binding.labelCarColor, "carColor", required(binding.carColorInput), binding.carColorInput)
        val year = binding.carYearInput.text.toString().trim().toIntOrNull()
        val thisYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)
        // If the current year is Y, years from 1970 through Y+1 pass; blank or non-numeric input
        // fails.
        mark(binding.labelCarYear, "carYear", if (year == null || year !in 1970..thisYear + 1) getString(R.string.p49_err_year) else null,
            binding.carYearInput)
        mark(binding.labelPlate, "plateNo", required(binding.plateInput), binding.plateInput)
        val seats = binding.seatsInput.text.toString().trim().toIntOrNull()
        // Seats must be a whole number from 1 to 8.
        mark(binding.labelSeats, "seats", if (seats == null || seats !in 1..8) getString(R.string.p49_err_seats) else null,
            binding.seatsInput)
        // الحمولة اختيارية هنا؛ إن طلبها الخادم لنوع المركبة تُعلَّم فقط.
        val cargo = binding.cargoInput.text.toString().trim()
        // Empty input passes. "abc" parses to null and is treated as -1, and "-5" is negative, so
        // both fail.
        val cargoBad = cargo.isNotEmpty() && (cargo.toIntOrNull() ?: -1) < 0
        mark(binding.labelCargo, "cargoKg", if (cargoBad) getString(R.string.p49_err_cargo) else null, binding.cargoInput)
        // Photo and services are only coloured from the server list and never clear ok.
        binding.labelPhoto.setTextColor(ContextCompat.getColor(this, if ("photo" in fromServer) R.color.danger else R.color.ink))
        binding.servicesHint.setTextColor(ContextCompat.getColor(this, if ("services" in fromServer) R.color.danger else R.color.ink_soft))
        return ok
    }

    private fun save() {
        if (saving) return
        // Nothing is sent while any local error remains.
        if (!validate()) {
            Ui.toast(this, getString(R.string.p49_fix_errors))
            return
        }
        saving = true
        binding.saveButton.isEnabled = false
        binding.saveButton.text = getString(R.string.d48_saving)
        // Built only after validate passed, so the toInt calls on year and seats parse values it
        // already accepted.
        val body = mutableMapOf<String, Any?>(
            "fullName" to binding.fullNameInput.text.toString().trim(),
            "nationalId" to binding.nationalIdInput.text.toString().trim(),
            "licenseNo" to binding.licenseInput.text.toString().trim(),
            "city" to city,
            "gender" to if (binding.genderGroup.checkedRadioButtonId == R.id.genderFemale) "female" else "male",
            "vehicleType" to choice(binding.vehicleTypeSpinner, vehicles),
            "vehicleCondition" to choice(binding.conditionSpinner, conditions),
            "carMake" to binding.carMakeInput.text.toString().trim(),
            "carModel" to binding.carModelInput.text.toString().trim(),
            "carColor" to binding.carColorInput.text.toString().trim(),
            "carYear" to binding.carYearInput.text.toString().trim().toInt(),
            "plateNo" to binding.plateInput.text.toString().trim(),
            "seats" to binding.seatsInput.text.toString().trim().toInt(),
            "cargoKg" to (binding.cargoInput.text.toString().trim().toIntOrNull() ?: 0),
            "acceptsIntercity" to binding.intercityCheck.isChecked,
            "services" to (0 until binding.servicesBox.childCount).map { binding.servicesBox.getChildAt(it) }
                .filter { it is CheckBox && it.isChecked }.map { it.tag as String },
        )
        lifecycleScope.launch { saveDriverProfile(body) }
    }

    /** يجهّز الصورة المختارة للرفع (ملف + معاينة). */
    suspend fun preparePhoto(uri: Uri): Pair<File, Bitmap> =
        PhotoPick.prepare(this, uri, "upload-driver.jpg") ?: throw IOException("unreadable image")

    private fun uploadPhoto(uri: Uri) {
        if (uploading) return
        uploading = true
        binding.photoProgress.visibility = View.VISIBLE
        binding.photoStatus.text = getString(R.string.p49_photo_uploading)
        binding.photoGalleryButton.isEnabled = false
        binding.photoCameraButton.isEnabled = false
        lifecycleScope.launch {
            var file: File? = null
            try {
                // A read failure shows a toast, restores the stored photo and leaves the
                // coroutine; finally still runs and re-enables the buttons.
                val (f, bmp) = try { preparedPhoto(uri) } catch (_: IOException) {
                    Ui.toast(this@DriverProfileActivity, getString(R.string.p49_photo_read_failed))
                    showPhoto(driver?.photoUrl.orEmpty())
                    return@launch
                }
                file = f
                // معاينة فورية قبل انتهاء الرفع.
                binding.photoPreview.setImageBitmap(bmp)
                // Sent as form field "photo" with file name photo.jpg and an image/jpeg body.
                val part = MultipartBody.Part.createFormData("photo", "photo.jpg", f.asRequestBody("image/jpeg".toMediaType()))
                val r = ApiClient.service(ProfileApi::class.java).uploadPhoto(part)
                val b = r.body()
                if (r.isSuccessful && b != null && b.success) {
                    // Drops the old URL from RidePhoto before driver is replaced.
                    RidePhoto.forget(driver?.photoUrl)
                    // A full driver in the response wins. Otherwise the current driver, or an
                    // empty one, is copied with the new photoUrl.
                    driver = b.driver ?: (driver ?: DriverInfo()).copy(photoUrl = b.photoUrl)
                    // missing is replaced only when the response includes a list.
                    b.missingFields?.let { missing = it }
                    binding.photoStatus.text = getString(R.string.p49_photo_uploaded)
                    Ui.buzz(this@DriverProfileActivity)
                    renderBanner()
                } else {
                    Ui.toast(this@DriverProfileActivity, b?.error ?: ApiClient.reportedError(r, getString(R.string.p49_photo_failed)))
                    showPhoto(driver?.photoUrl.orEmpty())
                }
            } catch (e: Exception) {
                Report.networkError("driver/photo", e)
                Ui.toast(this@DriverProfileActivity, getString(R.string.drv_err_connection))
                showPhoto(driver?.photoUrl.orEmpty())
            } finally {
                // The prepared temp file is deleted in every outcome; it is still null when
                // reading failed.
                file?.delete()
                uploading = false
                binding.photoProgress.visibility = View.GONE
                binding.photoGalleryButton.isEnabled = true
                binding.photoCameraButton.isEnabled = true
            }
        }
    }

    companion object {
        /**
         * Plain intent with no extras; the screen loads everything itself.
         */
        fun intent(ctx: Context) = Intent(ctx, DriverProfileActivity::class.java)
    }
}
