package app.liveness.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/**
 * Renders InstructionPreview exactly as InstructionPreviewContent does, using the stored arguments.
 */
internal class NavListLambda(
    private val documentTypes: List<Step>,
    private val navController: NavController,
    private val onCountrySelect: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        InstructionPreview(documentTypes, navController, onCountrySelect)
    }
}
