/*
 * Sets the activity's status bar color and picks dark or light status icons from that color's
 * luminance, using the insets controller on API 30 and later and decor view flags on older
 * versions.
 */
package app.liveness.ui

import android.app.Activity
import android.os.Build
import android.view.View
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

/**
 * Single-method `() -> Unit` that sets the status bar color and adapts the icon
 * colors to its luminance (dark icons on a light background).
 */
internal class StatusBarColorSetter(
    private val activity: Activity,
    private val statusBarColor: Int
) : () -> Unit {

    override fun invoke() {
        val window = activity.window
        window.statusBarColor = statusBarColor
        // Luminance runs from 0 for black to 1 for white, so white (1 > 0.5) gets dark icons; a
        // value of exactly 0.5 counts as a dark background.
        val isLight = Color(statusBarColor).luminance() > 0.5f

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The mask limits the change to the light-status-bar bit, so passing 0 clears that bit
            // and passing the flag sets it; a null controller means nothing is changed.
            window.insetsController?.let { controller ->
                controller.setSystemBarsAppearance(
                    if (isLight) {
                        android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                    } else 0,
                    android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = if (isLight) {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                // ANDing with the inverted flag clears only the light-status-bar bit and keeps the
                // other system UI flags.
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility and
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }
}
