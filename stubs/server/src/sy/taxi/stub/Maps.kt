// Maps area of the backend stand-in: `config.maps` (hosted styles, the lite map, region packs and
// the whole-country file) and the files themselves, served by this server. The files are tiny
// valid PMTiles v3 archives (one "earth" polygon per tile over the area's box), made here; a
// byte Range resumes a download, as a file host does.
package sy.taxi.stub

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.WeakHashMap
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.roundToInt
import kotlin.math.tan

/** One served map file: its box [W, S, E, N], zoom range, version and bytes. */
class MapFile(val id: String, val box: DoubleArray, val maxZoom: Int, var updated: Long) {
    var bytes: ByteArray = PMTiles.build(id, box, maxZoom)
        private set
    /** A new version of the file (the server's data was rebuilt). */
    fun publish() { updated += 86_400; bytes = PMTiles.build(id, box, maxZoom, updated) }
}

class MapsArea(private val s: StubServer) {
    val lite = MapFile("syria-lite", doubleArrayOf(35.7, 32.3, 42.4, 37.35), 7, LITE_UPDATED)
    val full = MapFile("syria-full", doubleArrayOf(35.7, 32.3, 42.4, 37.35), 8, LITE_UPDATED)
    val packs = linkedMapOf(
        "damascus" to MapFile("damascus", doubleArrayOf(35.90, 32.95, 37.30, 33.95), 9, LITE_UPDATED),
        "aleppo" to MapFile("aleppo", doubleArrayOf(36.60, 35.60, 38.40, 36.85), 9, LITE_UPDATED),
        "homs" to MapFile("homs", doubleArrayOf(36.20, 34.30, 37.80, 35.10), 9, LITE_UPDATED),
        "latakia" to MapFile("latakia", doubleArrayOf(35.70, 35.20, 36.40, 36.00), 9, LITE_UPDATED),
    )

    private fun url(name: String) = "${s.baseUrl}maps/files/$name"
    private fun info(f: MapFile) = mapOf("url" to url("${f.id}.pmtiles"), "bytes" to f.bytes.size, "updated" to f.updated)

    fun file(name: String): MapFile? =
        (listOf(lite, full) + packs.values).firstOrNull { "${it.id}.pmtiles" == name }

    /** `config.maps`. */
    fun config(): Map<String, Any?> = linkedMapOf(
        "ready" to true, "default" to "taxi", "allowChoice" to true, "nightMode" to "auto",
        "styleUrlDay" to "${s.baseUrl}maps/style/day.json", "styleUrlNight" to "${s.baseUrl}maps/style/night.json",
        "attribution" to "© OpenStreetMap contributors", "offlineReady" to true, "version" to 1,
        "lite" to info(lite),
        "packs" to packs.values.map { p ->
            info(p) + mapOf("id" to p.id, "bbox" to p.box.toList(),
                "center" to listOf((p.box[1] + p.box[3]) / 2, (p.box[0] + p.box[2]) / 2))
        },
        "full" to info(full),
    )

    /** The hosted style: the whole-country file from this server as its one vector source. */
    fun style(night: Boolean): Map<String, Any?> = linkedMapOf(
        "version" to 8, "name" to if (night) "Taxi night" else "Taxi day",
        "sources" to mapOf("protomaps" to mapOf("type" to "vector", "url" to "pmtiles://${url("syria-full.pmtiles")}",
            "attribution" to "© OpenStreetMap contributors")),
        "layers" to listOf(
            mapOf("id" to "background", "type" to "background", "paint" to mapOf("background-color" to if (night) "#0B1C27" else "#CFE3EC")),
            mapOf("id" to "earth", "type" to "fill", "source" to "protomaps", "source-layer" to "earth",
                "paint" to mapOf("fill-color" to if (night) "#16303F" else "#F4EFE4")),
        ),
    )

    companion object {
        /** Same version as the app's bundled lite map (assets/map/syria-lite.json). */
        const val LITE_UPDATED = 1765000000L
    }
}

private val areas = WeakHashMap<StubServer, MapsArea>()

/** This server's maps state. */
val StubServer.maps: MapsArea get() = synchronized(areas) { areas.getOrPut(this) { MapsArea(this) } }

/** `config.maps` as it is when a reply is written (a published version shows at once). */
private class LiveMapsConfig(private val s: StubServer) : AbstractMap<String, Any?>() {
    override val entries: Set<Map.Entry<String, Any?>> get() = s.maps.config().entries
}

fun mapsRoutes(s: StubServer) {
    s.config.extra["maps"] = LiveMapsConfig(s)
    s.get("maps/style/{}") { c ->
        when (c.param(0)) {
            "day.json" -> s.maps.style(false)
            "night.json" -> s.maps.style(true)
            else -> throw Fail(404, "not_found", "Not found")
        }
    }
    s.get("maps/files/{}") { c ->
        val f = s.maps.file(c.param(0)) ?: throw Fail(404, "not_found", "Not found")
        val all = f.bytes
        val range = c.headers.entries.firstOrNull { it.key.equals("Range", true) }?.value?.firstOrNull()
        // Only the first byte offset of the Range header is read, so a last offset is ignored and
        // everything from the first offset to the end is sent. A suffix range such as bytes=-500
        // parses to no number and gets the whole file with 200. An HTTP file host following the
        // Range standard sends just the asked span for bytes=a-b and the final N bytes for
        // bytes=-N.
        val from = range?.removePrefix("bytes=")?.substringBefore('-')?.toIntOrNull()
        when {
            from == null -> Reply(200, null, all, "application/octet-stream")
            from >= all.size -> throw Fail(416, "range", "Range not satisfiable")
            else -> Reply(206, null, all.copyOfRange(from, all.size), "application/octet-stream")
        }
    }
}

