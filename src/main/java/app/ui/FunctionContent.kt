package app.ui

import androidx.compose.runtime.Composable

/**
 * Recomposes [startVerification] with the given callback.
 */
@Composable
fun FunctionContent(content: () -> Unit) {
    // Called again on each recomposition, passing the same callback through.
    startVerification(content)
}
