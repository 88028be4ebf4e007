/*
 * Stores the chosen locale code under the key preferred_locale, in a private preferences file
 * named sp.
 */
package app.scan

import android.content.Context
import android.content.SharedPreferences

class LocalePreferences(context: Context) {
    /**
     * apply() writes asynchronously and does not block.
     */
    val preferences: SharedPreferences = context.getSharedPreferences("sp", Context.MODE_PRIVATE)

    /**
     * A later save overwrites the earlier code.
     */
    fun saveLocale(localeCode: String) {
        preferences.edit().putString("preferred_locale", localeCode).apply()
    }
}
