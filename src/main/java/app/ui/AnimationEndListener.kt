/*
 * Animator listener that, when the animation ends, hides the animation layout and closes the
 * activity with RESULT_OK; CaptureCallback attaches it to the success animation.
 */
package app.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.view.View
import rentabex.verify.sdk.ui.LiveNessActivity

internal class AnimationEndListener(private val activity: LiveNessActivity) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        activity.binding.animationLayout.visibility = View.INVISIBLE
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
