package app.liveness.ui

import androidx.compose.runtime.Composable
import rentabex.verify.sdk.ui.MainScreen

/**
 * Zero-arg [@Composable] lambda that renders [MainScreen.AppNavigation] on [screen].
 */
internal class MainScreenContent(
    private val screen: MainScreen
) {
    @Composable
    fun Content() {
        // All rendering is delegated to screen; no state is held here.
        screen.AppNavigation()
    }
}
