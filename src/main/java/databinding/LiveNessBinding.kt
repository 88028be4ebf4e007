/*
 * Collects the liveness screen's views into one typed holder: the camera preview and cover,
 * overlays, instruction and result texts, animations, and the header and three-step progress rows
 * grouped into nested holders. inflate builds the layout with no parent and hands it to bind,
 * which resolves every view by ID from the root in one pass. The screen keeps the returned object
 * and reaches each view through its fields rather than searching the tree again.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.cardview.widget.CardView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.airbnb.lottie.LottieAnimationView
import rentabex.mv.liveness.CoverViews
import rentabex.verify.sdkNew.R

/**
 * The views of layout/live_ness (LiveNessActivity; styled by app.scan.LivenessLayoutStyler).
 */
class LiveNessBinding private constructor(
    private val rootView: RelativeLayout,
    val preview: PreviewView,
    val coverView: CoverViews,
    val overlayMainLayout: LinearLayout,
    val topOverlay: LinearLayout,
    val layoutHeader: Header,
    val stepProgress: StepProgress,
    val txtTakeSelfie: TextView,
    val hintText: TextView,
    val livenessAnimation: LottieAnimationView,
    val centerOverlay: View,
    val guideView: View,
    val bottomOverlay: LinearLayout,
    val lytStartRecording: ImageView,
    val footerText: TextView,
    val cardStartDesc: CardView,
    val cardTitleText: TextView,
    val cardPressDesc: CardView,
    val cardSubtitleText: TextView,
    val resultText: TextView,
    val lyoutScanFail: LinearLayout,
    val statusText: TextView,
    val btnRescanningDocuments: CardView,
    val txtRescanningDocuments: TextView,
    val animationLayout: LinearLayout,
    val successAnimationView: LottieAnimationView,
    val loadingView: ProgressBar,
    val completedText: TextView,
) : ViewBinding {

    /**
     * rootView is private, so the RelativeLayout is reached only through getRoot.
     */
    override fun getRoot(): RelativeLayout = rootView

    /** The header row: back arrow and title. */
    class Header(val root: LinearLayout, val imgBack: ImageView, val titleText: TextView)

    /** The three-step progress row. */
    class StepProgress(
        val stepContainer: FrameLayout,
        val stepOneCircle: ImageView,
        val stepTwoCircle: ImageView,
        val stepThreeCircle: ImageView,
        val stepOneIcon: ImageView,
        val stepTwoIcon: ImageView,
        val stepThreeIcon: ImageView,
        val progressLine: View,
        val completedLine: View,
    )

    companion object {
        /**
         * With a null parent and attachToRoot false, the returned tree is unattached, and the
         * root's XML layout parameters are not applied against any parent; the caller must attach
         * getRoot() itself.
         */
        fun inflate(inflater: LayoutInflater): LiveNessBinding =
            bind(inflater.inflate(R.layout.live_ness, null, false))

        /** Throws NullPointerException naming the first required view the layout lacks. */
        fun bind(view: View): LiveNessBinding {
            // find searches the root's children by ID. The type each call returns is taken from
            // the constructor parameter or nested holder field it fills, so one helper serves
            // every view class.
            fun <T : View> find(id: Int): T = ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(id)}")
            // Arguments are positional, so each find must stay in the same order as the parameter
            // it belongs to, or a view goes to the wrong field. Header and StepProgress resolve
            // their views from the same root, not from their own containers. view as
            // RelativeLayout throws ClassCastException if the layout root is another class.
            return LiveNessBinding(
                view as RelativeLayout,
                find(R.id.preview),
                find(R.id.cover_view),
                find(R.id.overlay_main_layout),
                find(R.id.top_overlay),
                Header(find(R.id.layout_header), find(R.id.img_back), find(R.id.title_text)),
                StepProgress(
                    find(R.id.step_container),
                    find(R.id.step_one_circle), find(R.id.step_two_circle), find(R.id.step_three_circle),
                    find(R.id.step_one_icon), find(R.id.step_two_icon), find(R.id.step_three_icon),
                    find(R.id.progress_line), find(R.id.completed_line),
                ),
                find(R.id.txt_take_selfie),
                find(R.id.hint_text),
                find(R.id.liveness_animation),
                find(R.id.center_overlay),
                find(R.id.guide_view),
                find(R.id.bottom_overlay),
                find(R.id.lyt_start_recording),
                find(R.id.footer_text),
                find(R.id.card_start_desc),
                find(R.id.card_title_text),
                find(R.id.card_press_desc),
                find(R.id.card_subtitle_text),
                find(R.id.result_text),
                find(R.id.lyout_scan_fail),
                find(R.id.status_text),
                find(R.id.btn_rescanning_documents),
                find(R.id.txt_rescanning_documents),
                find(R.id.animation_layout),
                find(R.id.success_animation_view),
                find(R.id.loading_view),
                find(R.id.completed_text),
            )
        }
    }
}
