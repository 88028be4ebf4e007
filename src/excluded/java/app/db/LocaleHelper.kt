/*
 * Applies a stored language code to the app. localeFromCode turns the code into a Locale.
 * setAppLocale always makes that Locale the JVM default, and it pushes a Configuration from
 * configurationFor into the context's resources only when the locale differs from the current one.
 */
package app.db

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import androidx.core.os.ConfigurationCompat
import java.util.Locale

object LocaleHelper {
    fun setAppLocale(
        baseContext: Context,
        prefLocaleCode: String,
    ) {
        val targetLocale = localeFromCode(prefLocaleCode)
        val currentLocale =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                baseContext.resources.configuration.locales[0]
            } else {
                @Suppress("DEPRECATION")
                baseContext.resources.configuration.locale
            }
        Locale.setDefault(targetLocale)
        // The comparison is on string forms, ignoring case, so an equal locale skips the resource
        // update while the default above is still set.
        if (!currentLocale.toString().equals(targetLocale.toString(), true)) {
            val config = configurationFor(targetLocale)
            baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)
        }
    }

    fun localeFromCode(code: String): Locale =
        Locale(
            if (code == "sys_def") {
                val systemLocale = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
                if (systemLocale != null &&
                    SupportedLanguages.languageCodes
                        .contains(systemLocale.language)
                ) {
                    systemLocale.language
                } else {
                    "en"
                }
            } else {
                code
            },
        )

    fun configurationFor(locale: Locale): Configuration {
        val configuration = Configuration()
        // The layout direction comes from the locale, so right-to-left languages also mirror the
        // layout.
        configuration.setLayoutDirection(locale)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            configuration.setLocale(locale)
            // On API 26 and up, the process-wide default LocaleList is replaced too, not only this
            // configuration.
            LocaleList.setDefault(LocaleList(locale))
            configuration.setLocales(LocaleList(locale))
        } else {
            @Suppress("DEPRECATION")
            configuration.setLocale(locale)
        }
        return configuration
    }
}
