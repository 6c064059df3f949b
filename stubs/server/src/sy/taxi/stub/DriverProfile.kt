// Driver profile, documents, service radius, base location and readiness of the backend stand-in
// (stands in for the real driver-accounts service): the profile stores what the driver gives and
// works out what is still missing; uploaded photos are kept in memory and served back by URL.
// Availability and location are the ride store's DriverState (s.rides.driver(id)), which a save
// keeps in step with the profile; going online (driver/availability, in the driver area) asks
// profileGate(call, account) first.
package sy.taxi.stub

import java.util.Collections
import java.util.UUID
import java.util.WeakHashMap

class StoredFile(val url: String, val at: Long = now())

class DriverProfileData(val accountId: Int) {
    var fullName = ""
    var nationalId = ""
    var licenseNo = ""
    var city = ""
    var gender = ""
    var vehicleType = ""
    var vehicleCondition = ""
    var carMake = ""
    var carModel = ""
    var carColor = ""
    var carYear = 0
    var plateNo = ""
    var seats = 4
    var cargoKg = 0
    var services = listOf<String>()
    var acceptsIntercity = false
    var photoUrl = ""
    var serviceRadius = 0.0

    var license: StoredFile? = null
    var idDoc: StoredFile? = null
    val cars = mutableListOf<Pair<Int, StoredFile>>()
    var nextCar = 1
    /** "pending" until an operator approves or rejects ("approved", "rejected"). */
    var docsReview = "pending"
    var rejectReason = ""
    /** Documents are due within a week of the driver's first visit. */
    val docsDeadline = now() + 7 * 24 * 3600

    val docsComplete: Boolean get() = license != null && idDoc != null && cars.isNotEmpty()
    /** 1 once an operator approved the documents, else 0: what every reply about this driver answers. */
    val approvalStatus: Int get() = if (docsReview == "approved") 1 else 0
    /** The first car photo, as the rider sees the car. */
    val carPhotoUrl: String get() = cars.firstOrNull()?.second?.url.orEmpty()
}

class DriverProfiles {
    val byAccount = mutableMapOf<Int, DriverProfileData>()
    val files = mutableMapOf<String, Pair<ByteArray, String>>()
}

private val profileStates: MutableMap<StubServer, DriverProfiles> = Collections.synchronizedMap(WeakHashMap())

fun driverProfilesOf(s: StubServer): DriverProfiles = profileStates.getOrPut(s) { DriverProfiles() }

/** One driver's profile (made empty on first use). */
fun driverProfileOf(s: StubServer, a: Account): DriverProfileData =
    driverProfilesOf(s).let { st -> synchronized(st) { st.byAccount.getOrPut(a.id) { DriverProfileData(a.id) } } }

const val MAX_RADIUS = 10.0
private const val MAX_CARS = 5

/** Vehicle types and the services each may offer. */
private val VEHICLES = linkedMapOf(
    "car" to listOf("taxi", "comfort", "intercity", "shipping"),
    "van" to listOf("taxi_plus", "intercity", "cargo", "shipping"),
    "moto" to listOf("moto", "shipping"),
    "ebike" to listOf("ebike", "shipping"),
    "pickup" to listOf("cargo", "moving"),
    "truck" to listOf("truck", "moving"),
)
private val CONDITIONS = listOf("excellent", "good", "acceptable")
private val CARGO_TYPES = setOf("pickup", "truck")

