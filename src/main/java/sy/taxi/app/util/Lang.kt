/*
 * Stores the chosen UI language in private preferences and applies it app-wide through AppCompat's
 * per-app locales. init must run first, because every other method reads the application context
 * it saves. Resources for the chosen language can also be built directly, for text outside an
 * Activity.
 */
package sy.taxi.app.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import java.util.Locale

/** User-selected display language; defaults to the device language if supported, else English. */
object Lang {
    private const val PREFS = "taxi_lang"
    private const val KEY = "code"

    val SUPPORTED = listOf("ar", "en", "de", "fr", "tr")
    val NAMES = linkedMapOf(
        "ar" to "العربية",
        "en" to "English",
        "de" to "Deutsch",
        "fr" to "Français",
        "tr" to "Türkçe"
    )

    private lateinit var appContext: Context

    fun init(context: Context) {
        appContext = context.applicationContext
        // On the first run the detected language is persisted, so later device locale changes do
        // not switch the app.
        if (stored().isEmpty()) save(detect())
        apply(current())
    }

    fun current(): String = stored().ifEmpty { detect() }
    fun isRtl(): Boolean = current() == "ar"

    fun set(code: String) {
        // Unsupported codes are ignored, leaving both the stored and the applied language
        // unchanged.
        if (code !in SUPPORTED) return
        save(code)
        apply(code)
    }

    /**
     * Resources resolved in the selected language regardless of the device locale.
     * Use this for text built outside Activity contexts.
     */
    fun res(): Resources {
        val cfg = Configuration(appContext.resources.configuration)
        // Copies the current configuration and overrides only the locale, so density and other
        // settings are kept.
        cfg.setLocale(Locale.forLanguageTag(current()))
        return appContext.createConfigurationContext(cfg).resources
    }

    fun str(id: Int, vararg args: Any): String =
        if (args.isEmpty()) res().getString(id) else res().getString(id, *args)

    private fun apply(code: String) {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(code))
    }

    private fun stored(): String =
        appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "") ?: ""

    private fun save(code: String) {
        appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, code).apply()
    }

    private fun detect(): String =
        Locale.getDefault().language.lowercase(Locale.ROOT).let { if (it in SUPPORTED) it else "en" }
}
