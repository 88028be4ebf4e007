package app.scan

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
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

    fun applyStatusBarStyle(activity: Activity) {
        val statusBarColor = ColorParser.parseColorOrDefault(SdkConfig.appTheme.backgroundColor)
        // Below API 23 nothing is changed, so the bar keeps its theme color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.statusBarColor = statusBarColor
            // Light status bar backgrounds need dark status bar icons
            val isLight = Color(statusBarColor).luminance() > 0.5f
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val controller = activity.window.insetsController
                if (controller != null) {
                    // The mask is only the light-status-bar bit, so other appearance bits are left
                    // as they are. A null controller leaves the appearance unchanged.
                    controller.setSystemBarsAppearance(
                        if (isLight) WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS else 0,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                    )
                }
            } else {
                // Sets or clears only the light-status-bar bit and keeps every other visibility flag.
                val flags = if (isLight) {
                    activity.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
                activity.window.decorView.systemUiVisibility = flags
            }
        }
    }
}
