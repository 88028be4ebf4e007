package app.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import app.scan.BitmapCache
import java.util.Objects
import rentabex.verify.sdk.model.TagProvider
import rentabex.verify.sdk.ui.NfcActivity
import rentabex.verify.sdkNew.R

/**
 * Listener for NFC tap animation completion.
 *
 * When animation ends:
 * 1. Dismiss the animation dialog
 * 2. Close NFC tag connection
 * 3. Dismiss any existing failure or progress dialogs
 * 4. Start uploading face image based on document type (e-passport or other)
 */
class ScanCompleteAnimationListener(
    private val dialog: Dialog,
    private val activity: NfcActivity
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        
        // Close animation dialog
        dialog.dismiss()
        // The tag is closed once the tap animation ends, before the upload starts.
        TagProvider.closeTag()
        
        // Dismiss any remaining progress or error dialogs
        activity.failureDialog?.dismiss()
        // Either dialog may be null, and a null one is skipped.
        activity.progressDialog?.dismiss()
        
        // Upload face image based on document type
        val viewModel = activity.nfcViewModel
        // requireNonNull throws when no document type is set. The match ignores case, so the
        // e-passport type uses the passport chip's face image and any other type the card chip's.
        if (Objects.requireNonNull(viewModel.stateHolder.documentType.value).equals(activity.getString(R.string.e_passport), ignoreCase = true)) {
            activity.uploadFaceImage(viewModel.reader.verificationRequest.scannedDocument?.photo)
        } else {
            activity.uploadFaceImage(BitmapCache.getInstance().frontBitmap)
        }
    }
}
