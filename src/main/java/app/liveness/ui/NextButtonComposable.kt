/*
 * Renders the localized "next" label as centered, medium-weight 16sp text in the theme's primary
 * color, using the font family built by FontResolver.
 */
package app.liveness.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.scan.model.SdkConfig
import app.theme.ColorParser
import app.theme.FontResolver
import rentabex.verify.sdkNew.R

/**
 * The ColumnScope receiver means this can only be called inside a Column.
 */
@Composable
fun ColumnScope.NextButtonComposable() {
    // With fillMaxWidth, the centered text spans the full width of the column, and the 16dp
    // vertical padding adds height above and below the label.
    Text(
        text = stringResource(R.string.next),
        modifier = Modifier
            .padding(vertical = 16.dp)
            .fillMaxWidth(),
        color = Color(ColorParser.parseColorOrDefault(SdkConfig.appTheme.primaryColor)),
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontResolver.buildFontFamily(),
        textAlign = TextAlign.Center,
    )
}
