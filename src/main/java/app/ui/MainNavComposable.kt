/*
 * Callable composable content for a navigation destination. It ignores the animation scope and
 * back stack entry and shows NavContent with the held controller.
 */
package app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class MainNavComposable(val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        NavContent(navController = navController)
    }
}
