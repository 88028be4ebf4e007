/*
 * Renders ScanNavigator.StartScanning with the held NavController when invoked from composition.
 */
package app.liveness.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavController

class StartScanningContent(
    private val controller: NavController
) {

    @Composable
    operator fun invoke() {
        ScanNavigator.StartScanning(navController = controller)
    }

}
