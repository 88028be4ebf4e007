/*
 * Wraps InstructionScreen in a composable invoke so it renders with the held NavController.
 */
package app.liveness.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavController

class InstructionScreenContent(
    private val controller: NavController
) {

    @Composable
    operator fun invoke() {
        InstructionScreen(navController = controller)
    }

}
