/*
 * Registers two routes on the navigation graph builder; each route builds its destination object
 * with the shared controller and calls it with the composable block's receiver scope and back
 * stack entry.
 */
package app.liveness.ui

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

/**
 * [NavGraphBuilder] lambda that declares the scanning-flow destinations:
 *   - `"instruction_screen"` — via [InstructionDestination]
 *   - `"document_scanning"` — via [DocumentScanningDestination]
 */
internal class NavGraphSetup(
    private val controller: NavHostController
) : (NavGraphBuilder) -> Unit {

    override fun invoke(builder: NavGraphBuilder) {
        builder.composable("instruction_screen") {
            // A new destination object is made every time this route's content runs.
            InstructionDestination(controller)(this, it)
        }
        builder.composable("document_scanning") {
            DocumentScanningDestination(controller)(this, it)
        }
    }
}