private val LABELS_EN = mapOf(
    "car" to "Car", "van" to "Van", "moto" to "Motorbike", "ebike" to "E-bike", "pickup" to "Pickup", "truck" to "Truck",
    "excellent" to "Excellent", "good" to "Good", "acceptable" to "Acceptable",
    "taxi" to "Taxi", "comfort" to "Comfort", "intercity" to "Intercity", "shipping" to "Parcels", "taxi_plus" to "Taxi plus",
    "cargo" to "Cargo", "moto" to "Motorbike", "ebike" to "E-bike", "moving" to "Moving", "truck" to "Truck",
    "fullName" to "Full name", "nationalId" to "National ID", "licenseNo" to "Licence number", "city" to "City",
    "gender" to "Gender", "vehicleType" to "Vehicle type", "vehicleCondition" to "Vehicle condition",
    "carMake" to "Car make", "carModel" to "Car model", "carColor" to "Car colour", "carYear" to "Car year",
    "plateNo" to "Plate number", "seats" to "Seats", "cargoKg" to "Load (kg)", "services" to "Services", "photo" to "Photo",
    "licensePhoto" to "Driving licence photo", "idPhoto" to "ID photo", "carPhoto" to "Car photo",
    "location" to "Base location", "available" to "Online", "profile_title" to "Driver profile", "docs_title" to "Documents",
)
private val LABELS_AR = mapOf(
    "car" to "سيارة", "van" to "فان", "moto" to "دراجة نارية", "ebike" to "دراجة كهربائية", "pickup" to "بيك أب", "truck" to "شاحنة",
    "excellent" to "ممتازة", "good" to "جيدة", "acceptable" to "مقبولة",
    "taxi" to "تكسي", "comfort" to "مريحة", "intercity" to "بين المدن", "shipping" to "طرود", "taxi_plus" to "تكسي بلس",
    "cargo" to "بضائع", "moving" to "نقل أثاث",
    "fullName" to "الاسم الكامل", "nationalId" to "الرقم الوطني", "licenseNo" to "رقم الرخصة", "city" to "المدينة",
    "gender" to "الجنس", "vehicleType" to "نوع المركبة", "vehicleCondition" to "حالة المركبة",
    "carMake" to "الشركة المصنّعة", "carModel" to "الطراز", "carColor" to "اللون", "carYear" to "سنة الصنع",
    "plateNo" to "رقم اللوحة", "seats" to "المقاعد", "cargoKg" to "الحمولة (كغ)", "services" to "الخدمات", "photo" to "الصورة",
    "licensePhoto" to "صورة رخصة القيادة", "idPhoto" to "صورة الهوية", "carPhoto" to "صورة السيارة",
    "location" to "موقع الانطلاق", "available" to "متصل", "profile_title" to "ملف السائق", "docs_title" to "الوثائق",
)

private fun Call.arabic() = headers.entries.firstOrNull { it.key.equals("Accept-Language", true) }?.value?.firstOrNull()
    ?.startsWith("ar") ?: false

private fun Call.label(key: String): String = (if (arabic()) LABELS_AR[key] else null) ?: LABELS_EN[key] ?: key
fun Call.options(keys: List<String>) = keys.map { mapOf("key" to it, "label" to label(it)) }

/** Profile fields the driver has not given yet, in form order. */
fun missingProfileFields(p: DriverProfileData): List<String> = buildList {
    if (p.fullName.isBlank()) add("fullName")
    if (p.nationalId.isBlank()) add("nationalId")
    if (p.licenseNo.isBlank()) add("licenseNo")
    if (p.city.isBlank()) add("city")
    if (p.gender !in setOf("male", "female")) add("gender")
    if (p.vehicleType !in VEHICLES) add("vehicleType")
    if (p.vehicleCondition !in CONDITIONS) add("vehicleCondition")
    if (p.carMake.isBlank()) add("carMake")
    if (p.carModel.isBlank()) add("carModel")
    if (p.carColor.isBlank()) add("carColor")
    if (p.carYear == 0) add("carYear")
    if (p.plateNo.isBlank()) add("plateNo")
    if (p.vehicleType in CARGO_TYPES && p.cargoKg <= 0) add("cargoKg")
    if (p.services.isEmpty()) add("services")
    if (p.photoUrl.isBlank()) add("photo")
}

/** Documents still missing, under the keys the app's gate knows as documents. */
fun missingDocs(p: DriverProfileData): List<String> = buildList {
    if (p.license == null) add("licensePhoto")
    if (p.idDoc == null) add("idPhoto")
    if (p.cars.isEmpty()) add("carPhoto")
}

/**
 * The check before a driver goes online: null when profile and documents are complete, else the
 * reply to send (403 `profile_incomplete` with `missingFields`). Helper "driver"'s availability
 * route returns it as is.
 */
