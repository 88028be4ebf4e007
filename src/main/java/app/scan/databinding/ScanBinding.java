/*
 * Binds the views of the camera scan layout: inflate inflates the layout and passes its root to
 * bind, which looks up twenty-one child views by id and hands them to the private constructor.
 * Because bind is the only path to the constructor, every public field is non-null and final once
 * an instance exists. The layout's root must be a RelativeLayout, since bind casts it. The
 * progress overlay is exposed only as a nested binding over its root view. Callers read the fields
 * directly, and nothing is refreshed after binding.
 */
package app.scan.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import rentabex.verify.sdkNew.R;

/**
 * Holds the views of the document camera screen (activity_camera_x_live). progressLayout is the
 * progress overlay, reached through its root.
 */
public final class ScanBinding implements ViewBinding {
    /**
     * Kept private and returned by getRoot with its concrete RelativeLayout type; bind supplies it
     * by casting the view it was given.
     */
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final PreviewView previewView;
    @NonNull
    public final SurfaceView overlaySurfaceView;
    @NonNull
    public final View transparentView;
    @NonNull
    public final View scanFrame;
    @NonNull
    public final ImageView backButton;
    @NonNull
    public final LinearLayout scanView;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final TextView messageText;
    @NonNull
    public final LinearLayout scanOverlayView;
    @NonNull
    public final LottieAnimationView animationView;
    @NonNull
    public final TextView hintText;
    @NonNull
    public final View scanGuideView;
    @NonNull
    public final LinearLayout bottomView;
    @NonNull
    public final TextView processingText;
    @NonNull
    public final LinearLayout scanCompleteView;
    @NonNull
    public final LinearLayout scanFailView;
    @NonNull
    public final CardView retryLayout;
    @NonNull
    public final TextView retryButton;
    @NonNull
    public final ImageView previewImageView;
    @NonNull
    public final ImageView croppedImageView;
    /**
     * Not a generated binding class: it is a ViewBinding whose getRoot returns the progress
     * LinearLayout, so callers reach that overlay's children only by searching from
     * progressLayout.getRoot().
     */
    @NonNull
    public final ViewBinding progressLayout;

    /**
     * Private, so instances come only from bind, which has already rejected any null view; the
     * argument order must match the call in bind.
     */
    private ScanBinding(@NonNull RelativeLayout rootView,
            @NonNull PreviewView previewView,
            @NonNull SurfaceView overlaySurfaceView,
            @NonNull View transparentView,
            @NonNull View scanFrame,
            @NonNull ImageView backButton,
            @NonNull LinearLayout scanView,
            @NonNull TextView statusText,
            @NonNull TextView messageText,
            @NonNull LinearLayout scanOverlayView,
            @NonNull LottieAnimationView animationView,
            @NonNull TextView hintText,
            @NonNull View scanGuideView,
            @NonNull LinearLayout bottomView,
            @NonNull TextView processingText,
            @NonNull LinearLayout scanCompleteView,
            @NonNull LinearLayout scanFailView,
            @NonNull CardView retryLayout,
            @NonNull TextView retryButton,
            @NonNull ImageView previewImageView,
            @NonNull ImageView croppedImageView,
            @NonNull LinearLayout progressRoot) {
        this.rootView = rootView;
        this.previewView = previewView;
        this.overlaySurfaceView = overlaySurfaceView;
        this.transparentView = transparentView;
        this.scanFrame = scanFrame;
        this.backButton = backButton;
        this.scanView = scanView;
        this.statusText = statusText;
        this.messageText = messageText;
        this.scanOverlayView = scanOverlayView;
        this.animationView = animationView;
        this.hintText = hintText;
        this.scanGuideView = scanGuideView;
        this.bottomView = bottomView;
        this.processingText = processingText;
        this.scanCompleteView = scanCompleteView;
        this.scanFailView = scanFailView;
        this.retryLayout = retryLayout;
        this.retryButton = retryButton;
        this.previewImageView = previewImageView;
        this.croppedImageView = croppedImageView;
        // ViewBinding has one abstract method, getRoot, so this lambda implements it and captures
        // progressRoot; each call returns that same LinearLayout.
        this.progressLayout = () -> progressRoot;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // Returns the view passed to bind, which is the inflated layout's root when the binding
        // was created through inflate.
        return rootView;
    }

