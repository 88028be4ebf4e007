package app.scan

import android.content.Context
import android.content.SharedPreferences

class LocalePreferences(context: Context) {
    /**
     * Mode 0 is private. apply() writes asynchronously and does not block.
     */
    val preferences: SharedPreferences = context.getSharedPreferences("sp", 0)

    fun saveLocale(localeCode: String) {
        preferences.edit().putString("preferred_locale", localeCode).apply()
    }
}
