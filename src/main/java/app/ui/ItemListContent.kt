package app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * The index must be within items, or the lookup throws.
 */
class ItemListContent(val items: List<ListItem>) : @Composable LazyItemScope.(index: Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        ListItemRow(
            listItem = items[index]
        )
    }

}
