package sy.taxi.app.ui.map

import android.content.Context
import android.content.res.AssetManager
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import sy.taxi.app.util.Net

/**
 * Composes the MapLibre style JSON for the offline basemap(s).
 *
 * A single complete style JSON is built from a donor style (fetched hosted
 * style, cached copy or bundled template) with its PMTiles source pointed at
 * the local offline files.
 */
object StyleComposer {

    private const val FONTSTACK = "Noto Sans Regular"
    const val GLYPHS_ASSET = "asset://map/fonts/{fontstack}/{range}.pbf"
    const val SPRITE_ASSET = "asset://map/sprites/taxi"

    private val http by lazy {
        OkHttpClient.Builder()
            .connectTimeout(12, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
    }

    /** What to load and how to build it. */
    data class Plan(
        /** Hosted style URL (null for offline-only plans). */
        val remoteUrl: String?,
        /** Offline file tags to stack, bottom-to-top ("lite" for the lite extract, "full" for the full pack). */
        val local: List<String>,
        /** Identity of the planned build. */
        val signature: String,
        /** Whether the build may fetch the hosted style when online. */
        val fetch: Boolean = true
    ) {
        val isLocal: Boolean get() = remoteUrl == null && local.isNotEmpty()
    }

    // ---- asset inventory --------------------------------------------------

    @Volatile private var assetsChecked = false
    @Volatile private var fontsCount = 0
    @Volatile private var spriteOk = false
    @Volatile private var templatesOk = false

    private fun checkAssets(context: Context) {
        // The inventory is read once per process; assets cannot change while the app runs, so
        // later calls return the stored flags.
        if (assetsChecked) return
        val am = context.applicationContext.assets
        fontsCount = try {
            // Counts only .pbf glyph range files; a missing or unlistable folder counts as zero.
            am.list("map/fonts/$FONTSTACK")?.count { it.endsWith(".pbf") } ?: 0
        } catch (_: Exception) { 0 }
        spriteOk = try {
            val names = am.list("map/sprites")?.toSet().orEmpty()
            names.contains("taxi.json") && names.contains("taxi.png")
        } catch (_: Exception) { false }
        templatesOk = try {
            am.list("map")?.toSet().orEmpty().contains("taxi-day.json")
        } catch (_: Exception) { false }
        assetsChecked = true
    }

    /** At least one Noto Sans Regular glyph range is bundled. */
    fun hasFonts(context: Context): Boolean {
        checkAssets(context)
        return fontsCount > 0
    }

    private fun fontsComplete(context: Context): Boolean {
        checkAssets(context)
        // Full pack has 256 ranges; accept >= 256 as "complete".
        return fontsCount >= 256
    }

    /** The taxi sprite pair is bundled. */
    fun hasSprite(context: Context): Boolean {
        checkAssets(context)
        return spriteOk
    }

    /** The day base template and glyph ranges are bundled. */
    fun hasTemplate(context: Context): Boolean {
        checkAssets(context)
        // The template references bundled glyphs, so it is usable only when at least one range
        // exists.
        return templatesOk && fontsCount > 0
    }

    private fun cacheFile(context: Context, night: Boolean): File =
        File(OfflineMap.dir(context), if (night) "style-night.json" else "style-day.json")

    /** True when a usable donor style exists (downloaded or shipped). */
    fun hasOfflineBase(context: Context, night: Boolean): Boolean =
        hasTemplate(context) || cacheFile(context, night).isFile ||
            cacheFile(context, false).isFile

    /**
     * Offline is available only when at least one real base map is installed
     * and a donor style is present.
     */
    fun offlineCapable(context: Context): Boolean {
        val hasBasemap = OfflineLite.isAvailable(context) ||
            OfflineMap.isReady(context) ||
            OfflineMap.downloadedPacks(context).isNotEmpty()
        return hasBasemap && hasOfflineBase(context, false)
    }

    // ---- planning ---------------------------------------------------------

    fun plan(context: Context, night: Boolean): Plan {
        val remote = MapStyles.styleUrl(context, night)
        val online = Net.isOnline(context)
        when (MapSource.get(context)) {
            "online" -> if (online && !remote.isNullOrBlank()) {
                // Online mode returns early only with a usable URL; otherwise it falls through to
                // the default order below.
                return Plan(remote, emptyList(), "remote|$remote|$night")
            }
            "offline" -> localPlan(context, night, fetch = false)?.let {
                return it
            }
        }
        // 1. Full downloaded pack: one merged base layer.
        if (OfflineMap.isReady(context)) {
            val f = OfflineMap.file(context)
            return Plan(
                null, listOf("full"),
                "local|full:${f.length()}:${f.lastModified()}|$night"
            )
        }
        // 2. Online: use the hosted style.
        if (online && !remote.isNullOrBlank()) {
            return Plan(remote, emptyList(), "remote|$remote|$night")
        }
        // 3. Local base built from the lite extract and downloaded packs.
        localPlan(context, night)?.let { return it }
        // 4. No local base: fall back to the hosted style.
        return Plan(remote?.ifBlank { null }, emptyList(), "remote|$remote|$night")
    }

    /**
     * Build a local-base plan (donor style + downloaded/lite PMTiles, NOT the
     * hosted style). Returns null when there's no donor/data.
     */
    fun localPlan(context: Context, night: Boolean, fetch: Boolean = true): Plan? {
        // A full/legacy pack supersedes lite — render from it as a single local base.
        if (OfflineMap.isReady(context)) {
            val f = OfflineMap.file(context)
            return Plan(
                null, listOf("full"),
                "local|full:${f.length()}:${f.lastModified()}|$night",
                fetch = fetch
            )
        }
        val city = OfflineMap.downloadedPacks(context)
        val hasLite = OfflineLite.isAvailable(context)
        // Require the donor style too — without it there's nothing to base the
        // combined style on, so fall through to the remote plan instead.
        if ((!hasLite && city.isEmpty()) || !hasOfflineBase(context, night)) return null
        val tags = ArrayList<String>()
        // Lite goes first so it is the bottom layer and city packs paint above it.
        if (hasLite) tags.add("lite")
        for ((tag, _) in city) tags.add(tag)
        val signature = buildString {
            // Each file's size and time, plus the lite update marker, go into the signature, so
            // any change to the data produces a different build identity.
            append("local|lite:").append(OfflineLite.currentUpdated(context)).append('|')
            for ((tag, f) in city) append(tag).append(':').append(f.length())
                .append(':').append(f.lastModified()).append('|')
            append(night)
        }
        return Plan(null, tags, signature, fetch = fetch)
    }

    // ---- build ------------------------------------------------------------

    fun build(context: Context, plan: Plan, night: Boolean): String? {
        val app = context.applicationContext
        val files = gatherFiles(app, plan)
        // Tags whose files are not ready are dropped in gatherFiles; with none left there is
        // nothing to render.
        if (files.isEmpty()) return null

        // Prefer the freshly fetched hosted style, then the cached copy, then the
        // bundled base template.
        val styleUrl = MapStyles.styleUrl(app, night)
        val remote = if (plan.fetch && !styleUrl.isNullOrBlank() &&
                Net.isOnline(app)
            ) fetch(app, styleUrl, night) else null
        var base = remote ?: readCache(app, night)
        var fromTemplate = false
        if (base == null) {
            // The template's placeholder is set to the bottom file; compose later repoints it and
            // adds the other files.
            base = template(app, night, files[0].second)
            fromTemplate = base != null
        }
        if (base == null) return null

        return compose(app, base, files, fromTemplate)
    }

    /** Files to layer, bottom-to-top in the order returned. */
    private fun gatherFiles(context: Context, plan: Plan): List<Pair<String, File>> {
        val out = ArrayList<Pair<String, File>>()
        for (tag in plan.local) {
            val file = when (tag) {
                "lite" -> OfflineLite.ensure(context)
                "full" -> OfflineMap.file(context).takeIf { OfflineMap.isReady(context) }
                else -> OfflineMap.file(context, tag).takeIf {
                    OfflineMap.isReady(context, tag)
                }
            }
            // A tag whose file is missing or not ready is skipped, so the list can be shorter than
            // the plan's tags.
            if (file != null) out.add(tag to file)
        }
        return out
    }

    // ---- style sources ----------------------------------------------------

    private fun fetch(context: Context, url: String, night: Boolean): String? {
        val target = cacheFile(context, night)
        return try {
            http.newCall(Request.Builder().url(url).build()).execute().use { resp ->
                val body = resp.body?.string()
                // The body is read before the status check so the response is fully consumed on
                // both paths.
                if (!resp.isSuccessful) return null
                val s = body ?: return null
                // A response that doesn't start with an object is not cached and not returned, so
                // a login page or error text never replaces a good cached style.
                if (s.isBlank() || !s.trimStart().startsWith("{")) return null
                try {
                    target.parentFile?.mkdirs()
                    // Writing to a temporary file and renaming means a failed write never leaves a
                    // truncated cache file behind.
                    val tmp = File(target.parentFile, target.name + ".tmp")
                    tmp.writeText(s)
                    // Where rename cannot replace an existing file, the old target is deleted and
                    // the rename retried.
                    if (!tmp.renameTo(target)) { target.delete(); tmp.renameTo(target) }
                } catch (_: Exception) {}
                s
            }
        } catch (_: Exception) { null }
    }

    private fun readCache(context: Context, night: Boolean): String? {
        return try {
            // The day cache doubles as a fallback for night, so a night request can still start
            // from a day style.
            val f = listOf(cacheFile(context, night), cacheFile(context, false))
                .firstOrNull { it.isFile } ?: return null
            val s = f.readText()
            if (s.trimStart().startsWith("{")) s else null
        } catch (_: Exception) { null }
    }

    private fun readAsset(am: AssetManager, name: String): String? = try {
        am.open(name).use { String(it.readBytes(), Charsets.UTF_8) }
    } catch (_: Exception) { null }

    /** Bundled base style with the PMTiles, glyph and sprite placeholders filled in. */
    private fun template(context: Context, night: Boolean, first: File): String? {
        if (!hasTemplate(context)) return null
        val am = context.applicationContext.assets
        val s = readAsset(am, if (night) "map/taxi-night.json" else "map/taxi-day.json")
            ?: readAsset(am, "map/taxi-day.json") ?: return null
        // Only the bottom file is filled in here; compose adds a source for every file.
        return s.replace("{{PMTILES}}", "pmtiles://file://${first.absolutePath}")
            .replace("{{GLYPHS}}", GLYPHS_ASSET)
            .replace("{{SPRITE}}", SPRITE_ASSET)
    }

    // ---- composition ------------------------------------------------------

    /**
     * Attach each PMTiles extract as a vector source derived from the base
     * source and clone the base source's layers onto each extra source,
     * bottom-to-top.
     */
    private fun compose(
        context: Context,
        json: String,
        files: List<Pair<String, File>>,
        fromTemplate: Boolean
    ): String? {
        return try {
            val obj = JSONObject(json)

            val srcs = obj.optJSONObject("sources") ?: JSONObject()
            // PMTiles source ids: a source named "protomaps" or any pmtiles:// source.
            val cands = ArrayList<String>()
            var k = srcs.keys(); while (k.hasNext()) {
                val sid = k.next()
                val sd = srcs.optJSONObject(sid) ?: continue
                val u = sd.optString("url", "")
                if (sid == "protomaps" || u.startsWith("pmtiles://")) cands.add(sid)
            }
            // A donor with no PMTiles source has nowhere to attach local files, so the build
            // fails.
            if (cands.isEmpty()) return null
            // The first PMTiles source is the base.
            val baseId = cands[0]
            val baseSrc = srcs.getJSONObject(baseId)

            // Rebuild sources: keep all non-PMTiles sources, drop the PMTiles ones,
            // then add one vector source per file; the first keeps the base id,
            // extras get a tag suffix.
            val newSrcs = JSONObject(); k = srcs.keys(); while (k.hasNext()) {
                val sid = k.next(); if (sid !in cands) newSrcs.put(sid, srcs.get(sid))
            }
            val fileSrcIds = ArrayList<String>(files.size)
            for ((i, pair) in files.withIndex()) {
                val (tag, file) = pair
                // The first file reuses the donor's source id so its layers need no rewrite beyond
                // the source field; each later file gets "<baseId>-<tag>", e.g. "protomaps-lite"
                // becomes "protomaps-damascus".
                val sid = if (i == 0) baseId else "${baseId}-$tag"
                fileSrcIds.add(sid)
                // Deep copy through a string round trip so edits to one file's source never leak
                // into the donor or into another file's copy.
                val s = JSONObject(baseSrc.toString())
                s.put("type", "vector")
                s.put("url", "pmtiles://file://${file.absolutePath}")
                s.remove("tiles")
                // Attribution is kept only on the first source so it is shown once.
                if (i > 0) s.remove("attribution") // single attribution (first source)
                newSrcs.put(sid, s)
            }
            obj.put("sources", newSrcs)

            // Layers of any PMTiles source are pointed at the base source and keep
            // their original ids; clones for extra files get "<id>__<tag>".
            val origLayers = obj.optJSONArray("layers") ?: JSONArray()
            val newLayers = JSONArray()
            val baseGroup = ArrayList<JSONObject>()
            for (li in 0 until origLayers.length()) {
                val l = origLayers.optJSONObject(li) ?: continue
                // Layers on any PMTiles candidate are folded onto the base id, because the other
                // candidate ids were removed from the sources above.
                if (l.optString("source", "") in cands) {
                    l.put("source", baseId); baseGroup.add(l)
                }
                newLayers.put(l)
            }
            // Bottom-to-top painting: for each additional local PMTiles file, stack
            // the entire set of base layers again on top.
            for (i in 1 until files.size) {
                val tag = files[i].first
                for (bg in baseGroup) {
                    val l = JSONObject(bg.toString())
                    // The tag suffix keeps clone ids unique; two files with the same tag would
                    // produce duplicate layer ids.
                    l.put("id", bg.optString("id") + "__" + tag)
                    l.put("source", fileSrcIds[i])
                    newLayers.put(l)
                }
            }
            obj.put("layers", newLayers)

            if (fromTemplate) {
                // Base template: glyphs and sprite are already resolved; drop the
                // sprite when it isn't bundled.
                if (!hasSprite(context)) obj.remove("sprite")
                return obj.toString()
            }

            // The && binds tighter than ||: a complete bundled font set always wins, while a
            // partial set is used only when offline or when the source is forced offline.
            if (fontsComplete(context) || hasFonts(context) &&
                (!Net.isOnline(context) || MapSource.isOffline(context))
            ) {
                obj.put("glyphs", GLYPHS_ASSET)
            }
            if (hasSprite(context)) {
                obj.put("sprite", SPRITE_ASSET)
            }
            obj.toString()
        } catch (_: Exception) { null }
    }
}
