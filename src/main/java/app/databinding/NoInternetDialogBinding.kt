/*
 * Groups the dialog's root and child views as typed fields, so code reaches the retry button,
 * animation and texts without looking them up again.
 */
package app.databinding

import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import rentabex.verify.sdk.ui.theme.AppTextView

/**
 * The views of layout/dialog_no_internet; NetworkDialogManager looks them up and builds it.
 */
class NoInternetDialogBinding(
    private val rootView: LinearLayout,
    val btnRetry: CardView,
    val imgScanFailure: LottieAnimationView,
    val lytNoInternet: LinearLayout,
    val txtBtnRetry: AppTextView,
    val txtScanCompleted: AppTextView,
) : ViewBinding {

    /**
     * The root stays private and is reached only here, typed as LinearLayout.
     */
    override fun getRoot(): LinearLayout = rootView
}
