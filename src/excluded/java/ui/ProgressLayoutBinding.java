/*
 * Wraps the progress layout's root LinearLayout for view binding. The constructor takes the bar
 * and three text views but stores only rootView, which getRoot returns.
 */
package ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import rentabex.verify.sdk.ui.theme.AppTextView;

public final class ProgressLayoutBinding implements ViewBinding {
    public final LinearLayout rootView;

    public ProgressLayoutBinding(@NonNull LinearLayout rootView,
                                 @NonNull LinearLayout root,
                                 @NonNull ProgressBar progressBar,
                                 @NonNull AppTextView txtScanDocTitle,
                                 @NonNull AppTextView txtProgress,
                                 @NonNull AppTextView txtScanDocDesc) {
        this.rootView = rootView;
    }

    /**
     * Returns the same LinearLayout that was given to the constructor as rootView.
     */
    @NonNull
    public View getRoot() {
        return this.rootView;
    }


}
