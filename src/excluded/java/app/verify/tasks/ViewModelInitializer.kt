package app.verify.tasks

import android.content.ComponentCallbacks
import liveness.LivenessViewModel
import org.koin.android.ext.android.getKoinScope

/**
 * Resolves the [LivenessViewModel] from the Koin scope of the given component.
 */
class ViewModelInitializer(private val callbacks: ComponentCallbacks) : () -> Any? {
    override fun invoke(): Any? {
        // Null qualifier and parameters resolve the unnamed LivenessViewModel definition
        // registered in this scope.
        return callbacks.getKoinScope().get<LivenessViewModel>(LivenessViewModel::class, null, null)
    }
}
