/*
 * Reacts to the end of a card-flip animation. If no document number, expiry date or name has been
 * read yet, it expands the panel, clears the status message and starts FlipCardCoroutine with the
 * image bytes on the IO dispatcher. It then loads the card_flip GIF into the session's image view,
 * with CameraXLiveData as the Glide listener.
 */
package app.db

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.core.AppLogger
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rentabex.verify.sdkNew.R

class CardFlipListener(val owner: ScanSession, val imageBytes: ByteArray) :
    AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // All three fields must be null; if any one is set, the end of the animation changes
        // nothing.
        if (owner.stateHolder.uiState.documentNumber.value == null && owner.stateHolder.uiState.expiryDate.value == null && owner.stateHolder.uiState.nameText.value == null) {
            owner.stateHolder.uiState.isLivenessReady.value = false
            owner.stateHolder.uiState.isPanelExpanded.value = true
            owner.stateHolder.uiState.statusMessage.value = ""
            CoroutineScope(Dispatchers.IO).launch(block = FlipCardCoroutine(owner, imageBytes))
            AppLogger.log("loading card flip animation")
            Glide.with(owner.activity)
                .asGif()
                .load(R.drawable.card_flip)
                .listener(CameraXLiveData(owner))
                .into(owner.binding.cardFlipImage)
        }
    }
}
