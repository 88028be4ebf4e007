/*
 * Draws the back-arrow drawable as an icon with an accessibility description, tinted with the
 * theme's primary color from SdkConfig as converted by ColorParser.parseColorOrDefault.
 */
package app.liveness.ui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import app.scan.model.SdkConfig
import app.theme.ColorParser
import rentabex.verify.sdkNew.R

@Composable
fun BackIconComposable() {
    Icon(
        painter = painterResource(id = R.drawable.back),
        contentDescription = "Back Arrow",
        tint = Color(ColorParser.parseColorOrDefault(SdkConfig.appTheme.primaryColor)),
    )
}
