/*
 * The tests call verify() and check MainScreen, the screen it starts. openMainScreen initializes
 * through SdkRule, runs the test's configure block after initialize and before verify, grants
 * camera and location unless told not to, and launches the intent that verify recorded.
 * startCardLeadsTo clicks the Compose start card and reports which activity that started and its
 * doc_key extra. The tests cover the start card's target for each SdkConfig mix, denied
 * permissions, offline mode, a saved Arabic locale and the no-internet dialog. Process-wide state
 * that a test changes (offlineMode, the default locale, NetworkDialogManager's count) is put back
 * or reset in the test itself.
 */
package rentabex.verify.sdk.ui

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.content.pm.PermissionGroupInfo
import android.os.LocaleList
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.scan.LocalePreferences
import app.scan.NetworkDialogManager
import app.scan.model.SdkConfig
import com.permissionx.guolindev.dialog.DefaultDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import android.net.ConnectivityManager
import rentabex.verify.sdk.SdkRule
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdkNew.R
import java.util.Locale

/** verify() opens MainScreen, its navigation, the liveness instructions, language and network. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @get:Rule
    val sdk = SdkRule()

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()

    private fun text(id: Int) = app.getString(id)

    /** Initializes against the stand-in server, calls verify and launches the screen it starts. */
    private fun openMainScreen(
        type: DocumentType = DocumentType.OMAN_ID, grant: Boolean = true, language: String = "en", configure: () -> Unit = {}
    ): ActivityScenario<MainScreen> {
        // The first element of the pair initialize returns must be true before any screen is
        // opened.
        assertTrue(sdk.initialize(language = language).first)
        configure()
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        sdk.manager.verify(type) {}
        // nextStartedActivity takes the intent that verify started. It must name MainScreen, and
        // ActivityScenario launches that same intent.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainScreen::class.java.name, started.component!!.className)
        return ActivityScenario.launch(started)
    }

    /** Clicks the start card and returns the screen it started (class name, doc_key extra). */
    private fun startCardLeadsTo(): Pair<String, String?>? {
        compose.onNodeWithText(text(R.string.btn_start_verificaion)).performClick()
        // This is null when the click started nothing, as when every check is disabled.
        val next = shadowOf(app).nextStartedActivity ?: return null
        // The extra's key is itself a string resource, so it is read under the resolved text.
        return next.component!!.className to next.getStringExtra(text(R.string.doc_key))
    }

    @Test
    fun verifyOpensTheStartScanningScreen() {
        openMainScreen().use {
            compose.onNodeWithText(text(R.string.header_doc_scan)).assertExists()
            compose.onNodeWithText(text(R.string.doc_scan_desc)).assertExists()
            // the server's default configuration reads the document with the camera first
            assertEquals(CameraXLiveActivity::class.java.name to "ID Card", startCardLeadsTo())
        }
    }

    @Test
    fun startCardFollowsTheConfiguration() {
        // With OCR and MRZ off, a passport skips the camera and goes straight to the chip screen
        // as "E-Passport".
        openMainScreen(DocumentType.INTERNATIONAL_PASSPORT) { SdkConfig.ocrEnabled = false; SdkConfig.mrzEnabled = false }.use {
            compose.onNodeWithText(text(R.string.pass_scan_desc)).assertExists()
            assertEquals(NfcActivity::class.java.name to "E-Passport", startCardLeadsTo())
        }
        // With NFC also off, an ID card goes straight to the skip-NFC liveness screen.
        openMainScreen { SdkConfig.ocrEnabled = false; SdkConfig.mrzEnabled = false; SdkConfig.nfcEnabled = false }.use {
            assertEquals(SkipNfcLiveNessActivity::class.java.name to "ID Card", startCardLeadsTo())
        }
        openMainScreen {
            SdkConfig.ocrEnabled = false; SdkConfig.mrzEnabled = false; SdkConfig.nfcEnabled = false
            SdkConfig.activeLivenessEnabled = false; SdkConfig.passiveLivenessEnabled = false
        }.use {
            // With every check off, the click starts nothing and shows a toast instead.
            assertEquals(null, startCardLeadsTo())
            assertEquals(text(R.string.all_verification_processes_are_disabled), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun deniedPermissionsShowThePermissionScreen() {
        // PermissionX's settings dialog lists the denied permissions' groups
        for (group in listOf("android.permission-group.CAMERA", "android.permission-group.LOCATION")) {
            shadowOf(app.packageManager).addPermissionGroupInfo(PermissionGroupInfo().apply {
                name = group; labelRes = android.R.string.untitled; icon = android.R.drawable.ic_dialog_alert
            })
        }
        openMainScreen(grant = false).use { scenario ->
            scenario.onActivity {
                // The answer to the screen's last request is DENIED for each permission it asked
                // for, the same count and order as requested.
                val asked = shadowOf(it).lastRequestedPermission
                val denied = IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
                it.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied)
            }
            // Idling lets PermissionX react to the denial and show its settings dialog before it
            // is cancelled.
            ShadowLooper.idleMainLooper()
            // PermissionX offers the settings page; the user cancels
            (ShadowDialog.getLatestDialog() as DefaultDialog).negativeButton!!.performClick()
            // A second idle lets MainScreen swap to its permission content after the cancel.
            ShadowLooper.idleMainLooper()
            compose.onNodeWithText(text(R.string.the_following_permissions_are_required_for_this_feature_please_enable_them_in_settings)).assertExists()
            compose.onNodeWithText(text(R.string.header_doc_scan)).assertDoesNotExist()
            // The toast lists both denied permissions in the order they were requested.
            assertEquals(
                "These permissions are denied: [android.permission.CAMERA, android.permission.ACCESS_FINE_LOCATION]",
                ShadowToast.getTextOfLatestToast()
            )
        }
    }

    @Test
    fun offlineModeStartsAtTheInstructionsAndLeadsThroughTheLivenessInstructions() {
        try {
            // In offline mode with the camera and chip steps off, the screen opens at the
            // verification steps, not at the start card.
            openMainScreen { SdkConfig.offlineMode = true; SdkConfig.ocrEnabled = false; SdkConfig.mrzEnabled = false; SdkConfig.nfcEnabled = false }.use {
                compose.onNodeWithText(text(R.string.verification_steps)).assertExists()
                compose.onNodeWithText(text(R.string.scan_desc)).assertExists()
                compose.onNodeWithText(text(R.string.go_to_liveness)).performClick()
                compose.onNodeWithText(text(R.string.verification_steps)).assertDoesNotExist()
                compose.onNodeWithText(text(R.string.header_doc_scan)).assertExists()
                // offline, liveness goes through its instructions first
                compose.onNodeWithText(text(R.string.btn_start_verificaion)).performClick()
            }
            val instructions = shadowOf(app).nextStartedActivity
            assertEquals(LivenessInstructionActivity::class.java.name, instructions.component!!.className)
            ActivityScenario.launch<LivenessInstructionActivity>(instructions).use { scenario ->
                scenario.onActivity { it.findViewById<Button>(R.id.btn_next).performClick() }
                val next = shadowOf(app).nextStartedActivity
                assertEquals(SkipNfcLiveNessActivity::class.java.name, next.component!!.className)
                assertEquals("ID Card", next.getStringExtra(text(R.string.doc_key)))
            }
        } finally {
            // offlineMode is set back in finally, so a failing assertion cannot leave later tests
            // starting offline.
            SdkConfig.offlineMode = false
        }
    }

    @Test
    fun savedArabicGivesRightToLeftLayout() {
        // Applying Arabic can change the JVM-wide default Locale and LocaleList. Both are saved
        // here and restored in finally.
        val hostLocale = Locale.getDefault()
        try {
            // initialize saves the host's language; MainScreen applies it
            openMainScreen(language = "ar").use { scenario ->
                scenario.onActivity {
                    // The language is saved under preferred_locale. The assertions that follow
                    // check that it reached both the resources' configuration and the window's
                    // layout direction.
                    assertEquals("ar", LocalePreferences(it).preferences.getString("preferred_locale", null))
                    assertEquals("ar", it.resources.configuration.locales[0].language)
                    assertEquals(View.LAYOUT_DIRECTION_RTL, it.window.decorView.layoutDirection)
                }
            }
        } finally {
            Locale.setDefault(hostLocale)
            LocaleList.setDefault(LocaleList(hostLocale))
        }
    }

    @Test
    fun losingTheNetworkShowsTheNoInternetDialog() {
        // the manager is process-wide: a screen another test left open must not hide this one's registration
        NetworkDialogManager.instance.registerCount = 0
        openMainScreen().use {
            val cm = app.getSystemService(ConnectivityManager::class.java)
            // single() requires exactly one registered network callback, the one this screen
            // registered.
            val callback = shadowOf(cm).networkCallbacks.single()
            val network = ShadowNetwork.newInstance(1)
            // The network becomes available and then is lost, and that loss shows the dialog after
            // the looper runs.
            callback.onAvailable(network)
            callback.onLost(network)
            ShadowLooper.idleMainLooper()
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            assertEquals(text(R.string.no_internet_connection), dialog.findViewById<TextView>(R.id.txt_scan_completed).text.toString())
            // The network coming back hides the same dialog.
            callback.onAvailable(network)
            assertFalse(dialog.isShowing)
        }
        // leaving the screen unregisters it
        assertTrue(shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.isEmpty())
    }
}
