package sy.taxi.app.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * المدن والبلدات: قائمة الخادم (cities) محفوظة للعمل دون اتصال، وقائمة مضمّنة عند غيابها.
 * الاسم (name) هو ما يُرسل للخادم (city، from/to للرحلات).
 */
object Places {
    private const val PREFS = "taxi_places"
    private const val KEY = "cities"

    @Volatile private var cached: List<CityPlace>? = null

    /** True while the list in use is the app's built-in one (no server list yet). */
    fun isBuiltin(): Boolean = cached.isNullOrEmpty()

    fun all(ctx: Context): List<CityPlace> {
        cached?.takeIf { it.isNotEmpty() }?.let { return it }
        val json = ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
        val saved: List<CityPlace>? = try {
            json?.let { Gson().fromJson<List<CityPlace>>(it, object : TypeToken<List<CityPlace>>() {}.type) }
        } catch (_: Exception) { null }
        if (!saved.isNullOrEmpty()) { cached = saved; return saved }
        return BUILTIN
    }

    /** Fetches the server list and keeps it; failures leave the current list as it is. */
    suspend fun refresh(ctx: Context) {
        try {
            val r = ApiClient.api.cities()
            val list = r.body()?.takeIf { r.isSuccessful && it.success }?.cities
                ?.filter { it.name.isNotBlank() } ?: return
            if (list.isEmpty()) return
            cached = list
            ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY, Gson().toJson(list)).apply()
        } catch (_: Exception) { }
    }

    /** "الاسم · المحافظة" when the governorate differs from the name. */
    fun label(p: CityPlace): String =
        if (p.gov.isBlank() || normalize(p.gov) == normalize(p.name)) p.name else "${p.name} · ${p.gov}"

    /**
     * Folding for search and number parsing: Arabic-Indic/Persian digits and separators to ASCII,
     * alef/yeh/teh-marbuta forms unified, diacritics and tatweel dropped, lower case.
     */
    fun normalize(s: String): String {
        val sb = StringBuilder(s.length)
        for (ch in s.trim()) {
            when (ch) {
                in '\u0660'..'\u0669' -> sb.append('0' + (ch - '\u0660'))
                in '\u06F0'..'\u06F9' -> sb.append('0' + (ch - '\u06F0'))
                '\u066B' -> sb.append('.')                       // ٫ فاصلة عشرية
                '\u066C', '\u060C' -> sb.append(',')              // ٬ ، فواصل
                'أ', 'إ', 'آ', 'ٱ' -> sb.append('ا')
                'ى' -> sb.append('ي')
                'ة' -> sb.append('ه')
                'ؤ' -> sb.append('و')
                'ئ' -> sb.append('ي')
                '\u0640' -> {}                                     // ـ تطويل
                in '\u064B'..'\u0652' -> {}                        // تشكيل
                else -> sb.append(ch.lowercaseChar())
            }
        }
        return sb.toString()
    }

    /** Places whose name, governorate or key contains [q]; names that start with it first. */
    fun search(list: List<CityPlace>, q: String): List<CityPlace> {
        val n = normalize(q)
        if (n.isEmpty()) return list
        val hits = list.filter {
            normalize(it.name).contains(n) || normalize(it.gov).contains(n) || it.key.lowercase().contains(n)
        }
        return hits.sortedBy { if (normalize(it.name).startsWith(n)) 0 else 1 }
    }

    fun findByName(ctx: Context, name: String): CityPlace? {
        val n = normalize(name)
        if (n.isEmpty()) return null
        val list = all(ctx)
        return list.firstOrNull { normalize(it.name) == n } ?: list.firstOrNull { it.key.equals(name.trim(), true) }
    }

    private fun c(key: String, name: String, lat: Double, lng: Double, gov: String, type: String = "city") =
        CityPlace(key, name, lat, lng, gov, type)

    // القائمة المضمّنة: مراكز المحافظات وأكبر المدن.
    private val BUILTIN = listOf(
        c("damascus", "دمشق", 33.5138, 36.2765, "دمشق"),
        c("aleppo", "حلب", 36.2021, 37.1343, "حلب"),
        c("homs", "حمص", 34.7324, 36.7137, "حمص"),
        c("hama", "حماة", 35.1318, 36.7578, "حماة"),
        c("latakia", "اللاذقية", 35.5317, 35.7901, "اللاذقية"),
        c("tartus", "طرطوس", 34.8890, 35.8866, "طرطوس"),
        c("idlib", "إدلب", 35.9306, 36.6339, "إدلب"),
        c("daraa", "درعا", 32.6189, 36.1021, "درعا"),
        c("suwayda", "السويداء", 32.7090, 36.5695, "السويداء"),
        c("quneitra", "القنيطرة", 33.1260, 35.8245, "القنيطرة"),
        c("deir_ez_zor", "دير الزور", 35.3359, 40.1408, "دير الزور"),
        c("raqqa", "الرقة", 35.9594, 39.0079, "الرقة"),
        c("hasakah", "الحسكة", 36.5024, 40.7477, "الحسكة"),
        c("qamishli", "القامشلي", 37.0522, 41.2308, "الحسكة"),
        c("jableh", "جبلة", 35.3611, 35.9256, "اللاذقية", "town"),
        c("baniyas", "بانياس", 35.1822, 35.9403, "طرطوس", "town"),
        c("safita", "صافيتا", 34.8207, 36.1176, "طرطوس", "town"),
        c("salamiyah", "السلمية", 35.0113, 37.0532, "حماة", "town"),
        c("masyaf", "مصياف", 35.0653, 36.3421, "حماة", "town"),
        c("palmyra", "تدمر", 34.5600, 38.2800, "حمص", "town"),
        c("douma", "دوما", 33.5711, 36.4019, "ريف دمشق", "town"),
        c("jaramana", "جرمانا", 33.4869, 36.3469, "ريف دمشق", "town"),
        c("yabroud", "يبرود", 33.9670, 36.6574, "ريف دمشق", "town"),
        c("zabadani", "الزبداني", 33.7247, 36.1003, "ريف دمشق", "town"),
        c("nabk", "النبك", 34.0236, 36.7286, "ريف دمشق", "town"),
        c("manbij", "منبج", 36.5281, 37.9549, "حلب", "town"),
        c("al_bab", "الباب", 36.3705, 37.5157, "حلب", "town"),
        c("azaz", "أعزاز", 36.5866, 37.0463, "حلب", "town"),
        c("afrin", "عفرين", 36.5119, 36.8692, "حلب", "town"),
        c("mayadin", "الميادين", 35.0196, 40.4513, "دير الزور", "town"),
        c("abu_kamal", "البوكمال", 34.4533, 40.9186, "دير الزور", "town"),
        c("maarat_numan", "معرة النعمان", 35.6436, 36.6740, "إدلب", "town"),
    )
}
