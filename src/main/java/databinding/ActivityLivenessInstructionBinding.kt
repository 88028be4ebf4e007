/*
 * Binds the liveness instruction layout's root and its next button into one typed holder. inflate
 * builds the view tree and passes it to bind, which finds the button among the root's children and
 * casts the root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import rentabex.verify.sdkNew.R

/**
 * The views of layout/activity_liveness_instruction (the screen shown before the liveness check).
 */
class ActivityLivenessInstructionBinding private constructor(
    private val rootView: LinearLayout,
    val btnNext: Button,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * A null parent with attachToRoot false leaves the tree unattached, so the caller must
         * attach getRoot() itself.
         */
        fun inflate(inflater: LayoutInflater): ActivityLivenessInstructionBinding =
            bind(inflater.inflate(R.layout.activity_liveness_instruction, null, false))

        /** Throws NullPointerException naming the required view the layout lacks. */
        fun bind(view: View): ActivityLivenessInstructionBinding {
            val btnNext = ViewBindings.findChildViewById<Button>(view, R.id.btn_next)
                ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.btn_next)}")
            // The cast throws ClassCastException if the layout's root is not a LinearLayout.
            return ActivityLivenessInstructionBinding(view as LinearLayout, btnNext)
        }
    }
}