fun profileGate(c: Call, a: Account): Reply? {
    val p = driverProfileOf(c.server, a)
    val missing = missingProfileFields(p) + missingDocs(p)
    if (missing.isEmpty()) return null
    val text = if (c.arabic()) "أكمل ملفك الشخصي ووثائقك قبل استقبال الطلبات" else "Complete your profile and documents before taking requests"
    return Reply(403, mapOf("success" to false, "code" to "profile_incomplete", "error" to text, "message" to text,
        "missingFields" to c.options(missing)))
}

private fun radiusLabel(c: Call, r: Double): String =
    if (r <= 0) (if (c.arabic()) "بلا حد" else "No limit")
    else (if (r % 1.0 == 0.0) r.toInt().toString() else r.toString()) + (if (c.arabic()) " كم" else " km")

private fun docsJson(p: DriverProfileData): Map<String, Any?> = mapOf(
    "license" to p.license?.let { mapOf("url" to it.url, "at" to it.at) },
    "id" to p.idDoc?.let { mapOf("url" to it.url, "at" to it.at) },
    "cars" to p.cars.map { (n, f) -> mapOf("n" to n, "url" to f.url, "at" to f.at) },
    "complete" to p.docsComplete,
    "status" to if (p.docsReview == "rejected") "rejected" else if (!p.docsComplete) "missing" else p.docsReview,
    "rejectReason" to p.rejectReason.ifBlank { null },
    "deadline" to if (p.docsComplete) null else p.docsDeadline,
)

private fun driverJson(c: Call, a: Account, p: DriverProfileData): Map<String, Any?> {
    val missing = missingProfileFields(p)
    val live = c.server.rides.driver(a.id)
    return linkedMapOf(
        "id" to a.id, "name" to a.name, "phone" to a.phone, "city" to p.city,
        "car" to listOf(p.carMake, p.carModel, p.carColor).filter { it.isNotBlank() }.joinToString(" "),
        "plate" to p.plateNo, "seats" to p.seats, "lat" to live.lat, "lng" to live.lng,
        "isOnline" to live.available, "isAvailable" to live.available, "rating" to live.rating, "ratingCount" to live.ratingCount, "acceptsIntercity" to p.acceptsIntercity,
        "approvalStatus" to p.approvalStatus,
        "vehicleType" to p.vehicleType, "vehicleTypeLabel" to p.vehicleType.takeIf { it.isNotBlank() }?.let { c.label(it) }.orEmpty(),
        "vehicleCondition" to p.vehicleCondition,
        "vehicleConditionLabel" to p.vehicleCondition.takeIf { it.isNotBlank() }?.let { c.label(it) }.orEmpty(),
        "carYear" to p.carYear, "cargoKg" to p.cargoKg, "services" to p.services, "isFemale" to (p.gender == "female"),
        "fullName" to p.fullName, "nationalId" to p.nationalId, "licenseNo" to p.licenseNo,
        "carMake" to p.carMake, "carModel" to p.carModel, "carColor" to p.carColor, "plateNo" to p.plateNo,
        "gender" to p.gender, "serviceRadius" to p.serviceRadius, "serviceRadiusLabel" to radiusLabel(c, p.serviceRadius),
        "hasProfile" to missing.isEmpty(), "profileComplete" to missing.isEmpty(), "missingFields" to c.options(missing),
        "photoUrl" to p.photoUrl, "docs" to docsJson(p),
    )
}

private fun profileReply(c: Call, a: Account, p: DriverProfileData, vararg extra: Pair<String, Any?>): Map<String, Any?> {
    val missing = missingProfileFields(p)
    return ok(
        "driver" to driverJson(c, a, p), "profileComplete" to missing.isEmpty(), "missingFields" to c.options(missing),
        "allowedServices" to c.options(VEHICLES[p.vehicleType].orEmpty()),
        "vehicles" to c.options(VEHICLES.keys.toList()), "conditions" to c.options(CONDITIONS),
        "docs" to docsJson(p), *extra,
    )
}

