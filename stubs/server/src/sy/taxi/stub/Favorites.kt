// Favorites area of the backend stand-in: each user's saved places ("my map"), with the incremental
// sync the app's MyMap runs (`favorites?since=` answers the places changed and the ids deleted
// after that point, and `serverTime` is the next point), use counts, and a voice note per place.
// Saving a home place updates the user's existing home instead of adding a second one.
package sy.taxi.stub

import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

class FavoriteRec(val id: Int, val owner: Int) {
    var label = ""; var icon = ""; var address = ""; var lat = 0.0; var lng = 0.0
    var kind = "place"; var note = ""; var color: String? = null; var onMap = true
    var useCount = 0; var voice: Map<String, Any?>? = null; var updatedAt = 0L

    fun json(): Map<String, Any?> = linkedMapOf(
        "id" to id, "label" to label, "icon" to icon, "address" to address, "lat" to lat, "lng" to lng,
        "useCount" to useCount, "voiceNote" to voice, "kind" to kind, "note" to note, "color" to color,
        "onMap" to onMap, "updatedAt" to updatedAt,
    )
}

class FavoritesArea {
    private var nextId = 0
    /** Sync points: strictly increasing milliseconds. */
    private var clock = 0L
    val all = LinkedHashMap<Int, FavoriteRec>()
    /** Deleted ids per owner, with the sync point of the delete. */
    private val deleted = ArrayList<Triple<Int, Int, Long>>()
    val media = ConcurrentHashMap<String, ByteArray>()

    fun tick(): Long { clock = maxOf(System.currentTimeMillis(), clock + 1); return clock }

    fun list(owner: Int, since: Long) = synchronized(this) {
        ok("favorites" to all.values.filter { it.owner == owner && it.updatedAt > since }.map { it.json() },
            "deleted" to deleted.filter { it.first == owner && it.third > since }.map { it.second },
            "serverTime" to maxOf(clock, since))
    }

    fun mine(c: Call): FavoriteRec = all[c.intParam(0)]?.takeIf { it.owner == c.user.id }
        ?: throw Fail(404, "not_found", "Place not found")

    /** Applies the keys the body carries. */
    fun apply(f: FavoriteRec, c: Call) {
        c.str("label")?.let { f.label = it.trim().take(80) }
        c.str("icon")?.let { f.icon = it }
        c.str("address")?.let { f.address = it }
        c.num("lat")?.let { f.lat = it }
        c.num("lng")?.let { f.lng = it }
        c.str("kind")?.trim()?.lowercase()?.takeIf { it in listOf("home", "work", "place", "pin") }?.let { f.kind = it }
        if (c.str("kind") == null) when (f.icon) { "🏠" -> f.kind = "home"; "💼" -> f.kind = "work"; "📍" -> f.kind = "pin" }
        c.str("note")?.let { f.note = it.take(500) }
        c.str("color")?.let { f.color = it.takeIf { v -> Regex("^#[0-9a-fA-F]{6}$").matches(v) } }
        (c.bool("on_map") ?: c.bool("onMap"))?.let { f.onMap = it }
        if (f.lat !in -90.0..90.0 || f.lng !in -180.0..180.0 || (f.lat == 0.0 && f.lng == 0.0))
            throw Fail(422, "invalid_location", "Choose the place on the map")
        f.updatedAt = tick()
    }

    fun delete(f: FavoriteRec) { all.remove(f.id); deleted += Triple(f.owner, f.id, tick()) }

    fun create(owner: Int): FavoriteRec = FavoriteRec(++nextId, owner)
}

private val favoriteAreas = WeakHashMap<StubServer, FavoritesArea>()

/** This server's saved places. */
val StubServer.favorites: FavoritesArea get() = synchronized(favoriteAreas) { favoriteAreas.getOrPut(this) { FavoritesArea() } }

fun favoriteRoutes(s: StubServer) {
    val fav = s.favorites
    s.get("favorites") { c -> fav.list(c.user.id, c.str("since")?.toLongOrNull() ?: 0L) }
    s.post("favorites") { c ->
        val me = c.user.id
        synchronized(fav) {
            val home = c.str("kind") == "home" || (c.str("kind") == null && c.str("icon") == "🏠")
            val f = fav.all.values.firstOrNull { home && it.owner == me && it.kind == "home" } ?: fav.create(me)
            val isNew = f.id !in fav.all
            fav.apply(f, c)
            if (isNew) fav.all[f.id] = f
            ok("favorite" to f.json(), "serverTime" to f.updatedAt)
        }
    }
    s.post("favorites/{}") { c ->
        synchronized(fav) { val f = fav.mine(c); fav.apply(f, c); ok("favorite" to f.json(), "serverTime" to f.updatedAt) }
    }
    s.post("favorites/{}/delete") { c -> synchronized(fav) { fav.delete(fav.mine(c)); ok() } }
    s.post("favorites/{}/use") { c ->
        synchronized(fav) { val f = fav.mine(c); f.useCount++; f.updatedAt = fav.tick(); ok("favorite" to f.json()) }
    }
    s.post("favorites/{}/voice") { c ->
        val part = c.parts["voice"]?.takeIf { it.data.isNotEmpty() } ?: throw Fail(400, "missing_voice", "No voice note")
        synchronized(fav) {
            val f = fav.mine(c)
            val name = UUID.randomUUID().toString().take(12) + ".m4a"
            fav.media[name] = part.data
            f.voice = linkedMapOf("url" to "${s.baseUrl}favorites/media/$name", "duration" to (c.num("duration") ?: 0.0))
            f.updatedAt = fav.tick()
            ok("voiceNote" to f.voice)
        }
    }
    s.delete("favorites/{}/voice") { c -> synchronized(fav) { val f = fav.mine(c); f.voice = null; f.updatedAt = fav.tick(); ok() } }
    s.get("favorites/media/{}") { c ->
        Reply(200, null, fav.media[c.param(0)] ?: throw Fail(404, "not_found", "Not found"), "audio/mp4")
    }
}
