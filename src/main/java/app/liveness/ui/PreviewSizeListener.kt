package app.liveness.ui

import android.view.View
import rentabex.verify.sdk.ui.LiveNessActivity

/**
 * Listener for preview size changes.
 * Stores the cover view's width and height in the activity's coverWidth and coverHeight.
 *
 * @param activity The LiveNessActivity instance.
 */
internal class PreviewSizeListener(private val activity: LiveNessActivity) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Removed on the first call, so the size is captured once and later layout changes are
        // ignored.
        v.removeOnLayoutChangeListener(this)
        activity.coverWidth = v.width
        activity.coverHeight = v.height
    }
}