/** Writes a PMTiles v3 archive: header, root directory, JSON metadata, MVT tiles (no compression). */
object PMTiles {
    private fun varint(out: ByteArrayOutputStream, v: Long) {
        var n = v
        while (true) {
            val b = (n and 0x7f).toInt(); n = n ushr 7
            if (n != 0L) out.write(b or 0x80) else { out.write(b); return }
        }
    }
    private fun bytes(fn: (ByteArrayOutputStream) -> Unit) = ByteArrayOutputStream().also(fn).toByteArray()
    private fun zz(n: Int) = ((n shl 1) xor (n shr 31)).toLong()
    private fun key(o: ByteArrayOutputStream, num: Int, wt: Int) = varint(o, ((num shl 3) or wt).toLong())
    private fun bytesField(o: ByteArrayOutputStream, num: Int, data: ByteArray) { key(o, num, 2); varint(o, data.size.toLong()); o.write(data) }
    private fun intField(o: ByteArrayOutputStream, num: Int, v: Long) { key(o, num, 0); varint(o, v) }

    private fun tileXY(lon: Double, lat: Double, z: Int): Pair<Double, Double> {
        val n = (1 shl z).toDouble()
        val r = Math.toRadians(lat)
        return (lon + 180) / 360 * n to (1 - ln(tan(r) + 1 / cos(r)) / PI) / 2 * n
    }

    /** One tile with layer "earth": the box clipped to the tile, extent 4096. */
    private fun tile(z: Int, x: Int, y: Int, box: DoubleArray): ByteArray {
        val (x0, y0) = tileXY(box[0], box[3], z); val (x1, y1) = tileXY(box[2], box[1], z)
        fun c(v: Double, t: Int) = ((v - t) * 4096).coerceIn(0.0, 4096.0).roundToInt()
        val a = c(x0, x); val b = c(y0, y); val cc = c(x1, x); val d = c(y1, y)
        val geom = listOf(9L, zz(a), zz(b), 26L, zz(cc - a), 0L, 0L, zz(d - b), zz(a - cc), 0L, 15L)
        val feature = bytes { o -> intField(o, 3, 3); bytesField(o, 4, bytes { g -> geom.forEach { varint(g, it) } }) }
        val layer = bytes { o -> intField(o, 15, 2); bytesField(o, 1, "earth".toByteArray()); bytesField(o, 2, feature); intField(o, 5, 4096) }
        return bytes { o -> bytesField(o, 3, layer) }
    }

    private fun tileId(z: Int, x0: Int, y0: Int): Long {
        var acc = ((1L shl (z * 2)) - 1) / 3
        var x = x0; var y = y0
        for (a in z - 1 downTo 0) {
            val s = 1 shl a
            val rx = s and x; val ry = s and y
            acc += ((3 * rx) xor ry).toLong() shl a
            if (ry == 0) {
                if (rx != 0) { x = s - 1 - x; y = s - 1 - y }
                val t = x; x = y; y = t
            }
        }
        return acc
    }

    fun build(name: String, box: DoubleArray, maxZoom: Int, updated: Long = 0L): ByteArray {
        val tiles = ArrayList<Pair<Long, ByteArray>>()
        for (z in 0..maxZoom) {
            val (tx0, ty0) = tileXY(box[0], box[3], z); val (tx1, ty1) = tileXY(box[2], box[1], z)
            for (x in tx0.toInt()..tx1.toInt()) for (y in ty0.toInt()..ty1.toInt()) tiles += tileId(z, x, y) to tile(z, x, y, box)
        }
        tiles.sortBy { it.first }
        val data = bytes { o -> tiles.forEach { o.write(it.second) } }
        val dir = bytes { o ->
            varint(o, tiles.size.toLong())
            var last = 0L
            tiles.forEach { varint(o, it.first - last); last = it.first }
            tiles.forEach { varint(o, 1) }
            tiles.forEach { varint(o, it.second.size.toLong()) }
            tiles.forEachIndexed { i, _ -> varint(o, if (i == 0) 1 else 0) }
        }
        val meta = ("{\"name\":\"$name\",\"format\":\"pbf\",\"updated\":$updated,\"attribution\":\"© OpenStreetMap contributors\"," +
            "\"vector_layers\":[{\"id\":\"earth\",\"fields\":{},\"minzoom\":0,\"maxzoom\":$maxZoom}]}").toByteArray()
        val rootOff = 127L; val metaOff = rootOff + dir.size; val dataOff = metaOff + meta.size
        fun e7(v: Double) = (v * 1e7).roundToInt()
        val h = ByteBuffer.allocate(127).order(ByteOrder.LITTLE_ENDIAN)
        h.put("PMTiles".toByteArray()).put(3)
        listOf(rootOff, dir.size.toLong(), metaOff, meta.size.toLong(), dataOff + data.size, 0L,
            dataOff, data.size.toLong(), tiles.size.toLong(), tiles.size.toLong(), tiles.size.toLong()).forEach { h.putLong(it) }
        h.put(1).put(1).put(1).put(1).put(0).put(maxZoom.toByte())
        h.putInt(e7(box[0])).putInt(e7(box[1])).putInt(e7(box[2])).putInt(e7(box[3]))
        h.put(minOf(6, maxZoom).toByte()).putInt(e7((box[0] + box[2]) / 2)).putInt(e7((box[1] + box[3]) / 2))
        return h.array() + dir + meta + data
    }
}