fun driverProfileRoutes(s: StubServer) {
    val st = driverProfilesOf(s)

    fun driver(c: Call): Account = c.user.also {
        if (it.role != "driver") throw Fail(403, "not_driver", "This is for drivers only")
    }

    /** Keeps an uploaded photo and returns the URL it is served at. */
    fun store(c: Call): StoredFile {
        val part = c.parts["photo"] ?: throw Fail(422, "missing_photo", "Choose a photo")
        if (part.data.isEmpty()) throw Fail(422, "missing_photo", "Choose a photo")
        val name = UUID.randomUUID().toString().replace("-", "") + ".jpg"
        synchronized(st) { st.files[name] = part.data to (part.type ?: "image/jpeg") }
        return StoredFile(s.baseUrl + "files/" + name)
    }

    s.get("files/{}") { c ->
        val (bytes, type) = synchronized(st) { st.files[c.param(0)] } ?: throw Fail(404, "not_found", "Not found")
        Reply(200, null, bytes, type)
    }

    s.get("driver/profile") { c ->
        val a = driver(c)
        val p = driverProfileOf(s, a)
        synchronized(st) { profileReply(c, a, p) }
    }

    s.post("driver/profile") { c ->
        val a = driver(c)
        val p = driverProfileOf(s, a)
        fun text(k: String) = c.str(k)?.trim()
        val year = c.int("carYear")
        val thisYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)
        if (year != null && year != 0 && year !in 1970..thisYear + 1) throw Fail(422, "invalid_year", "Enter a car year between 1970 and ${thisYear + 1}")
        val seats = c.int("seats")
        if (seats != null && seats !in 1..8) throw Fail(422, "invalid_seats", "Seats must be between 1 and 8")
        val type = text("vehicleType")
        if (!type.isNullOrEmpty() && type !in VEHICLES) throw Fail(422, "invalid_vehicle", "Unknown vehicle type")
        val condition = text("vehicleCondition")
        if (!condition.isNullOrEmpty() && condition !in CONDITIONS) throw Fail(422, "invalid_condition", "Unknown vehicle condition")
        val gender = text("gender")
        if (!gender.isNullOrEmpty() && gender !in setOf("male", "female")) throw Fail(422, "invalid_gender", "Unknown gender")
        synchronized(st) {
            text("fullName")?.let { p.fullName = it; if (it.isNotEmpty()) a.name = it }
            text("nationalId")?.let { p.nationalId = it }
            text("licenseNo")?.let { p.licenseNo = it }
            text("city")?.let { p.city = it; a.city = it }
            gender?.let { p.gender = it; a.gender = it }
            type?.let { p.vehicleType = it }
            condition?.let { p.vehicleCondition = it }
            text("carMake")?.let { p.carMake = it }
            text("carModel")?.let { p.carModel = it }
            text("carColor")?.let { p.carColor = it }
            year?.let { p.carYear = it }
            text("plateNo")?.let { p.plateNo = it }
            seats?.let { p.seats = it }
            c.int("cargoKg")?.let { p.cargoKg = it.coerceAtLeast(0) }
            c.bool("acceptsIntercity")?.let { p.acceptsIntercity = it }
            // الخدمات: مصفوفة أو نص مفصول بفواصل، ويبقى منها ما تسمح به المركبة.
            val wanted = c.body.get("services")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }
                ?: text("services")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }
            val allowed = VEHICLES[p.vehicleType].orEmpty()
            p.services = (wanted ?: p.services).filter { it in allowed }.distinct()
            s.rides.driver(a.id).apply {
                car = listOf(p.carMake, p.carModel, p.carColor).filter { it.isNotBlank() }.joinToString(" ")
                plate = p.plateNo
                services = p.services.toMutableList()
                female = p.gender == "female"
            }
            profileReply(c, a, p, "message" to if (c.arabic()) "تم حفظ الملف" else "Profile saved")
        }
    }

    s.post("driver/photo") { c ->
        val a = driver(c)
        val f = store(c)
        val p = driverProfileOf(s, a)
        synchronized(st) {
            p.photoUrl = f.url
            a.photoUrl = f.url
            s.rides.driver(a.id).photoUrl = f.url
            ok("photoUrl" to f.url, "driver" to driverJson(c, a, p), "missingFields" to c.options(missingProfileFields(p)))
        }
    }

    fun docsReply(c: Call, p: DriverProfileData, message: String) = ok("docs" to docsJson(p), "message" to message)

    s.post("driver/docs/car") { c ->
        val p = driverProfileOf(s, driver(c))
        synchronized(st) {
            if (p.cars.size >= MAX_CARS) throw Fail(409, "too_many", "Up to $MAX_CARS car photos")
        }
        val f = store(c)
        synchronized(st) {
            p.cars += p.nextCar++ to f
            if (p.docsReview == "rejected" || p.docsReview == "approved") p.docsReview = "pending"
            docsReply(c, p, "Photo uploaded")
        }
    }

    s.post("driver/docs/{}") { c ->
        val p = driverProfileOf(s, driver(c))
        val kind = c.param(0)
        if (kind != "license" && kind != "id") throw Fail(404, "not_found", "Unknown document")
        val f = store(c)
        synchronized(st) {
            if (kind == "license") p.license = f else p.idDoc = f
            if (p.docsReview == "rejected" || p.docsReview == "approved") p.docsReview = "pending"
            docsReply(c, p, "Photo uploaded")
        }
    }

    s.delete("driver/docs/car/{}") { c ->
        val p = driverProfileOf(s, driver(c))
        val n = c.intParam(0)
        synchronized(st) {
            if (!p.cars.removeIf { it.first == n }) throw Fail(404, "not_found", "Photo not found")
            docsReply(c, p, "Photo deleted")
        }
    }

    s.delete("driver/docs/{}") { c ->
        val p = driverProfileOf(s, driver(c))
        synchronized(st) {
            when (c.param(0)) {
                "license" -> p.license ?: throw Fail(404, "not_found", "Photo not found")
                "id" -> p.idDoc ?: throw Fail(404, "not_found", "Photo not found")
                else -> throw Fail(404, "not_found", "Unknown document")
            }
            if (c.param(0) == "license") p.license = null else p.idDoc = null
            docsReply(c, p, "Photo deleted")
        }
    }

    s.post("driver/radius") { c ->
        val p = driverProfileOf(s, driver(c))
        val r = c.num("radius") ?: throw Fail(422, "missing_radius", "Choose a radius")
        if (r < 0 || r > MAX_RADIUS) throw Fail(422, "invalid_radius", "The radius must be between 0 and ${MAX_RADIUS.toInt()} km")
        // خطوات نصف كيلومتر.
        val snapped = Math.round(r * 2) / 2.0
        synchronized(st) { p.serviceRadius = snapped }
        ok("serviceRadius" to snapped, "serviceRadiusLabel" to radiusLabel(c, snapped),
            "message" to if (c.arabic()) "تم حفظ نطاق الخدمة" else "Service radius saved")
    }

    s.post("driver/location") { c ->
        val a = driver(c)
        val lat = c.num("lat")
        val lng = c.num("lng")
        if (lat == null || lng == null || lat !in -90.0..90.0 || lng !in -180.0..180.0 || (lat == 0.0 && lng == 0.0)) {
            throw Fail(422, "invalid_location", "Invalid location")
        }
        s.rides.driver(a.id).apply { this.lat = lat; this.lng = lng; lastPing = now() }
        ok()
    }

    s.get("driver/visibility") { c ->
        val a = driver(c)
        val p = driverProfileOf(s, a)
        val live = s.rides.driver(a.id)
        synchronized(st) {
            val missing = missingProfileFields(p)
            val docs = missingDocs(p)
            val items = listOf(
                mapOf("key" to "profile", "ok" to missing.isEmpty(), "label" to c.label("profile_title"),
                    "note" to missing.joinToString(", ") { c.label(it) }.ifEmpty { null }),
                mapOf("key" to "docs", "ok" to docs.isEmpty(), "label" to c.label("docs_title"),
                    "note" to docs.joinToString(", ") { c.label(it) }.ifEmpty { null }),
                mapOf("key" to "location", "ok" to live.hasLocation, "label" to c.label("location"), "note" to null),
                mapOf("key" to "available", "ok" to live.available, "label" to c.label("available"), "note" to null),
            )
            ok("ready" to items.all { it["ok"] == true }, "items" to items)
        }
    }
}
