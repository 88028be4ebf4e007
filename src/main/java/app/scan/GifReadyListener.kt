/*
 * Watches the card-flip GIF request. When the GIF is ready, it shows the turn-document hint,
 * limits the GIF to a single play, and registers an AnimationEndListener to react when that play
 * finishes.
 */
package app.scan

import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import rentabex.verify.sdkNew.R

internal class GifReadyListener(private val host: ScanController) :
    RequestListener<GifDrawable> {
    /**
     * Returning false leaves Glide's default failure handling in place for the target.
     */
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<GifDrawable>,
        isFirstResource: Boolean
    ): Boolean = false

    override fun onResourceReady(
        resource: GifDrawable,
        model: Any,
        target: Target<GifDrawable>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        host.binding.hintText.visibility = View.VISIBLE
        host.binding.hintText.text = host.activity.getString(R.string.turn_document)
        host.logger.debug("resource ready to load")
        // A loop count of 1 makes the GIF play once, so the end callback registered next fires
        // after a single flip.
        resource.setLoopCount(1)
        resource.registerAnimationCallback(
            AnimationEndListener(host)
        )
        // Returning false lets Glide still set the drawable on the target view; returning true
        // would stop it from being displayed.
        return false
    }
}
