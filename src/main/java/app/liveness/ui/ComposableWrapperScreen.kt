package app.liveness.ui

import androidx.compose.runtime.Composable

class ComposableWrapperScreen(
    private val content: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // The given lambda runs each time the start button is pressed.
        ScanNavigator.StartVerification(startVerificationClick = content)
    }

}
