// The city list of the backend stand-in (the real backend is a remote service that can't be had
// here): the places the app offers for the register city and trip from/to; `name` is what those
// requests carry. Data.Places keeps it for offline use.
package sy.taxi.stub

private class City(val key: String, val name: String, val lat: Double, val lng: Double, val gov: String, val type: String = "city")

private val CITIES = listOf(
    City("damascus", "Damascus", 33.5138, 36.2765, "Damascus"),
    City("douma", "Douma", 33.5711, 36.4019, "Rif Dimashq"),
    City("aleppo", "Aleppo", 36.2021, 37.1343, "Aleppo"),
    City("homs", "Homs", 34.7324, 36.7137, "Homs"),
    City("hama", "Hama", 35.1318, 36.7578, "Hama"),
    City("latakia", "Latakia", 35.5317, 35.7901, "Latakia"),
    City("tartus", "Tartus", 34.8890, 35.8866, "Tartus"),
    City("idlib", "Idlib", 35.9306, 36.6339, "Idlib"),
    City("daraa", "Daraa", 32.6189, 36.1021, "Daraa"),
    City("suwayda", "As-Suwayda", 32.7090, 36.5695, "As-Suwayda"),
    City("quneitra", "Quneitra", 33.1260, 35.8245, "Quneitra"),
    City("deir_ez_zor", "Deir ez-Zor", 35.3359, 40.1408, "Deir ez-Zor"),
    City("raqqa", "Raqqa", 35.9594, 39.0079, "Raqqa"),
    City("hasakah", "Al-Hasakah", 36.5024, 40.7477, "Al-Hasakah"),
    City("qamishli", "Qamishli", 37.0522, 41.2308, "Al-Hasakah", "town"),
    City("jableh", "Jableh", 35.3611, 35.9256, "Latakia", "town"),
    City("baniyas", "Baniyas", 35.1822, 35.9403, "Tartus", "town"),
    City("salamiyah", "Salamiyah", 35.0113, 37.0532, "Hama", "town"),
    City("palmyra", "Palmyra", 34.5600, 38.2800, "Homs", "town"),
)

fun cityRoutes(s: StubServer) {
    s.get("cities") { _ ->
        ok("cities" to CITIES.map { mapOf("key" to it.key, "name" to it.name, "lat" to it.lat, "lng" to it.lng, "gov" to it.gov, "type" to it.type) })
    }
}
