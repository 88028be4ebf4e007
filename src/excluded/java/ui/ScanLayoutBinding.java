/*
 * Holds the views of the scan screen layout, rooted at a RelativeLayout. Beside its image, card,
 * animation and text views it keeps fields of the types SectionBinding, ErrorLayoutBinding,
 * RecognitionActionListener and DocumentTypeListener. Every field is final and set once in the
 * constructor, so a binding always points at the views it was built with. getRoot exposes the root
 * so it can be attached to a parent.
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

public final class ScanLayoutBinding implements ViewBinding {
    public final ImageView imageView;
    public final CardView cardView;
    public final SectionBinding sectionBinding;
    public final LottieAnimationView animationView;
    public final RecognitionActionListener toolbarBinding;
    public final RelativeLayout contentLayout;
    public final DocumentTypeListener footerBinding;
    public final ImageView iconImage;
    public final ErrorLayoutBinding errorBinding;
    public final RelativeLayout rootView;
    public final AppTextView titleText;
    public final AppTextView subtitleText;
    public final AppTextView bodyText;
    /**
     * Each argument is marked non-null and copied straight into the field of the same name. The
     * argument order differs from the order the fields are declared in, with rootView first.
     */
    public ScanLayoutBinding(@NonNull RelativeLayout rootView,@NonNull ImageView imageView,@NonNull CardView cardView,
                             @NonNull SectionBinding sectionBinding, @NonNull LottieAnimationView animationView,
                             @NonNull RecognitionActionListener toolbarBinding, @NonNull RelativeLayout contentLayout,
                             @NonNull DocumentTypeListener footerBinding, @NonNull ImageView iconImage,
                             @NonNull ErrorLayoutBinding errorBinding, @NonNull AppTextView titleText,
                             @NonNull AppTextView subtitleText,@NonNull AppTextView bodyText) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.cardView = cardView;
        this.sectionBinding = sectionBinding;
        this.animationView = animationView;
        this.toolbarBinding = toolbarBinding;
        this.contentLayout = contentLayout;
        this.footerBinding = footerBinding;
        this.iconImage = iconImage;
        this.errorBinding = errorBinding;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.bodyText = bodyText;
    }

    /**
     * Returns the RelativeLayout passed as rootView, which is the top of the whole scan layout.
     */
    @NonNull
    public View getRoot() {
        return this.rootView;
    }

}
