/*
 * Binds the leave-confirmation layout. inflate builds the view tree without a parent and passes it
 * to bind. bind finds the five required children by ID, stops at the first missing one, and casts
 * the results into the constructor. getRoot returns the FrameLayout that bind received.
 */
package ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import rentabex.verify.sdkNew.R;

/**
 * Holds the views of the leave confirmation (card_dialog).
 */
public final class CardDialogBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final CardView cardView;
    public final TextView txtWarning;
    public final TextView txtSessionMsg;
    public final TextView btnCancel;
    public final TextView btnResume;

    public CardDialogBinding(@NonNull FrameLayout rootView, @NonNull CardView cardView, @NonNull TextView txtWarning,
                             @NonNull TextView txtSessionMsg, @NonNull TextView btnCancel, @NonNull TextView btnResume) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.txtWarning = txtWarning;
        this.txtSessionMsg = txtSessionMsg;
        this.btnCancel = btnCancel;
        this.btnResume = btnResume;
    }

    @NonNull
    public static CardDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root's layout params from the XML are not
        // applied, and the caller must attach the returned view itself.
        return bind(inflater.inflate(R.layout.card_dialog, null, false));
    }

    /**
     * Throws NullPointerException naming the first view that is missing.
     */
    @NonNull
    public static CardDialogBinding bind(@NonNull View view) {
        // The order here must match the casts and constructor arguments below: index 0 is the
        // CardView and indexes 1 to 4 are the TextViews.
        int[] ids = {R.id.card_view, R.id.txt_warning, R.id.txt_session_msg, R.id.btn_cancel, R.id.btn_resume};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(view, ids[i]);
            if (views[i] == null) {
                // getResourceName gives the ID's package:type/name form. If btn_cancel and
                // btn_resume are both absent, only btn_cancel is named, because the loop throws at
                // the first gap.
                throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(ids[i]));
            }
        }
        // Throws ClassCastException unless the bound view is a FrameLayout, and a child found with
        // an unexpected type fails the same way.
        return new CardDialogBinding((FrameLayout) view, (CardView) views[0], (TextView) views[1],
                (TextView) views[2], (TextView) views[3], (TextView) views[4]);
    }

    @NonNull
    public View getRoot() {
        return this.rootView;
    }
}
