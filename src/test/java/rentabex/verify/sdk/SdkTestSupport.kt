package rentabex.verify.sdk

import android.content.Context
import app.scan.model.AppConfig
import app.scan.model.SdkConfig
import com.google.gson.JsonObject
import org.junit.rules.ExternalResource
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import rentabex.verify.sdk.model.AuthCallback
import rentabex.verify.sdk.model.SDKStatus
import rentabex.verify.sdk.model.VerifySdkEnvironment
import rentabex.verify.sdk.utils.SdkInitProvider
import server.VerificationServer

/**
 * Gives each test the SDK as a freshly started host app has it. Robolectric installs no manifest
 * providers and keeps static state between tests, so the rule installs the SDK's init provider,
 * gives the shared manager fresh view models from the new Koin, and stops Koin afterwards.
 */
class SdkRule(
    private val sdkConfig: JsonObject = VerificationServer.defaultSdkConfig(),
    private val tokenLifetimeSeconds: Long = 3600
) : ExternalResource() {

    val manager: VerifySDKManager get() = VerifySDKManager.getInstance()

    /** The stand-in server, on the port of the QA base URL (base_url_qa). */
    lateinit var server: VerificationServer

    override fun before() {
        server = VerificationServer.start(8081, mapOf(CLIENT_KEY to CLIENT_SECRET), sdkConfig, tokenLifetimeSeconds)
        Robolectric.setupContentProvider(SdkInitProvider::class.java)
        SdkConfig.status = SDKStatus.NOT_INITIALIZED
        SdkConfig.token = null
        AppConfig.getInstance().reset()
        val impl = VerifySDKManager.instance
        val koin = { GlobalContext.get() }
        val fresh = mapOf<String, Lazy<Any>>(
            "authViewModel" to lazy { koin().get<app.scan2.HomeViewModel>() },
            "verificationViewModel" to lazy { koin().get<app.scan2.ScanDocumentViewModel>() },
            "scanViewModel" to lazy { koin().get<app.scan2.ScanViewModel>() },
            "context" to lazy { koin().get<Context>() }
        )
        for (field in impl.javaClass.declaredFields) {
            field.isAccessible = true
            when {
                field.name.endsWith("\$delegate") -> field.set(impl, fresh.getValue(field.name.removeSuffix("\$delegate")))
                field.name in setOf("callback", "authObserver", "scanObserver") -> field.set(impl, null)
            }
        }
    }

    override fun after() {
        stopKoin()
        server.stop()
    }

    /** Runs initialize against the stand-in server and waits for its answer. */
    fun initialize(key: String = CLIENT_KEY, secret: String = CLIENT_SECRET, language: String = "en"): Pair<Boolean, String?> {
        manager.setEnvironment(VerifySdkEnvironment.QA)
        var answer: Pair<Boolean, String?>? = null
        manager.initialize(key, secret, language, null, object : AuthCallback {
            override fun initializeResponse(result: Boolean, message: String?) {
                answer = result to message
            }
        })
        awaitMain { answer != null }
        return answer!!
    }

    companion object {
        const val CLIENT_KEY = "test-key"
        const val CLIENT_SECRET = "test-secret"

        /**
         * Runs the main looper, its clock kept with real time, until [done] holds (background
         * calls post their results to it).
         */
        fun awaitMain(timeoutMs: Long = 10_000, done: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMs
            while (!done()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                Thread.sleep(10)
            }
        }
    }
}
