/*
 * Binds a header layout to its back-button image, which it looks up by id once at bind time.
 * Binding fails at once if the image is missing.
 */
package ui;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import rentabex.verify.sdkNew.R;

/**
 * Holds the views of a screen header: its back button.
 */
public final class HeaderBinding implements ViewBinding {
    private final View rootView;
    public final ImageView imgBack;

    public HeaderBinding(@NonNull View rootView, @NonNull ImageView imgBack) {
        this.rootView = rootView;
        this.imgBack = imgBack;
    }

    @NonNull
    public static HeaderBinding bind(@NonNull View view) {
        ImageView imgBack = ViewBindings.findChildViewById(view, R.id.img_back);
        if (imgBack != null) {
            return new HeaderBinding(view, imgBack);
        }
        // A layout without the back-button id cannot be bound. The message gives that id's
        // resource name, not a null reference.
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.img_back));
    }

    @NonNull
    public View getRoot() {
        return this.rootView;
    }
}
