/*
 * Wraps a MainScreen so that calling this object as a composable draws its AppNavigation.
 */
package app.ui

import androidx.compose.runtime.Composable
import rentabex.verify.sdk.ui.MainScreen

class MainScreenComposable(private val screen: MainScreen) {
    @Composable
    operator fun invoke() {
        screen.AppNavigation()
    }
}
