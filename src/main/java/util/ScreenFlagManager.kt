package util

import android.app.Activity
import android.view.WindowManager

/**
 * Keeps the screen on while a screen waits for its work, and releases the flag again.
 */
object ScreenFlagManager {
    fun update(activity: Activity, apply: Boolean) {
        if (apply) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            release(activity)
        }
    }

    fun release(activity: Activity) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
