package app.scan

import android.view.ViewTreeObserver
import android.widget.RelativeLayout

class PreDrawMarginListener(
    private val frontSideView: BindingHolder,
    private val controller: SystemBarStyler
) :
    ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        val imageHeight: Int = frontSideView.binding.imageView.height
        // Remove the preDraw listener immediately after the first layout pass
        frontSideView.binding.imageView.viewTreeObserver.removeOnPreDrawListener(this)
        // Pull this view up by a twelfth of the image height
        val layoutParams: RelativeLayout.LayoutParams =
            frontSideView.binding.contentContainer.layoutParams as RelativeLayout.LayoutParams
        // Integer division means images under 12 px tall give no offset; a height of 240 gives a
        // margin of -20 px.
        layoutParams.setMargins(0, -(imageHeight / 12), 0, 0)

        // The params are assigned back because setLayoutParams requests a new layout, whereas
        // changing the margins alone does not.
        frontSideView.binding.contentContainer.layoutParams = layoutParams

        // Return true to proceed with the current drawing frame
        return true
    }
}
