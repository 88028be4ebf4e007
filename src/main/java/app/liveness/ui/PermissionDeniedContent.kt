/*
 * Composable wrapper that draws the given MainScreen's permission-denied screen when invoked.
 */
package app.liveness.ui

import androidx.compose.runtime.Composable
import rentabex.verify.sdk.ui.MainScreen

internal class PermissionDeniedContent(private val screen: MainScreen) {
    @Composable
    operator fun invoke() {
        screen.PermissionDeniedScreen()
    }
}
