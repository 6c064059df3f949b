package sy.taxi.app.util

import android.net.Uri
import org.osmdroid.util.GeoPoint
import sy.taxi.app.data.ApiClient
import sy.taxi.app.data.Places
import java.util.Locale

/** أدوات الإحداثيات: فك المسارات المرمّزة، قراءة الروابط، والعنوان من الخادم. */
object Geo {

    /** Google encoded polyline, precision 5 (1e5), as RouteInfo.polyline and approach lines carry it. */
    fun decodePolyline(encoded: String): List<GeoPoint> {
        val out = ArrayList<GeoPoint>()
        var i = 0; var lat = 0; var lng = 0
        try {
            while (i < encoded.length) {
                for (k in 0..1) {
                    var shift = 0; var result = 0; var b: Int
                    do {
                        b = encoded[i++].code - 63
                        result = result or ((b and 0x1F) shl shift)
                        shift += 5
                    } while (b >= 0x20)
                    val d = if (result and 1 != 0) (result shr 1).inv() else result shr 1
                    if (k == 0) lat += d else lng += d
                }
                out.add(GeoPoint(lat / 1e5, lng / 1e5))
            }
        } catch (_: IndexOutOfBoundsException) { /* نص مقطوع: نكتفي بما فُكّ */ }
        return out
    }

    /** Coordinate text shown when there is no address, e.g. "33.51380, 36.27650". */
    fun format(p: GeoPoint): String =
        String.format(Locale.US, "%.5f, %.5f", p.latitude, p.longitude)

    /** Within range and not the empty 0,0 that missing fields default to. */
    fun valid(lat: Double, lng: Double): Boolean =
        !lat.isNaN() && !lng.isNaN() && lat in -90.0..90.0 && lng in -180.0..180.0 &&
            !(lat == 0.0 && lng == 0.0)

    private val NUM = """(-?\d{1,3}(?:\.\d+)?)"""
    // ترتيب المحاولات: صيغ الروابط المعروفة أولاً ثم أول زوج أرقام في النص.
    private val PATTERNS = listOf(
        Regex("""!3d$NUM!4d$NUM"""),                              // google /place/.../data=!3d..!4d..
        Regex("""[?&](?:q|query|ll|daddr|destination|center)=(?:loc:)?$NUM\s*,\s*$NUM"""),
        Regex("""@$NUM,$NUM"""),                                 // google /@lat,lng,15z
        Regex("""geo:$NUM,$NUM"""),
        Regex("""#map=\d+(?:\.\d+)?/$NUM/$NUM"""),              // openstreetmap
        Regex("""(-?\d{1,3}\.\d+)\s*[,،]\s*(-?\d{1,3}\.\d+)""")    // "33.5, 36.2" (كسور عشرية فقط)
    )

    /** Coordinates or a map link read offline; short links (goo.gl …) need [resolve]. */
    fun parse(text: String): GeoPoint? {
        // الأرقام العربية والفاصلة العربية تُقرأ كاللاتينية.
        val t = Places.normalize(try { Uri.decode(text.trim()) } catch (_: Exception) { text.trim() })
        if (t.isEmpty()) return null
        val osmLat = Regex("""[?&]mlat=$NUM""").find(t)
        val osmLng = Regex("""[?&]mlon=$NUM""").find(t)
        if (osmLat != null && osmLng != null) {
            point(osmLat.groupValues[1], osmLng.groupValues[1])?.let { return it }
        }
        for (re in PATTERNS) {
            val m = re.find(t) ?: continue
            point(m.groupValues[1], m.groupValues[2])?.let { return it }
        }
        return null
    }

    private fun point(a: String, b: String): GeoPoint? {
        val lat = a.toDoubleOrNull() ?: return null
        val lng = b.toDoubleOrNull() ?: return null
        return if (valid(lat, lng)) GeoPoint(lat, lng) else null
    }

    /** Shared link/text resolved by the server (geo/resolve); null on any failure. */
    suspend fun resolve(text: String): GeoPoint? = try {
        val g = ApiClient.api.resolve(text).body()
        if (g?.success == true && valid(g.lat, g.lng)) GeoPoint(g.lat, g.lng) else null
    } catch (_: Exception) { null }

    /** Address of a point from the server (geo/reverse); null on any failure. */
    suspend fun reverse(p: GeoPoint): String? = try {
        val g = ApiClient.api.reverse(p.latitude, p.longitude).body()
        if (g?.success == true) g.address.ifBlank { null } else null
    } catch (_: Exception) { null }

    /** نص المشاركة: الاسم، العنوان (إن وُجد) ورابط خريطة يفتح في أي تطبيق. */
    fun shareText(label: String, point: GeoPoint, address: String?): String {
        val ll = String.format(Locale.US, "%.6f,%.6f", point.latitude, point.longitude)
        return listOfNotNull(label.ifBlank { null }, address?.ifBlank { null },
            "https://maps.google.com/?q=$ll").joinToString("\n")
    }
}
