/*
 * Composable label for the start-scanning button, callable only inside a ColumnScope. It shows the
 * start-verification string centered across the full width with 16dp of vertical padding, colored
 * from the theme's buttonTextColor through ColorParser and set in the FontResolver font family at
 * 16sp medium weight.
 */
package app.ui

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

@Composable
internal fun ColumnScope.StartScanningButtonContent() {
    Text(
        text = stringResource(R.string.btn_start_verificaion),
        modifier = Modifier
            .padding(0.dp, 16.dp)
            .fillMaxWidth(),
        color = Color(ColorParser.parseColorOrDefault(SdkConfig.appTheme.buttonTextColor)),
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontResolver.buildFontFamily(),
        textAlign = TextAlign.Center
    )
}
