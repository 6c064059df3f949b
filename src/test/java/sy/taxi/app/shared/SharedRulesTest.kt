/*
 * Pins the rules of the shared helpers with plain inputs and expected outputs, with no server
 * involved. It covers polyline decoding, coordinate and map-link parsing, digit and letter folding
 * for search, phone checks per country code and server-address normalization. The tests are
 * independent of each other.
 */
package sy.taxi.app.shared

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sy.taxi.app.data.CityPlace
import sy.taxi.app.data.Places
import sy.taxi.app.data.Session
import sy.taxi.app.ui.PhoneIntl
import sy.taxi.app.util.Geo

/** The rules the shared helpers hold that screens rest on: geo parsing, folding, phones, addresses. */
@RunWith(RobolectricTestRunner::class)
class SharedRulesTest {

    /**
     * A tolerance of 1e-5 degrees, because the encoded polyline format carries five decimal
     * places.
     */
    private fun near(exp: Double, act: Double) = assertEquals(exp, act, 1e-5)

    @Test fun polylineDecodesGoogleExampleAndSurvivesTruncation() {
        // Google's documented example: (38.5,-120.2) (40.7,-120.95) (43.252,-126.453)
        val pts = Geo.decodePolyline("_p~iF~ps|U_ulLnnqC_mqNvxq`@")
        assertEquals(3, pts.size)
        near(38.5, pts[0].latitude); near(-120.2, pts[0].longitude)
        near(40.7, pts[1].latitude); near(-120.95, pts[1].longitude)
        near(43.252, pts[2].latitude); near(-126.453, pts[2].longitude)
        // Empty input gives an empty list, not an error.
        assertEquals(0, Geo.decodePolyline("").size)
        assertEquals(1, Geo.decodePolyline("_p~iF~ps|U_ul").size)   // cut mid-point: whole points only
    }

    @Test fun parseReadsCoordinatesAndMapLinksButNotPlainText() {
        // Reduces a parse result to a pair so the asserts compare plain values; a null result
        // stays null.
        fun p(t: String) = Geo.parse(t)?.let { it.latitude to it.longitude }
        assertEquals(33.5138 to 36.2765, p("33.5138, 36.2765"))
        // Arabic-Indic digits with the Arabic decimal separator and Arabic comma parse the same as
        // Western digits.
        assertEquals(33.5138 to 36.2765, p("٣٣٫٥١٣٨، ٣٦٫٢٧٦٥"))
        assertEquals(33.5 to 36.3, p("https://maps.google.com/?q=33.5,36.3"))
        // The link holds both an @ centre (34.71, 36.70) and !3d/!4d values (34.7, 36.7). The
        // expected result is the !3d/!4d pair, not the viewport centre.
        assertEquals(34.7 to 36.7, p("https://www.google.com/maps/place/Homs/@34.71,36.70,15z/data=!3d34.7!4d36.7"))
        assertEquals(33.51 to 36.29, p("https://www.google.com/maps/@33.51,36.29,14z"))
        assertEquals(35.5 to 35.79, p("geo:35.5,35.79?z=12"))
        // In the OpenStreetMap link the expected point is the one given by mlat and mlon.
        assertEquals(33.5 to 36.28, p("https://www.openstreetmap.org/?mlat=33.5&mlon=36.28#map=15/33.5/36.28"))
        assertNull(p("hello"))
        assertNull(p("شارع 12, 30"))            // whole numbers are an address, not coordinates
        assertNull(p("95.0, 36.0"))             // out of range
        assertNull(p("https://goo.gl/maps/abc")) // short links need the server
        // valid rejects (0, 0).
        assertFalse(Geo.valid(0.0, 0.0))
    }

