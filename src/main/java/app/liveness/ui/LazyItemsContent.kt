package app.liveness.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Lazy list item content rendering one step.
 */
class LazyItemsContent(private val steps: List<Step>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index comes from the lazy list and must stay below steps.size.
        StepListItem(step = steps[index])
    }
}
