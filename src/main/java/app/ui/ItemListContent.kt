/*
 * Renders one step of the held list as a StepListItem in a lazy list. The index must lie within
 * items, or the lookup throws.
 */
package app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.liveness.ui.Step
import app.liveness.ui.StepListItem

class ItemListContent(val items: List<Step>) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        StepListItem(
            step = items[index]
        )
    }

}
