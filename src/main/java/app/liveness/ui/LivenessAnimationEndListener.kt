/*
 * Ends the liveness flow once the success animation finishes: it hides the animation view, reports
 * RESULT_OK, then finishes the activity.
 */
package app.liveness.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.view.View

import rentabex.verify.sdk.ui.LiveNessActivity

internal class LivenessAnimationEndListener(
    private val activity: LiveNessActivity
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        activity.logger.debug("takeImage: Success animation complete - finishing activity")

        activity.binding.successAnimationView.visibility = View.INVISIBLE
        // The result is set before finish() so the caller receives RESULT_OK.
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
