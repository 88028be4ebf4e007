/*
 * Base activity that applies a stored locale before the context is attached and tracks network
 * availability. attachBaseContext reads preferred_locale from the "sp" shared preferences, builds
 * a configuration override from it and keeps the code. onResume reads the code again and recreates
 * the activity when it has changed. Connectivity listening is registered in onCreate and in every
 * onResume, with this activity as the AvailabilityListener, and unregistered in onPause and
 * onDestroy. onAvailable sets isAvailable back to true.
 */
package rentabex.verify.sdk.ui

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.scan.model.AvailabilityListener
import app.scan.model.LoggerFactory
import org.koin.core.component.KoinComponent
import app.scan.LanguageConfig
import app.scan.LocaleHelper
import app.scan.NetworkDialogManager
import app.scan.LocalePreferences

open class BaseActivity : AppCompatActivity(), KoinComponent, AvailabilityListener {


    lateinit var storage: LocalePreferences
    /**
     * Locale code that was applied when the context was attached; onResume compares the current
     * preference against it.
     */
    private lateinit var oldPrefLocaleCode: String
    var isAvailable: Boolean = true

    val logger = LoggerFactory.createLogger(javaClass.simpleName)


    override fun onAvailable() {
        logger.log("onAvailable: ")
        isAvailable = true
    }

    override fun onDestroy() {
        super.onDestroy()
        NetworkDialogManager.instance.unregisterConnectivity(this)
    }

    override fun onPause() {
        super.onPause()
        NetworkDialogManager.instance.unregisterConnectivity(this)
    }

    override fun attachBaseContext(newBase: Context) {
        // storage is lateinit, so it is built from the incoming context unless an instance is
        // already set.
        if (!::storage.isInitialized) {
            storage = LocalePreferences(newBase)
        }

        // Stored locale must be present; the value itself is read again below
        storage.preferences.getString("preferred_locale", "sys_def")!!

        // The applied locale comes from the "sp" file rather than storage.preferences; a missing
        // key falls back to "sys_def".
        val prefs = newBase.getSharedPreferences("sp", MODE_PRIVATE)
        oldPrefLocaleCode =
            prefs.getString("preferred_locale", "sys_def")!!

        val locale = LocaleHelper.toLocale(
            oldPrefLocaleCode,
            LanguageConfig.supportedLanguages
        )
        // The override has to be applied before super.attachBaseContext, because
        // applyOverrideConfiguration cannot be called once the base context is attached.
        applyOverrideConfiguration(LocaleHelper.createConfiguration(locale))
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The value returned by registerConnectivity becomes the initial availability, before any
        // onAvailable callback arrives.
        isAvailable = NetworkDialogManager.instance.registerConnectivity(this, this)
        try {
            val info = packageManager.getActivityInfo(
                componentName,
                PackageManager.GET_META_DATA
            )
            // A labelRes of 0 means the manifest gives no label resource, so the title is left
            // unchanged.
            if (info.labelRes != 0) {
                setTitle(info.labelRes)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }


        // Mirror the configuration's layout direction on the decor view
        if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        } else {
            window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
    }

    override fun onResume() {
        val prefs = getSharedPreferences("sp", MODE_PRIVATE)
        val current = prefs.getString("preferred_locale", "sys_def")!!
        // recreate() runs attachBaseContext again, which applies the new locale; the stored code
        // is updated so the same change does not trigger a second recreation.
        if (oldPrefLocaleCode != current) {
            recreate()
            oldPrefLocaleCode = current
        }
        super.onResume()

        // Registered again on each resume so the resumed screen is the listener; unregistered in onPause.
        isAvailable = NetworkDialogManager.instance.registerConnectivity(this, this)
    }


}
