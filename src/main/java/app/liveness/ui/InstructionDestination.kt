/*
 * Shows the instruction screen with the controller held since construction; invoke ignores its
 * animation scope and back-stack entry.
 */
package app.liveness.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * Navigation destination content showing the instruction screen.
 */
class InstructionDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        InstructionScreen(navController = navController)
    }
}
