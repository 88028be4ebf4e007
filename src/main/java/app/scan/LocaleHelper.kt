/*
 * Turns a stored locale code into a Locale and applies it to a context's resources. applyLocale
 * always sets the JVM default locale. It rewrites the resources configuration only when the
 * current locale's string differs from the new one, ignoring case. toLocale maps sys_def to the
 * device language if supportedLanguages contains it, and to English otherwise.
 */
package app.scan

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import androidx.core.os.ConfigurationCompat
import java.util.Locale

object LocaleHelper {

    fun applyLocale(baseContext: Context, prefLocaleCode: String) {
        val locale = toLocale(prefLocaleCode)
        val currentLocale: Locale =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                baseContext.resources.configuration.locales[0]
            } else {
                @Suppress("DEPRECATION")
                baseContext.resources.configuration.locale
            }
        Locale.setDefault(locale)
        // For example, a current locale of en_US against a preferred "en" compares "en_us" with
        // "en", so the configuration is still updated.
        val shouldUpdate = !currentLocale.toString().equals(locale.toString(), ignoreCase = true)
        if (shouldUpdate) {
            val cfg = createConfiguration(locale)
            @Suppress("DEPRECATION")
            baseContext.resources.updateConfiguration(cfg, baseContext.resources.displayMetrics)
        }
    }

    fun toLocale(code: String, supportedLanguages: List<*> = LanguageConfig.supportedLanguages): Locale {
        if (code == "sys_def") {
            // The system Resources are read so that the device language is used even after
            // updateConfiguration has changed the app's own resources.
            val orig = Resources.getSystem().configuration
            val appLocales = ConfigurationCompat.getLocales(orig)
            val langCode = appLocales[0]?.language
            // For example, a device language of "fr" missing from supportedLanguages yields
            // Locale("en"), and a null language also falls back to "en".
            return Locale(if (supportedLanguages.contains(langCode)) langCode ?: "en" else "en")
        }
        return Locale(code)
    }

    fun createConfiguration(locale: Locale): Configuration {
        val c = Configuration()
        // Layout direction follows the locale, so right-to-left languages mirror the layout.
        c.setLayoutDirection(locale)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            c.setLocale(locale)
            val localeList = LocaleList(locale)
            // LocaleList.setDefault changes the process-wide default list, not only this
            // configuration.
            LocaleList.setDefault(localeList)
            c.setLocales(localeList)
        } else {
            c.setLocale(locale)
        }
        return c
    }
}
