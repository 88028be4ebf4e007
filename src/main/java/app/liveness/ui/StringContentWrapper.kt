package app.liveness.ui

import androidx.compose.runtime.Composable

/**
 * Zero-arg [@Composable] lambda that renders [ScanNavigator.ScanDescription]
 * with a fixed [description] text.
 */
internal class StringContentWrapper(
    private val description: String
) {
    @Composable
    fun Content() {
        // The text is fixed at construction and repeated on every recomposition.
        ScanNavigator.ScanDescription(description)
    }
}
