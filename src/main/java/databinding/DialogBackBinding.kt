/*
 * Holds the typed views of the leave dialog: the card root and its header, subtitle and two button
 * texts. inflate creates a detached view tree and hands it to bind, which looks up each child by
 * ID.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import rentabex.verify.sdkNew.R

/**
 * The views of layout/dialog_back (the liveness screen's leave dialog).
 */
class DialogBackBinding private constructor(
    val cardConfirmation: CardView,
    val dialogHeader: TextView,
    val dialogSubtitle: TextView,
    val btnNo: TextView,
    val btnYes: TextView,
) : ViewBinding {

    /**
     * The card is the root, so getRoot and cardConfirmation return the same view.
     */
    override fun getRoot(): CardView = cardConfirmation

    companion object {
        fun inflate(inflater: LayoutInflater): DialogBackBinding =
            bind(inflater.inflate(R.layout.dialog_back, null, false))

        /** Throws NullPointerException naming the first required view the layout lacks. */
        fun bind(view: View): DialogBackBinding {
            // The type each find call returns is inferred from the constructor parameter it fills,
            // so one helper serves every view.
            fun <T : View> find(id: Int): T = ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(id)}")
            // view as CardView throws ClassCastException when the layout root is another class.
            return DialogBackBinding(
                view as CardView,
                find(R.id.dialog_header),
                find(R.id.dialog_subtitle),
                find(R.id.btn_no),
                find(R.id.btn_yes),
            )
        }
    }
}