    @NonNull
    public static ScanBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching; with a null parent, LayoutInflater does
        // not apply the root element's layout attributes, so whoever adds the view later must give
        // its LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                      boolean attachToParent) {
        // attachToRoot is always false here so that inflate returns the layout's own root, not the
        // parent, which bind needs; the parent, when given, only supplies LayoutParams.
        View root = inflater.inflate(R.layout.activity_camera_x_live, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true; with null it throws
            // NullPointerException here, after inflating.
            parent.addView(root);
        }
        // Binding happens after attaching, so a missing view throws only once root is already in
        // parent.
        return bind(root);
    }

    /**
     * Looks up every view by id; the first one missing ends in a NullPointerException naming it.
     */
    @NonNull
    public static ScanBinding bind(@NonNull View rootView) {
        // Set just before each lookup, so after a break it still holds the id that was not found;
        // the message below relies on that.
        int id;
        // Labeled block: each failed lookup breaks to the lines after the block, and only a
        // complete set of views reaches the return inside it. Lookups run in the fields' declared
        // order and stop at the first miss.
        missingId:
        {
            id = R.id.preview_view;
            // findChildViewById searches below rootView and returns null when no view has the id;
            // its generic result is assigned straight to the declared type, so a view of another
            // class fails with ClassCastException rather than at this null check.
            PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
            if (previewView == null) {
                break missingId;
            }
            id = R.id.overlay_surface_view;
            SurfaceView overlaySurfaceView = ViewBindings.findChildViewById(rootView, id);
            if (overlaySurfaceView == null) {
                break missingId;
            }
            id = R.id.transparent_view;
            View transparentView = ViewBindings.findChildViewById(rootView, id);
            if (transparentView == null) {
                break missingId;
            }
            id = R.id.scan_frame;
            View scanFrame = ViewBindings.findChildViewById(rootView, id);
            if (scanFrame == null) {
                break missingId;
            }
            id = R.id.back_button;
            ImageView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }
            id = R.id.scan_view;
            LinearLayout scanView = ViewBindings.findChildViewById(rootView, id);
            if (scanView == null) {
                break missingId;
            }
            id = R.id.status_text;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }
            id = R.id.message_text;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }
            id = R.id.scan_overlay_view;
            LinearLayout scanOverlayView = ViewBindings.findChildViewById(rootView, id);
            if (scanOverlayView == null) {
                break missingId;
            }
            id = R.id.animation_view;
            LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
            if (animationView == null) {
                break missingId;
            }
            id = R.id.hint_text;
            // Same pattern for each lookup: if hint_text were absent, id would stay
            // R.id.hint_text, the block would be left, and the later views would never be looked
            // up.
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }
            id = R.id.scan_guide_view;
            View scanGuideView = ViewBindings.findChildViewById(rootView, id);
            if (scanGuideView == null) {
                break missingId;
            }
            id = R.id.bottom_view;
            LinearLayout bottomView = ViewBindings.findChildViewById(rootView, id);
            if (bottomView == null) {
                break missingId;
            }
            id = R.id.processing_text;
            TextView processingText = ViewBindings.findChildViewById(rootView, id);
            if (processingText == null) {
                break missingId;
            }
            id = R.id.scan_complete_view;
            LinearLayout scanCompleteView = ViewBindings.findChildViewById(rootView, id);
            if (scanCompleteView == null) {
                break missingId;
            }
            id = R.id.scan_fail_view;
            LinearLayout scanFailView = ViewBindings.findChildViewById(rootView, id);
            if (scanFailView == null) {
                break missingId;
            }
            id = R.id.retry_layout;
            CardView retryLayout = ViewBindings.findChildViewById(rootView, id);
            if (retryLayout == null) {
                break missingId;
            }
            id = R.id.retry_button;
            TextView retryButton = ViewBindings.findChildViewById(rootView, id);
            if (retryButton == null) {
                break missingId;
            }
            id = R.id.preview_image_view;
            ImageView previewImageView = ViewBindings.findChildViewById(rootView, id);
            if (previewImageView == null) {
                break missingId;
            }
            id = R.id.cropped_image_view;
            ImageView croppedImageView = ViewBindings.findChildViewById(rootView, id);
            if (croppedImageView == null) {
                break missingId;
            }
            id = R.id.progress_layout;
            // The progress overlay is fetched as its root LinearLayout; the constructor wraps it
            // as progressLayout.
            LinearLayout progressRoot = ViewBindings.findChildViewById(rootView, id);
            if (progressRoot == null) {
                break missingId;
            }
            // The cast requires the bound root to be a RelativeLayout; any other root type throws
            // ClassCastException even when all the children were found.
            return new ScanBinding((RelativeLayout) rootView, previewView, overlaySurfaceView, transparentView, scanFrame, backButton, scanView, statusText, messageText, scanOverlayView, animationView, hintText, scanGuideView, bottomView, processingText, scanCompleteView, scanFailView, retryLayout, retryButton, previewImageView, croppedImageView, progressRoot);
        }
        // Reached only by a break: getResourceName gives the full name, package:id/entry, so a
        // missing retry button ends the message with id/retry_button.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
