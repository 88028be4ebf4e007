package app.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/**
 * Recomposes [startScanning] for the given controller.
 */
@Composable
fun NavContent(navController: NavController) {
    // Runs on every recomposition of NavContent with the same controller.
    startScanning(navController)
}
