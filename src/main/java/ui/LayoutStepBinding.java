package ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Holds the steps row of a screen; none of its views is used on its own.
 */
public final class LayoutStepBinding implements ViewBinding {
    private final View rootView;

    public LayoutStepBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public static LayoutStepBinding bind(@NonNull View view) {
        return new LayoutStepBinding(view);
    }

    @NonNull
    public View getRoot() {
        return this.rootView;
    }
}
