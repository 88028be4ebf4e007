/*
 * Composable wrapper that renders StepListItem for the held step.
 */
package app.liveness.ui

import androidx.compose.runtime.Composable

class StepListItemContent(
    private val step: Step
) {
    @Composable
    operator fun invoke() {
        StepListItem(step)
    }

}
