package ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import rentabex.verify.sdk.ui.theme.AppTextView;

/**
 * Holds the views of activity_skip_nfc: the rotating loader, the two image slots, the main
 * layout, the retry button and the validating text. SkipNfcLiveNessActivity looks them up and
 * passes them in this order.
 */
public final class ActivityBinding implements ViewBinding {
    public final RelativeLayout root;
    public final ImageView imgLoader;
    public final ImageView imgTest12;
    public final ImageView imgTest123;
    public final LinearLayout mainLayout;
    public final Button retryButton;
    public final AppTextView validatingText;

    public ActivityBinding(@NonNull RelativeLayout root,
                           @NonNull ImageView imgLoader,
                           @NonNull ImageView imgTest12,
                           @NonNull ImageView imgTest123,
                           @NonNull LinearLayout mainLayout,
                           @NonNull Button retryButton,
                           @NonNull AppTextView validatingText) {
        this.root = root;
        this.imgLoader = imgLoader;
        this.imgTest12 = imgTest12;
        this.imgTest123 = imgTest123;
        this.mainLayout = mainLayout;
        this.retryButton = retryButton;
        this.validatingText = validatingText;
    }

    @NonNull
    public View getRoot() {
        return this.root;
    }
}
