/*
 * Gives typed access to the children of an error screen layout. A caller inflates the layout
 * elsewhere and passes the resulting view to bind. bind resolves thirteen child IDs in a fixed
 * order, casts the view itself to LinearLayout and hands all fourteen references to the
 * constructor. The first ID that cannot be found stops binding with a NullPointerException naming
 * that ID, so a partly filled binding is never returned. After that the object only holds the
 * references, and getRoot exposes the root view.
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
 * Holds the views of the error layout: the retry and skip buttons, the info icons, the NFC failure
 * animation and the two message blocks. No field is reassigned after construction.
 */
public final class ErrorLayoutBinding implements ViewBinding {
	/**
	 * Label text for the retry card, bound from txt_btn_retry, which is a separate ID from the
	 * card itself, btn_retry.
	 */
	public final AppTextView txtBtnRetry;
	/**
	 * Label text for the skip card, bound from txt_btn_skip.
	 */
	public final AppTextView txtBtnSkip;
	public final AppTextView txtScanCompleted;
	/**
	 * The numeric suffixes follow the ID suffixes: txt_scan_not_complete_desc1 and
	 * txt_scan_not_complete_desc2.
	 */
	public final AppTextView txtScanNotCompleteDesc1;
	public final AppTextView txtScanNotCompleteDesc2;
	/**
	 * Bound from btn_retry and btn_skip, so the field names do not match the IDs; search the
	 * layout for the btn_ names, not for retry_button or skip_button.
	 */
	public final CardView retryButton;
	public final CardView skipButton;
	/**
	 * Bound from img_info1 and img_info2 respectively.
	 */
	public final ImageView imgInfo1;
	public final ImageView imgInfo2;
	/**
	 * Bound from img_nfc_failed even though it is an animation view; the img_ prefix of the ID
	 * does not tell its type.
	 */
	public final LottieAnimationView nfcFailedAnimation;
    /**
     * Bound from img_scan_failure.
     */
    public final ImageView imgScanFailure;
    /**
     * Bound from lyout_error1 and lyout_error2; IDs and fields share the lyout spelling.
     */
    public final LinearLayout lyoutError1;
    public final LinearLayout lyoutError2;
    /**
     * The only field not found by ID: bind stores the bound view here after casting it, so this
     * view's own ID plays no part.
     */
    public final LinearLayout rootView;

    /**
     * Takes rootView first, then the views in the same order that bind looks them up.
     */
    public ErrorLayoutBinding(@NonNull LinearLayout rootView,
                              @NonNull CardView retryButton,
                              @NonNull CardView skipButton,
                              @NonNull ImageView imgInfo1,
                              @NonNull ImageView imgInfo2,
                              @NonNull LottieAnimationView nfcFailedAnimation,
                              @NonNull ImageView imgScanFailure,
                              @NonNull LinearLayout lyoutError1,
                              @NonNull LinearLayout lyoutError2,
                              @NonNull AppTextView txtBtnRetry,
                              @NonNull AppTextView txtBtnSkip,
                              @NonNull AppTextView txtScanCompleted,
                              @NonNull AppTextView txtScanNotCompleteDesc1,
                              @NonNull AppTextView txtScanNotCompleteDesc2) {
        // Each parameter is stored as given, with no null check at run time. The NonNull
        // annotations only guide tooling, so a caller that skips bind must supply real views
        // itself.
        this.rootView = rootView;
        this.retryButton = retryButton;
        this.skipButton = skipButton;
        this.imgInfo1 = imgInfo1;
        this.imgInfo2 = imgInfo2;
        this.nfcFailedAnimation = nfcFailedAnimation;
        this.imgScanFailure = imgScanFailure;
        this.lyoutError1 = lyoutError1;
        this.lyoutError2 = lyoutError2;
        this.txtBtnRetry = txtBtnRetry;
        this.txtBtnSkip = txtBtnSkip;
        this.txtScanCompleted = txtScanCompleted;
        this.txtScanNotCompleteDesc1 = txtScanNotCompleteDesc1;
        this.txtScanNotCompleteDesc2 = txtScanNotCompleteDesc2;
    }

