package app.scan

import android.content.Context
import android.content.SharedPreferences

internal class LocalePreferences(context: Context) {
    /**
     * Mode 0 is private. apply() writes asynchronously and does not block.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences("sp", 0)

    fun saveLocale(localeCode: String) {
        preferences.edit().putString("preferred_locale", localeCode).apply()
    }
}
