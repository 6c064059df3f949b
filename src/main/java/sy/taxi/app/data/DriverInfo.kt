/*
 * Describes one driver as a single record covering map position, availability, vehicle, rating,
 * offer and personal-profile fields, with a few derived flags computed from the stored values.
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor,
 * and a record can be built with only some fields given.
 */
package sy.taxi.app.data

import com.google.gson.annotations.SerializedName

data class DriverInfo(
    val id: Int = 0,
    val name: String = "",
    val city: String = "",
    val car: String = "",
    val plate: String = "",
    val seats: Int = 4,
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val isOnline: Boolean = false,
    val isAvailable: Boolean = false,
    val statusColor: String = "red",
    val statusLabel: String = "",
    val rating: Double = 0.0,
    val ratingCount: Int = 0,
    val totalRides: Int = 0,
    val acceptsIntercity: Boolean = false,
    val approvalStatus: Int = 0,
    val vehicleType: String = "",
    val vehicleTypeLabel: String = "",
    val vehicleCondition: String = "",
    val vehicleConditionLabel: String = "",
    val carYear: Int = 0,
    val cargoKg: Int = 0,
    val services: List<String> = emptyList(),
    val isFemale: Boolean = false,
    val distanceKm: Double = 0.0,
    val etaMinutes: Int = 0,
    val phone: String? = null,
    val offer: Offer? = null,
    val isPreferred: Boolean = false, // السائق المفضل
    // حقول لملف التعريف الشخصي
    val fullName: String = "",
    val nationalId: String = "",
    val licenseNo: String = "",
    val carMake: String = "",
    val carModel: String = "",
    val carColor: String = "",
    val plateNo: String = "",
    val gender: String = "",
    val serviceRadius: Double = 0.0,
    val serviceRadiusLabel: String = "",
    val hasProfile: Boolean? = null,
    @SerializedName("profileComplete")
    val profileCompleteFlag: Boolean? = null,
    val missingFields: List<CatalogOption> = emptyList(),
    val photoUrl: String = "",
    val rides: Int = 0,
    // رابط صورة السيارة
    val carPhotoUrl: String = "",
) {
    // Only the exact lowercase string "green" counts, so the default "red" or "Green" gives false.
    val isGreen: Boolean get() = statusColor == "green"
    // Only status 1 counts as approved; the default 0 and any other value give false.
    val isApproved: Boolean get() = approvalStatus == 1
    // The flag read from the "profileComplete" key wins, then hasProfile, then true; for example
    // flag null and hasProfile false gives false.
    val profileComplete: Boolean get() = profileCompleteFlag ?: hasProfile ?: true
}
