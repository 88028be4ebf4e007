/*
 * Renders ScanNavigator.StartVerification, using the held lambda as its click handler.
 */
package app.liveness.ui

import androidx.compose.runtime.Composable

class StartVerificationContent(
    private val content: () -> Unit
) {
    @Composable
    operator fun invoke() {
        ScanNavigator.StartVerification(startVerificationClick = content)
    }

}
