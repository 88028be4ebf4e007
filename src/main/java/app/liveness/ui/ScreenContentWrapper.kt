package app.liveness.ui

import androidx.compose.runtime.Composable

/**
 * Renders ScanningPreview around the stored content, the same as ScanningPreviewContent.
 */
internal class ScreenContentWrapper(private val content: () -> Unit) {
    @Composable
    operator fun invoke() {
        ScanNavigator.ScanningPreview(content)
    }
}
