/*
 * Composable wrapper that stores the step list, navigation controller and country-select callback,
 * and renders InstructionPreview with them when invoked.
 */
package app.liveness.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class InstructionPreviewContent(
    private val documentTypes: List<Step>,
    private val navController: NavController,
    private val onCountrySelect: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        InstructionPreview(documentTypes, navController, onCountrySelect)
    }
}
