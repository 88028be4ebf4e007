package app.liveness.ui

import androidx.compose.runtime.Composable

/**
 * Zero-arg [@Composable] lambda that renders [ScanNavigator.LottieAnimationScreen]
 * with a fixed [resource] value.
 */
internal class IntContentWrapper(
    private val resource: Int
) {

    @Composable
    fun Content() {
        // The resource is fixed at construction, so every recomposition shows the same animation.
        ScanNavigator.LottieAnimationScreen(resource)
    }
}
