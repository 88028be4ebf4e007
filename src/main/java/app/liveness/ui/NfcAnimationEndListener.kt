/*
 * When the animation ends, this listener dismisses the given dialog, closes the NFC tag and
 * dismisses the activity's failure and progress dialogs if they exist. It then uploads a face
 * image, choosing its source by document type.
 */
package app.liveness.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import app.scan.BitmapCache
import java.util.Objects
import rentabex.verify.sdk.model.TagProvider
import rentabex.verify.sdk.ui.NfcActivity
import rentabex.verify.sdkNew.R

class NfcAnimationEndListener(private val dialog: Dialog, private val activity: NfcActivity) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        dialog.dismiss()
        TagProvider.closeTag()
        activity.failureDialog?.dismiss()
        activity.progressDialog?.dismiss()
        // requireNonNull throws if no document type is set. The match ignores case, so an
        // e-passport uploads the photo from the reader's scanned document, which may be null, and
        // every other document type uploads the cached front image.
        if (Objects.requireNonNull(activity.nfcViewModel.stateHolder.documentType.value)
                .equals(
                    activity.getString(R.string.e_passport),
                    ignoreCase = true
                )
        ) {
            activity.uploadFaceImage(
                activity.nfcViewModel.reader.verificationRequest.scannedDocument?.photo
            )
        } else {
            activity.uploadFaceImage(
                BitmapCache.getInstance().frontBitmap
            )
        }
    }
}
