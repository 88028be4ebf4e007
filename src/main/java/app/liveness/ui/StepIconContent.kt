/*
 * Draws the step's imageRes as an image that fills the available size. ContentScale.Inside keeps
 * the image's aspect ratio and only shrinks it to fit, never enlarging it.
 */
package app.liveness.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

class StepIconContent(
    private val item: Step
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Image(
            painter = painterResource(id = item.imageRes),
            contentDescription = "Step icon",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Inside
        )
    }

}
