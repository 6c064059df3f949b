package sy.taxi.app.data

import com.google.gson.JsonElement
import sy.taxi.app.data.model.MapsConfig

/** إعدادات عامة يجلبها التطبيق */
data class ConfigResponse(
    val success: Boolean = false,
    val currency: String = "",
    val searchRadiusKm: Double = 7.0, // شعاع البحث الأساسي
    val shamCashNumber: String = "",
    val shamCashName: String = "",
    val vehicles: List<CatalogOption> = emptyList(),
    val conditions: List<CatalogOption> = emptyList(),
    val services: List<ServiceOption> = emptyList(), // أنواع الخدمات
    val intercitySeats: Int = 4,                     // عدد مقاعد المركبة بين المدن
    val commissionPercent: Double = 0.0,             // نسبة عمولة المنصة
    val fcm: JsonElement? = null,                    // إعدادات Firebase
    val maps: JsonElement? = null,                   // إعدادات الخرائط
) {
    /** إعدادات الخريطة المستخرجة من maps. */
    val mapsConfig: MapsConfig? get() = MapsConfig.from(maps)
}
