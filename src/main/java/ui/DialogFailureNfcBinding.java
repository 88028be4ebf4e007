/*
 * Binds the NFC failure dialog's layout to typed fields. bind looks up each required child view by
 * resource ID and throws a NullPointerException naming the first one it cannot find; only when all
 * are found does it build the binding. The root view serves as both rootView and layoutError2.
 * getRoot returns that root for display, and the fields give direct access to the buttons, icons,
 * animation and text without further lookups.
 */
package ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import rentabex.verify.sdk.ui.theme.AppTextView;
import rentabex.verify.sdkNew.R;

/**
 * Holds the views of the NFC failure layout: the retry and close buttons with their icons, the
 * failure animation and the two message blocks. No field is reassigned after construction.
 */
public final class DialogFailureNfcBinding implements ViewBinding {
	/**
	 * Text views for the two button labels, the txt_scan_completed message and the two parts of
	 * the scan-not-complete description.
	 */
	public final AppTextView txtBtnRetry;
	public final AppTextView txtBtnClose;
	public final AppTextView txtLostWarning;
	public final AppTextView txtScanNotCompleteDesc1;
	public final AppTextView txtScanNotCompleteDesc2;
	/**
	 * The two cards. btnClose is bound to the btn_skip ID, and its label txtBtnClose comes from
	 * txt_btn_skip.
	 */
	public final CardView btnRetry;
	public final CardView btnClose;
	/**
	 * imgRetry and imgClose come from img_info1 and img_info2, not from IDs named after the
	 * buttons.
	 */
	public final ImageView imgRetry;
	public final ImageView imgClose;
	/**
	 * Lottie animation found under the img_nfc_failed ID.
	 */
	public final LottieAnimationView animFailure;
    /**
     * Bound to the img_scan_failure ID.
     */
    public final ImageView imgSuccessIcon;
    public final LinearLayout layoutError1;
    /**
     * When built by bind this is the same object as rootView, so changing its visibility or
     * children affects the whole dialog.
     */
    public final LinearLayout layoutError2;
    public final LinearLayout rootView;

    /**
     * Stores each argument unchanged. Callers other than bind may pass distinct views for
     * layoutError2 and rootView.
     */
    public DialogFailureNfcBinding(@NonNull LinearLayout rootView,
                              @NonNull CardView btnRetry,
                              @NonNull CardView btnClose,
                              @NonNull ImageView imgRetry,
                              @NonNull ImageView imgClose,
                              @NonNull LottieAnimationView animFailure,
                              @NonNull ImageView imgSuccessIcon,
                              @NonNull LinearLayout layoutError1,
                              @NonNull LinearLayout layoutError2,
                              @NonNull AppTextView txtBtnRetry,
                              @NonNull AppTextView txtBtnClose,
                              @NonNull AppTextView txtLostWarning,
                              @NonNull AppTextView txtScanNotCompleteDesc1,
                              @NonNull AppTextView txtScanNotCompleteDesc2) {
        this.rootView = rootView;
        this.btnRetry = btnRetry;
        this.btnClose = btnClose;
        this.imgRetry = imgRetry;
        this.imgClose = imgClose;
        this.animFailure = animFailure;
        this.imgSuccessIcon = imgSuccessIcon;
        this.layoutError1 = layoutError1;
        this.layoutError2 = layoutError2;
        this.txtBtnRetry = txtBtnRetry;
        this.txtBtnClose = txtBtnClose;
        this.txtLostWarning = txtLostWarning;
        this.txtScanNotCompleteDesc1 = txtScanNotCompleteDesc1;
        this.txtScanNotCompleteDesc2 = txtScanNotCompleteDesc2;
    }

