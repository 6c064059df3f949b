package sy.taxi.app.ui.map

import android.content.Context
import org.osmdroid.util.GeoPoint
import sy.taxi.app.R
import sy.taxi.app.data.model.MapPackInfo

/**
 * كشف "منطقتك الحالية" من موقع GPS (لاقتراح تحميلها أوفلاين).
 * الحدود تقريبية (مستطيلات bbox): من حقل bbox الراجع من السيرفر، وإلا من الخريطة الثابتة (BBOX).
 */
object MapRegions {

    /** [W, S, E, N]: غرب، جنوب، شرق، شمال. */
    val BBOX: Map<String, DoubleArray> = linkedMapOf(
        "damascus"  to doubleArrayOf(35.90, 32.95, 37.30, 33.95),
        "aleppo"    to doubleArrayOf(36.60, 35.60, 38.40, 36.85),
        "homs"      to doubleArrayOf(36.20, 34.30, 37.80, 35.10),
        "hama"      to doubleArrayOf(36.20, 34.90, 37.60, 35.60),
        "latakia"   to doubleArrayOf(35.70, 35.20, 36.40, 36.00),
        "tartus"    to doubleArrayOf(35.80, 34.65, 36.30, 35.20),
        "idlib"     to doubleArrayOf(36.20, 35.50, 36.95, 36.30),
        "daraa"     to doubleArrayOf(35.90, 32.30, 36.50, 33.00),
        "suwayda"   to doubleArrayOf(36.40, 32.30, 37.20, 33.00),
        "quneitra"  to doubleArrayOf(35.70, 32.80, 36.00, 33.35),
        "deirezzor" to doubleArrayOf(39.80, 34.30, 41.00, 35.60),
        "raqqa"     to doubleArrayOf(38.40, 35.50, 39.60, 36.30),
        "hasakah"   to doubleArrayOf(40.20, 36.20, 42.40, 37.35),
    )

    /** اسم المحافظة بلغة الواجهة (يعود إلى id إن لم يُعرف). */
    fun name(ctx: Context, id: String): String {
        // Ids with no string resource map to 0, which makes name fall back to returning the raw id
        // instead of throwing on a missing resource.
        val res = when (id) {
            "damascus" -> R.string.m412_region_damascus
            "aleppo" -> R.string.m412_region_aleppo
            "homs" -> R.string.m412_region_homs
            "hama" -> R.string.m412_region_hama
            "latakia" -> R.string.m412_region_latakia
            "tartus" -> R.string.m412_region_tartus
            "idlib" -> R.string.m412_region_idlib
            "daraa" -> R.string.m412_region_daraa
            "suwayda" -> R.string.m412_region_suwayda
            "quneitra" -> R.string.m412_region_quneitra
            "deirezzor" -> R.string.m412_region_deirezzor
            "raqqa" -> R.string.m412_region_raqqa
            "hasakah" -> R.string.m412_region_hasakah
            else -> 0
        }
        return if (res != 0) ctx.getString(res) else id
    }

    /** مستطيل الحقيبة: من السيرفر إن وُجد، وإلا من الخريطة الثابتة بالمعرّف. */
    private fun bboxOf(pack: MapPackInfo): DoubleArray? = when {
        // The server bbox is used only when it has exactly four values, in [W, S, E, N] order. Any
        // other length falls back to the built-in BBOX table.
        pack.bbox != null && pack.bbox.size == 4 -> doubleArrayOf(
            pack.bbox[0], pack.bbox[1], pack.bbox[2], pack.bbox[3])
        else -> BBOX[pack.id]
    }

    /** مركز الحقيبة: من السيرفر إن وُجد، وإلا منتصف مستطيلها. */
    private fun centerOf(pack: MapPackInfo): GeoPoint? = when {
        // The server center is read as [lat, lon], the reverse of the bbox order. The fallback
        // midpoint follows that order too: latitude from S and N, longitude from W and E.
        pack.center != null && pack.center.size == 2 ->
            GeoPoint(pack.center[0], pack.center[1])
        else -> bboxOf(pack)?.let { GeoPoint((it[1] + it[3]) / 2.0, (it[0] + it[2]) / 2.0) }
    }

    /**
     * أنسب حقيبة لموقع المستخدم: يحتويه مستطيل "أصغر" مساحة أولاً (تفصيلية)؛
     * إن لم يقع داخل أي مستطيل فالأقرب مركزاً (تقريبي) لموقع آخر معروف.
     */
    fun suggest(packs: List<MapPackInfo>, at: GeoPoint?): MapPackInfo? {
        // With no location or no packs there is nothing to compare, so no suggestion is made.
        if (at == null || packs.isEmpty()) return null
        val lon = at.longitude
        val lat = at.latitude
        val containing = packs.filter { p ->
            val b = bboxOf(p) ?: return@filter false
            // Bounds are inclusive, so a point on a shared edge counts as inside both rectangles.
            lon >= b[0] && lat >= b[1] && lon <= b[2] && lat <= b[3]
        }
        if (containing.isNotEmpty()) {
            // When rectangles overlap, the smallest area wins. For example, hama at 1.4 by 0.7
            // (0.98) is chosen over homs at 1.6 by 0.8 (1.28) for a point inside both.
            return containing.minByOrNull { p ->
                val b = bboxOf(p)!!; (b[2] - b[0]) * (b[3] - b[1])
            }
        }
        // لا يوجد احتواء (موقع خارج الحقائب): أقرب المراكز إقليدياً (تصحيح cos للشرق/الغرب).
        val coslat = Math.cos(Math.toRadians(lat))
        // Packs with no center score Double.MAX_VALUE, so they can only be picked if no pack has a
        // center.
        return packs.minByOrNull { p ->
            val c = centerOf(p) ?: return@minByOrNull Double.MAX_VALUE
            val dy = c.latitude - lat
            // Longitude is scaled by cos(lat) because a degree of longitude gets shorter away from
            // the equator. At 33° one degree east counts as about 0.84 of a degree north.
            val dx = (c.longitude - lon) * coslat
            dy * dy + dx * dx
        }
    }
}
