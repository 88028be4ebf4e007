/*
 * Keeps the progress of SkipNfcLiveNessActivity.loadPassiveLivenessImage across a suspension:
 * resuming stores the outcome in result, flags label, and restarts the method with this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.liveness.ui

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

// Continuation that resumes SkipNfcLiveNessActivity.loadPassiveLivenessImage.
internal class LoadPassiveImageContinuation(
    private val activity: SkipNfcLiveNessActivity, continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Only the top bit is set and the low bits are kept, so label 2 stays recoverable.
        this.label = this.label or Int.MIN_VALUE
        return activity::loadPassiveLivenessImage.startCoroutineUninterceptedOrReturn(this)
    }
}
