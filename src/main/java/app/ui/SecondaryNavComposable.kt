/*
 * Callable composable content for a navigation destination. It ignores its animation scope and
 * back stack entry and shows InstructionScreen with the held controller.
 */
package app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.liveness.ui.InstructionScreen

class SecondaryNavComposable(val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        InstructionScreen(navController)
    }
}
