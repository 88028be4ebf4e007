/*
 * Activity-result callback that ignores the result and always sets the shared Compose state to
 * false.
 */
package app.liveness.ui

import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

internal class ActivityResultHandler(private val state: MutableState<Boolean>) :
    (ActivityResult) -> Unit {
    override fun invoke(result: ActivityResult) {
        state.value = false
    }
}
