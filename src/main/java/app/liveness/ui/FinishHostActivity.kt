package app.liveness.ui

import android.app.Activity
import android.content.Context

/**
 * Does nothing when the context is not an Activity.
 */
class FinishHostActivity(private val context: Context) : Function0<Unit> {
    override fun invoke() {
        (context as? Activity)?.finish()
    }
}
