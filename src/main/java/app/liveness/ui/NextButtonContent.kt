/*
 * Composable wrapper that renders NextButton with the held lambda as its click handler.
 */
package app.liveness.ui

import androidx.compose.runtime.Composable

class NextButtonContent(
    private val content: () -> Unit
) {
    @Composable
    operator fun invoke() {
        NextButton(onNextClick = content)
    }

}
