package app.liveness.ui

import android.content.Context
import androidx.compose.runtime.Composable
import rentabex.verify.sdk.ui.MainScreen

/**
 * Zero-arg [@Composable] lambda that renders [MainScreen.CheckNfcAndNavigate]
 * with a fixed [context] and [content].
 */
internal class MainScreenContentWrapper(
    private val content: @Composable () -> Unit,
    private val context: Context,
    private val screen: MainScreen
) {

    @Composable
    fun Content() {
        // The context and content captured at construction are passed on unchanged on every
        // recomposition.
        screen.CheckNfcAndNavigate(context,content)
    }
}
