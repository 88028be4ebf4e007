package app.liveness.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import app.scan.BitmapCache
import app.scan2.HomeViewModel2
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
        activity.dismissDialogs()
        if (Objects.requireNonNull((activity.nfcViewModel.value as HomeViewModel2).scanFlow.scanState.value)
                .equals(
                    activity.getString(R.string.e_passport),
                    ignoreCase = true
                )
        ) {
            activity.uploadFaceImage(
                (activity.nfcViewModel.value as HomeViewModel2).nfcReader.readState.passport.faceBitmap
            )
        } else {
            activity.uploadFaceImage(
                BitmapCache.current().frontBitmap
            )
        }
    }
}
