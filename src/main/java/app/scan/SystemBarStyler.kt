package app.scan

import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import app.scan.model.SdkConfig
import app.theme.ColorParser

class SystemBarStyler(private val context: Context) {

    /**
     * Scales by density and the user's font scale. Adding 0.5 then truncating rounds positive
     * values, e.g. density 2.0, fontScale 1.15, 10sp gives 23.5, which becomes 23.
     */
    fun spToPx(sp: Int): Int {
        return (context.resources.displayMetrics.density * context.resources.configuration.fontScale * sp + 0.5f).toInt()
    }

    /**
     * For example, 10dp at density 2.75 gives 27.5 + 0.5, which becomes 28.
     */
    fun dpToPx(dp: Int): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun dpToPxAlt(dp: Int): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun dpToPxCheck(dp: Int): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun dpToPxRounded(dp: Int): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun applyStatusBarStyle(activity: Activity) {
        val statusBarColor = ColorParser.parseColorOrDefault(SdkConfig.appTheme.backgroundColor)
        // Below API 23 nothing is changed, so the bar keeps its theme color.
        if (Build.VERSION.SDK_INT >= 23) {
            activity.window.addFlags(Int.MIN_VALUE)
            activity.window.statusBarColor = statusBarColor
            // Light status bar backgrounds need dark status bar icons
            val isLight = Color(statusBarColor).luminance() > 0.5f
            if (Build.VERSION.SDK_INT >= 30) {
                val controller = activity.window.insetsController
                if (controller != null) {
                    // The mask is only bit 8, so other appearance bits are left as they are. A
                    // null controller leaves the appearance unchanged.
                    controller.setSystemBarsAppearance(if (isLight) 8 else 0, 8)
                }
            } else {
                // Sets or clears only the 8192 bit and keeps every other visibility flag.
                val flags = if (isLight) {
                    activity.window.decorView.systemUiVisibility or 8192
                } else {
                    activity.window.decorView.systemUiVisibility and 8192.inv()
                }
                activity.window.decorView.systemUiVisibility = flags
            }
        }
    }
}
