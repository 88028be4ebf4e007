package example

import app.scan.model.AppConfig
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rentabex.verify.sdk.SdkRule
import rentabex.verify.sdk.ui.LiveNessActivity
import rentabex.verify.sdk.ui.LivenessDriver

/**
 * The liveness screen as the host sees it (issue: liveness check). There is no camera here: the
 * frames enter at the screen's analyser path, with a face fed to the engine and ML Kit stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class LivenessExample {

    @get:Rule
    val sdk = SdkRule()

    private fun result(a: LiveNessActivity) = when (shadowOf(a).resultCode) {
        -1 -> "RESULT_OK"
        0 -> "RESULT_CANCELED"
        else -> shadowOf(a).resultCode.toString()
    }

    private val run get() = AppConfig.getInstance()

    @Test
    fun run() {
        sdk.manager
        LivenessDriver.prepare()

        println("[host] active check: a face turns left, right, blinks and smiles")
        val active = LivenessDriver.open(active = true, passive = false)
        LivenessDriver.runActive(active) { println("[host]   step passed: $it") }
        LivenessDriver.settle(5000)
        println("[host] active check -> ${result(active)}, image ${run.activeLivenessImage?.size} bytes, score ${run.livenessScore}")

        run.reset()
        println("[host] passive check: a live face held in the oval")
        val passive = LivenessDriver.open(active = false, passive = true)
        LivenessDriver.frames(passive, 11)
        LivenessDriver.settle(5000)
        println("[host] passive check -> ${result(passive)}, image ${run.passiveLivenessImage?.size} bytes, score ${run.livenessScore}")

        run.reset()
        println("[host] active check left to time out")
        val late = LivenessDriver.open(active = true, passive = false)
        LivenessDriver.frames(late, 1)
        while (!late.isFinishing) {
            LivenessDriver.settle(15_500)
            if (late.isFinishing) break
            println("[host]   time is up: ${late.binding.txtRescanningDocuments.text}")
            late.binding.btnRescanningDocuments.performClick()
        }
        println("[host] timed out -> ${result(late)}, activeLivenessMaxRetriesExceeded=${run.activeLivenessMaxRetriesExceeded}")
    }
}
