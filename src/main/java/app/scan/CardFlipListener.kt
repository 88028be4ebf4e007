/*
 * Runs when the card animation ends. If the view model has no document number, birth date or
 * expiry date yet, it starts the back-side step. That step clears the face and status state,
 * decodes the captured card bytes through ImageDecodeTask, and loads the card_flip GIF into the
 * animation view with a GifReadyListener attached.
 */
package app.scan

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rentabex.verify.sdkNew.R

internal class CardFlipListener(
    private val host: ScanController,
    private val cardBytes: ByteArray
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        val state        = host.viewModel.state
        val documentNumber = state.documentNumber.value
        val dateOfBirth  = state.dateOfBirth.value
        val expiryDate   = state.expiryDate.value
        // A document number or date already read skips both the decode and the flip GIF.
        val nothingRead  = documentNumber == null && dateOfBirth == null && expiryDate == null
        if (nothingRead) {
            state.isFaceValid.value     = false
            state.isFrontProcessing.value = true
            state.status.value = ""
            // The decode runs on a fresh IO-dispatcher coroutine that is not tied to the activity
            // lifecycle, so it proceeds in parallel with the GIF load below.
            CoroutineScope(Dispatchers.IO).launch { ImageDecodeTask(host, cardBytes).decode() }

            host.logger.debug("loading card flip animation")
            Glide.with(host.activity)
                .asGif()
                .load(R.drawable.card_flip)
                .listener(GifReadyListener(host))
                .into(host.binding.animationView)

        }
    }
}