    /**
     * Looks up each required child by ID in the order written and throws on the first one that is
     * absent. The NullPointerException names that resource; for example, a view lacking btn_skip
     * reports btn_skip even when later views are also missing.
     */
    @NonNull
    public static ErrorLayoutBinding bind(@NonNull View view) {
        // btn_retry and btn_skip are CardViews; their labels txt_btn_retry and txt_btn_skip are
        // looked up separately further down.
        CardView retryButton = ViewBindings.findChildViewById(view, R.id.btn_retry);
        // Each successful lookup opens the next nested check, and the throw for that ID sits just
        // after the closing brace at the same depth. Reading a throw's position therefore tells
        // which ID it reports.
        if (retryButton != null) {
            CardView skipButton = ViewBindings.findChildViewById(view, R.id.btn_skip);
            if (skipButton != null) {
                ImageView imgInfo1 = ViewBindings.findChildViewById(view, R.id.img_info1);
                if (imgInfo1 != null) {
                    ImageView imgInfo2 = ViewBindings.findChildViewById(view, R.id.img_info2);
                    if (imgInfo2 != null) {
                        // img_nfc_failed must be a LottieAnimationView. A different view type
                        // under this ID fails with ClassCastException rather than the missing-view
                        // error.
                        LottieAnimationView nfcFailedAnimation = ViewBindings.findChildViewById(view, R.id.img_nfc_failed);
                        if (nfcFailedAnimation != null) {
                            ImageView imgScanFailure = ViewBindings.findChildViewById(view, R.id.img_scan_failure);

                            if (imgScanFailure != null) {
                                LinearLayout lyoutError1 = ViewBindings.findChildViewById(view, R.id.lyout_error1);
                                if (lyoutError1 != null) {
                                    LinearLayout lyoutError2 = ViewBindings.findChildViewById(view, R.id.lyout_error2);
                                    if (lyoutError2 != null) {
                                        // The bound view must itself be a LinearLayout. Anything
                                        // else throws ClassCastException here, but only after
                                        // every lookup above has succeeded.
                                        LinearLayout root = (LinearLayout) view;
                                        // Like every lookup here, the result is cast to its
                                        // declared type on assignment. A view of another class
                                        // under txt_btn_retry would therefore throw
                                        // ClassCastException rather than be reported as missing.
                                        AppTextView txtBtnRetry = ViewBindings.findChildViewById(view, R.id.txt_btn_retry);
                                        if (txtBtnRetry != null) {
                                            AppTextView txtBtnSkip = ViewBindings.findChildViewById(view, R.id.txt_btn_skip);

                                            if (txtBtnSkip != null) {
                                                AppTextView txtScanCompleted = ViewBindings.findChildViewById(view, R.id.txt_scan_completed);

                                                if (txtScanCompleted != null) {
                                                    AppTextView txtScanNotCompleteDesc1 = ViewBindings.findChildViewById(view, R.id.txt_scan_not_complete_desc1);
                                                    if (txtScanNotCompleteDesc1 != null) {
                                                        AppTextView txtScanNotCompleteDesc2 = ViewBindings.findChildViewById(view, R.id.txt_scan_not_complete_desc2);
                                                        if (txtScanNotCompleteDesc2 != null) {
                                                            // The argument order must match the constructor:
                                                            // root first, then the views in lookup order.
                                                            // Several neighbours share a type (two CardViews,
                                                            // the ImageView pair, the LinearLayout pair, the
                                                            // five AppTextViews), so swapping two of them still
                                                            // compiles but wires the wrong view to a field.
                                                            return new ErrorLayoutBinding(root, retryButton, skipButton, imgInfo1, imgInfo2,
                                                                    nfcFailedAnimation, imgScanFailure, lyoutError1, lyoutError2,
                                                                    txtBtnRetry, txtBtnSkip, txtScanCompleted, txtScanNotCompleteDesc1,
                                                                    txtScanNotCompleteDesc2);
                                                        }
                                                        // getResourceName turns the numeric ID into its
                                                        // package:type/name form for the message.
                                                        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.txt_scan_not_complete_desc2));
                                                    }
                                                    // Reached only after every ID from btn_retry through
                                                    // txt_scan_completed was found, because each throw
                                                    // lies inside all the earlier successful checks.
                                                    throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.txt_scan_not_complete_desc1));
                                                }
                                                throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.txt_scan_completed));
                                            }
                                            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.txt_btn_skip));
                                        }
                                        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.txt_btn_retry));
                                    }
                                    throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.lyout_error2));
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
        // Also reached when view is not a ViewGroup. findChildViewById then returns null for
        // btn_retry, so such a view is reported as missing btn_retry and the LinearLayout cast is
        // never tried.
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.btn_retry));
    }

    /**
     * Returns the LinearLayout passed as rootView, which bind sets to the bound view itself.
     */
    @NonNull
    public View getRoot() {
        // Returns the same object as rootView but typed as View. Callers that need LinearLayout
        // methods can read the rootView field directly instead of casting.
        return this.rootView;
    }

}
