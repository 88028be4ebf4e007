package example

import android.Manifest
import android.app.Application
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.AuthCallback
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.VerifySdkEnvironment
import rentabex.verify.sdk.utils.SdkInitProvider
import rentabex.verify.sdkNew.R
import server.VerificationServer

/**
 * What the host's user sees after `verify`: the SDK's MainScreen with its start-scanning screen,
 * for an ID card and a passport, and where its start button leads with the stand-in server's
 * configuration (every check on: the document is read with the camera first).
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenExample {

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    @Test
    fun run() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Robolectric.setupContentProvider(SdkInitProvider::class.java)
        val config = VerificationServer.defaultSdkConfig()
        val server = VerificationServer.start(8081, mapOf("demo-key" to "demo-secret"), config, 3600)
        try {
            println("[host] server sdk_config -> $config")
            val sdk = VerifySDKManager.getInstance()
            sdk.setEnvironment(VerifySdkEnvironment.QA)
            var initialized = false
            sdk.initialize("demo-key", "demo-secret", "en", null, object : AuthCallback {
                override fun initializeResponse(result: Boolean, message: String?) {
                    println("[host] initialize -> result=$result, message=$message")
                    initialized = true
                }
            })
            waitFor { initialized }
            // the user allows the camera and location when MainScreen asks
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)

            for (type in listOf(DocumentType.OMAN_ID, DocumentType.INTERNATIONAL_PASSPORT)) {
                sdk.verify(type) { println("[host] verify($type) callback -> $it") }
                val started = shadowOf(app).nextStartedActivity
                println("[host] verify($type) starts ${started.component?.shortClassName}")
                ActivityScenario.launch<android.app.Activity>(started).use {
                    val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text))
                        .fetchSemanticsNodes()
                        .flatMap { node -> node.config[SemanticsProperties.Text].map { t -> t.text } }
                    println("[host]   start-scanning screen shows: $texts")
                    compose.onNodeWithText(app.getString(R.string.btn_start_verificaion)).performClick()
                    val next = shadowOf(app).nextStartedActivity
                    println("[host]   start button opens ${next?.component?.shortClassName} (doc_key=${next?.getStringExtra(app.getString(R.string.doc_key))})")
                }
            }
        } finally {
            server.stop()
            stopKoin()
        }
    }
}