    @NonNull
    public static DialogFailureNfcBinding bind(@NonNull View view) {
        // Each lookup runs only after the previous view was found, so the order of the checks
        // decides which absent ID is reported.
        CardView btnRetry = ViewBindings.findChildViewById(view, R.id.btn_retry);
        if (btnRetry != null) {
            // btnClose reads btn_skip. Field names and IDs differ throughout, so match by ID when
            // editing the layout.
            CardView btnClose = ViewBindings.findChildViewById(view, R.id.btn_skip);
            if (btnClose != null) {
                ImageView imgRetry = ViewBindings.findChildViewById(view, R.id.img_info1);
                if (imgRetry != null) {
                    ImageView imgClose = ViewBindings.findChildViewById(view, R.id.img_info2);
                    if (imgClose != null) {
                        LottieAnimationView animFailure = ViewBindings.findChildViewById(view, R.id.img_nfc_failed);
                        if (animFailure != null) {
                            ImageView imgSuccessIcon = ViewBindings.findChildViewById(view, R.id.img_scan_failure);

                            if (imgSuccessIcon != null) {
                                LinearLayout layoutError1 = ViewBindings.findChildViewById(view, R.id.lyout_error1);
                                if (layoutError1 != null) {
                                        // The cast needs the passed view to be a LinearLayout, or
                                        // it throws ClassCastException. It runs only after the
                                        // first seven lookups succeed, so a wrong root that also
                                        // lacks one of those views reports the
                                        // NullPointerException first.
                                        LinearLayout root = (LinearLayout) view;
                                        AppTextView txtBtnRetry = ViewBindings.findChildViewById(view, R.id.txt_btn_retry);
                                        if (txtBtnRetry != null) {
                                            AppTextView txtBtnClose = ViewBindings.findChildViewById(view, R.id.txt_btn_skip);

                                            if (txtBtnClose != null) {
                                                // txtLostWarning reads the txt_scan_completed ID.
                                                AppTextView txtLostWarning = ViewBindings.findChildViewById(view, R.id.txt_scan_completed);

                                                if (txtLostWarning != null) {
                                                    // The two description lines are separate views and
                                                    // both are required. There is no fallback when one
                                                    // of them is absent.
                                                    AppTextView txtScanNotCompleteDesc1 = ViewBindings.findChildViewById(view, R.id.txt_scan_not_complete_desc1);
                                                    if (txtScanNotCompleteDesc1 != null) {
                                                        AppTextView txtScanNotCompleteDesc2 = ViewBindings.findChildViewById(view, R.id.txt_scan_not_complete_desc2);
                                                        // This is the last check. Passing it means all
                                                        // twelve looked-up views exist, and the binding is
                                                        // built.
                                                        if (txtScanNotCompleteDesc2 != null) {
                                                            // layoutError2 is the root layout itself.
                                                            return new DialogFailureNfcBinding(root, btnRetry, btnClose, imgRetry, imgClose,
                                                                    animFailure, imgSuccessIcon, layoutError1, root,
                                                                    txtBtnRetry, txtBtnClose, txtLostWarning, txtScanNotCompleteDesc1,
                                                                    txtScanNotCompleteDesc2);
                                                        }
                                                        // Example: if every view is present except
                                                        // txt_scan_not_complete_desc2, the message ends in
                                                        // its full resource name, of the form
                                                        // package:id/txt_scan_not_complete_desc2.
                                                        // getResourceName itself throws if the resources do
                                                        // not know the ID.
                                                        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.txt_scan_not_complete_desc2));
                                                    }
                                                    throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.txt_scan_not_complete_desc1));
                                                }
                                                throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.txt_scan_completed));
                                            }
                                            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.txt_btn_skip));
                                        }
                                        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.txt_btn_retry));
                                }
                                throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.lyout_error1));
                            }
                            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.img_scan_failure));
                        }
                        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.img_nfc_failed));
                    }
                    throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.img_info2));
                }
                throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.img_info1));
            }
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.btn_skip));
        }
        // Reached when the first lookup fails; none of the later IDs is checked.
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.btn_retry));
    }

    /**
     * Returns the LinearLayout that bind received, which is also layoutError2.
     */
    @NonNull
    public View getRoot() {
        return this.rootView;
    }

}