    @Test fun normalizeFoldsDigitsAndLettersForSearchAndPrices() {
        // Folding turns Arabic thousands and decimal separators into comma and dot, and
        // Arabic-Indic digits into ASCII.
        assertEquals("1,500.5", Places.normalize("١٬٥٠٠٫٥"))
        // Extended Persian digits fold the same way.
        assertEquals("12", Places.normalize("۱۲"))
        // Diacritics are dropped and the two word endings fold together, so both spellings compare
        // equal.
        assertEquals(Places.normalize("حماه"), Places.normalize("حَماة"))
        // Alef with hamza below folds to plain alef.
        assertEquals(Places.normalize("ادلب"), Places.normalize("إدلب"))
        val list = listOf(CityPlace("hama", "حماة", 35.1, 36.7, "حماة"), CityPlace("hasakah", "الحسكة", 36.5, 40.7, "الحسكة"),
            CityPlace("salamiyah", "السلمية", 35.0, 37.0, "حماة"))
        assertEquals(listOf("hama", "salamiyah"), Places.search(list, "حماه").map { it.key })   // name first, then by governorate
        // An upper-case Latin fragment finds the city by its key, so matching on keys ignores
        // case.
        assertEquals(listOf("hasakah"), Places.search(list, "HASA").map { it.key })
        // A blank query returns every entry.
        assertEquals(3, Places.search(list, " ").size)
        assertEquals("السلمية · حماة", Places.label(list[2]))
        assertEquals("حماة", Places.label(list[0]))
    }

    @Test fun phonesAreCheckedAndBuiltPerCountry() {
        assertTrue(PhoneIntl.isValid("963", "0912345678"))
        // Arabic-Indic digits without the leading zero are also accepted.
        assertTrue(PhoneIntl.isValid("963", "٩١٢٣٤٥٦٧٨"))
        // Under 963 a number starting 08 is refused, and so is one that is too short.
        assertFalse(PhoneIntl.isValid("963", "0812345678"))
        assertFalse(PhoneIntl.isValid("963", "09123"))
        // For 963, build returns the national form with a leading 0, whether given without the
        // zero or in international form with spaces.
        assertEquals("0912345678", PhoneIntl.build("963", "912345678"))
        assertEquals("0912345678", PhoneIntl.build("963", "+963 912 345 678"))
        // For 49 the result is international with + and the trunk zero dropped.
        assertEquals("+491701234567", PhoneIntl.build("49", "0170 1234567"))
        assertTrue(PhoneIntl.isValid("90", "5321234567"))
        assertFalse(PhoneIntl.isValid("90", "53212"))
        // the login form and the built form of one number agree
        assertEquals(PhoneIntl.normalizeLogin("00963912345678"), PhoneIntl.build("963", "0912345678"))
        // A 00 prefix becomes + and spaces are removed.
        assertEquals("+905321234567", PhoneIntl.normalizeLogin("0090 532 123 45 67"))
        // viaWhatsApp is false for a local 963 number. It is true for a foreign number under 963,
        // and for country code 90 even with an empty number.
        assertFalse(PhoneIntl.viaWhatsApp("963", "0912345678"))
        assertTrue(PhoneIntl.viaWhatsApp("963", "+905321234567"))
        assertTrue(PhoneIntl.viaWhatsApp("90", ""))
    }

    @Test fun serverAddressIsNormalizedOrRefused() {
        // A bare host with port gets http, surrounding spaces are trimmed and the API path is
        // appended.
        assertEquals("http://192.168.1.5:8080/api/taxi/v1/", Session.normalize(" 192.168.1.5:8080 "))
        assertEquals("http://172.20.0.3/api/taxi/v1/", Session.normalize("172.20.0.3"))
        // A domain name without a scheme gets https while the IP addresses above get http; a
        // trailing slash is not doubled.
        assertEquals("https://taxi.example.org/api/taxi/v1/", Session.normalize("taxi.example.org/"))
        // A full URL that already holds the path keeps its scheme and only gains the trailing
        // slash.
        assertEquals("http://127.0.0.1:9000/api/taxi/v1/", Session.normalize("http://127.0.0.1:9000/api/taxi/v1"))
        // Empty input, a non-http scheme, illegal characters and a host starting with a hyphen all
        // give null.
        assertNull(Session.normalize(""))
        assertNull(Session.normalize("ftp://taxi.example.org"))
        assertNull(Session.normalize("taxi_example!"))
        assertNull(Session.normalize("http://-bad-.org"))
    }
}
