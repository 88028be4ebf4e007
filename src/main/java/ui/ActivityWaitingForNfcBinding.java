/*
 * Bundles the views of the NFC waiting screen so the screen can reach them by field. The
 * constructor takes views that are already looked up and stores each one once, and getRoot returns
 * rootView. Four fields are whole bindings rather than single views, grouping the loader overlay,
 * header, step indicator and failure layout. Nothing here looks views up or checks them for null,
 * so meeting the @NonNull arguments is up to the caller.
 */
package ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;

import rentabex.verify.sdk.ui.theme.AppTextView;

/**
 * Holds the views of the NFC waiting screen (activity_waiting_for_nfc). The screen looks its views
 * up itself and hands them in.
 */
public final class ActivityWaitingForNfcBinding implements ViewBinding {
    /**
     * getRoot returns this field, not the public root field below. The two are separate
     * constructor arguments and need not be the same view.
     */
    private final RelativeLayout rootView;
    public final ImageView backButton;
    public final CardView btnStartReadNfc;
    /**
     * A whole binding, so its imgLoader and txtValidating are reached through this field.
     */
    public final CustomLoaderBinding customLoader;
    public final LottieAnimationView imgBackcrdScan;
    public final HeaderBinding layoutHeader;
    public final RelativeLayout root;
    public final LayoutStepBinding layoutStepMain;
    public final ImageView logo;
    /**
     * The failure layout's binding, whose own getRoot gives that layout's LinearLayout.
     */
    public final DialogFailureNfcBinding errorBinding;
    public final AppTextView txtBottomDesc;
    public final AppTextView txtBtnStartReadNfc;
    public final AppTextView txtTapHold;

    /**
     * Arguments are stored in the order given. Swapping two of the same type, such as the three
     * AppTextViews, still compiles but binds the wrong views.
     */
    public ActivityWaitingForNfcBinding(@NonNull RelativeLayout rootView, @NonNull ImageView backButton,
                                        @NonNull CardView btnStartReadNfc, @NonNull CustomLoaderBinding customLoader,
                                        @NonNull LottieAnimationView imgBackcrdScan, @NonNull HeaderBinding layoutHeader,
                                        @NonNull RelativeLayout root, @NonNull LayoutStepBinding layoutStepMain,
                                        @NonNull ImageView logo, @NonNull DialogFailureNfcBinding errorBinding,
                                        @NonNull AppTextView txtBottomDesc, @NonNull AppTextView txtBtnStartReadNfc,
                                        @NonNull AppTextView txtTapHold) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.btnStartReadNfc = btnStartReadNfc;
        this.customLoader = customLoader;
        this.imgBackcrdScan = imgBackcrdScan;
        this.layoutHeader = layoutHeader;
        this.root = root;
        this.layoutStepMain = layoutStepMain;
        this.logo = logo;
        this.errorBinding = errorBinding;
        this.txtBottomDesc = txtBottomDesc;
        this.txtBtnStartReadNfc = txtBtnStartReadNfc;
        this.txtTapHold = txtTapHold;
    }

    /**
     * Always returns rootView, never the public root field.
     */
    @NonNull
    public View getRoot() {
        return this.rootView;
    }
}
