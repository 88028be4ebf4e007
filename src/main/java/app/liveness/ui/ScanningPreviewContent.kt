/*
 * Composable wrapper that passes its stored callback to ScanNavigator.ScanningPreview when
 * invoked.
 */
package app.liveness.ui

import androidx.compose.runtime.Composable

internal class ScanningPreviewContent(private val content: () -> Unit) {
    @Composable
    operator fun invoke() {
        ScanNavigator.ScanningPreview(content)
    }
}
