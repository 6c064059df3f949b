package sy.taxi.app.ui.account

import android.content.Context
import com.google.gson.JsonElement
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import sy.taxi.app.R
import sy.taxi.app.util.Lang

/**
 * Shared rendering helpers for the M413 pages. Timestamps may arrive as ISO-8601 strings
 * or as epoch values (number or string); [millis] accepts all of these and returns 0
 * instead of throwing, so callers can fall back gracefully.
 *
 * Everything user-visible routes through [DateFormat] with the app locale so digits and
 * ordering follow the selected language.
 */
object Fmt413 {

    /**
     * Best-effort conversion of a JSON field to epoch milliseconds. Handles, in order:
     *  - JSON number (epoch s or ms — values < 10¹¹ are treated as seconds and scaled up),
     *  - numeric string (same s/ms heuristic),
     *  - ISO-8601 / `yyyy-MM-dd HH:mm:ss` strings,
     * returning 0 when nothing parses. Never throws.
     */
    fun millis(el: JsonElement?): Long {
        if (el == null || el.isJsonNull) return 0L
        return try {
            if (el.isJsonPrimitive && el.asJsonPrimitive.isNumber) {
                norm(el.asLong)
            } else {
                val s = el.asString.trim()
                if (s.isEmpty()) return 0L
                // A string of digits is read as an epoch value before any date pattern is tried.
                // "1700000000" becomes 1700000000000 ms rather than a parse failure.
                s.toLongOrNull()?.let { return norm(it) }
                parseIso(s)
            }
        } catch (_: Exception) { 0L }
    }

    // Epoch *seconds* are ~1.7e9; epoch *millis* are ~1.7e12. Anything smaller than 1e11 is
    // therefore seconds and is promoted to millis so [DateFormat] renders sane dates.
    private fun norm(v: Long): Long = when {
        // Zero and negative values map to 0, which the formatters below render as "—".
        v <= 0L -> 0L
        // 1e11 seconds is about year 5138 and 1e11 ms is in early 1973, so real values on either
        // side never collide. Example: 1_700_000_000 s becomes 1_700_000_000_000 ms.
        v < 100_000_000_000L -> v * 1000L
        else -> v
    }

    private fun parseIso(s: String): Long {
        // The zoned patterns come first. A plain "yyyy-MM-dd'T'HH:mm:ss" pattern would otherwise
        // accept the prefix of a zoned string, because parse ignores trailing text, and the offset
        // would be lost.
        val patterns = listOf(
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd",
        )
        for (p in patterns) {
            try {
                // A new formatter is built on each pass because SimpleDateFormat is not
                // thread-safe. Locale.US keeps digit parsing independent of the app language.
                val f = SimpleDateFormat(p, Locale.US)
                // Patterns with no offset are read as device local time.
                if (!p.contains("XXX")) f.timeZone = TimeZone.getDefault()
                f.parse(s)?.let { return it.time }
            } catch (_: Exception) {
                // try next pattern
            }
        }
        return 0L
    }

    private fun locale(): Locale = Locale.forLanguageTag(Lang.current())

    /** Medium date + short time, or "—" when missing. */
    fun dateTime(ms: Long): String =
        if (ms <= 0L) "—"
        else DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale())
            .format(Date(ms))

    /** Medium date only. */
    fun date(ms: Long): String =
        if (ms <= 0L) "—"
        else DateFormat.getDateInstance(DateFormat.MEDIUM, locale()).format(Date(ms))

    /** Short time only. */
    fun time(ms: Long): String =
        if (ms <= 0L) "—"
        else DateFormat.getTimeInstance(DateFormat.SHORT, locale()).format(Date(ms))

    /**
     * `paymentMethod` → label. null/""/cash → cash; sham → ShamCash;
     * wallet → the localized wallet label; anything else passes through verbatim.
     */
    fun payment(ctx: Context, method: String?): String? = when (method?.trim()?.lowercase()) {
        // A missing or empty method counts as cash; any unknown value is shown to the user as
        // received.
        null, "", "cash" -> ctx.getString(R.string.u413_pay_cash)
        "sham_cash", "shamcash", "sham" -> ctx.getString(R.string.u413_pay_shamcash)
        "wallet" -> ctx.getString(R.string.u413_pay_wallet)
        else -> method
    }

    /**
     * Normalise a `route` field into an encoded-polyline string. Accepts:
     *  - null / absent → null,
     *  - a JSON string → returned as-is (already polyline-encoded),
     *  - a JSON object carrying a `polyline` string → that string,
     *  - a JSON array of `[lat,lng]` pairs or `{lat,lng}` objects → encoded here.
     */
    fun route(el: JsonElement?): String? {
        if (el == null || el.isJsonNull) return null
        return try {
            when {
                el.isJsonPrimitive -> el.asString.takeIf { it.isNotBlank() }
                el.isJsonObject -> el.asJsonObject.get("polyline")?.takeIf { !it.isJsonNull }
                    ?.asString?.takeIf { it.isNotBlank() }
                el.isJsonArray -> {
                    val pts = ArrayList<Pair<Double, Double>>()
                    for (item in el.asJsonArray) {
                        when {
                            // Pairs are read as [lat, lng]. A [lng, lat] array, as in GeoJSON,
                            // would come out with the axes swapped.
                            item.isJsonArray && item.asJsonArray.size() >= 2 ->
                                pts += item.asJsonArray[0].asDouble to item.asJsonArray[1].asDouble
                            item.isJsonObject -> {
                                val o = item.asJsonObject
                                val lat = o.get("lat")?.asDouble
                                if (lat != null) {
                                    // "lon" is accepted as a fallback key for longitude. Points
                                    // missing either coordinate are skipped.
                                    val lng = (o.get("lng") ?: o.get("lon"))?.asDouble
                                    if (lng != null) pts += lat to lng
                                }
                            }
                        }
                    }
                    // A route needs at least two points; fewer than that yields null, not a
                    // one-point polyline.
                    if (pts.size >= 2) encode(pts) else null
                }
                else -> null
            }
        } catch (_: Exception) { null }
    }

    /**
     * Google encoded-polyline (precision 5) encoder.
     */
    fun encode(points: List<Pair<Double, Double>>): String {
        val out = StringBuilder()
        var prevLat = 0L
        var prevLng = 0L
        for ((lat, lng) in points) {
            // Rounding to 1e-5 degrees, about 1 m, is the precision-5 format. Example: 38.5
            // becomes 3850000.
            val iLat = Math.round(lat * 1e5)
            val iLng = Math.round(lng * 1e5)
            // Each point is stored as a delta from the previous one, starting from (0, 0), so the
            // first point is encoded absolutely.
            enc(iLat - prevLat, out); enc(iLng - prevLng, out)
            prevLat = iLat; prevLng = iLng
        }
        return out.toString()
    }

    // One signed delta → variable-length 5-bit chunks, zig-zag signed, +63 into printable range.
    private fun enc(v: Long, sb: StringBuilder) {
        var n = v shl 1
        // Zig-zag step: -1 becomes (-2).inv() = 1 and 1 becomes 2, so the low bit carries the
        // sign.
        if (v < 0L) n = n.inv()
        while (n >= 0x20L) {
            // A chunk gets 0x20 set when more chunks follow. Example: 2 has no continuation and is
            // written as 2 + 63 = 'A'.
            sb.append(((0x20L or (n and 0x1FL)) + 63L).toInt().toChar()); n = n shr 5
        }
        sb.append((n + 63L).toInt().toChar())
    }
}
