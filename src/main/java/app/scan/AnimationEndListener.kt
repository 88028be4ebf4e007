/*
 * Forwards the end of an Animatable2Compat drawable animation to the scan controller's
 * onAnimationEnd, whichever drawable finished.
 */
package app.scan

import android.graphics.drawable.Drawable
import androidx.vectordrawable.graphics.drawable.Animatable2Compat

internal class AnimationEndListener(
    private val ownerController: ScanController
) : Animatable2Compat.AnimationCallback() {
    override fun onAnimationEnd(drawable: Drawable) {
        ownerController.onAnimationEnd()
    }
}
