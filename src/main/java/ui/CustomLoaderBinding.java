/*
 * Holds the loader views together with the layout root, all supplied by the caller. getRoot
 * returns rootView, and nothing is looked up or checked here.
 */
package ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import rentabex.verify.sdk.ui.theme.AppTextView;

/**
 * Holds the views of the validating overlay (custom_loader).
 */
public final class CustomLoaderBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final ImageView imgLoader;
    /**
     * A separate argument from rootView, so it may or may not be the same view. getRoot never
     * returns it.
     */
    public final FrameLayout customLoader;
    public final AppTextView txtValidating;

    public CustomLoaderBinding(@NonNull FrameLayout rootView, @NonNull ImageView imgLoader,
                               @NonNull FrameLayout customLoader, @NonNull AppTextView txtValidating) {
        this.rootView = rootView;
        this.imgLoader = imgLoader;
        this.customLoader = customLoader;
        this.txtValidating = txtValidating;
    }

    @NonNull
    public View getRoot() {
        return this.rootView;
    }
}
