package app.liveness.ui

import android.widget.Toast
import androidx.activity.compose.setContent
import app.scan.ResultCallback
import rentabex.verify.sdk.ui.MainScreen

class PermissionResultCallback(private val screen: MainScreen) : ResultCallback {
    override fun onResult(allGranted: Boolean, grantedList: List<*>, deniedList: List<*>) {
        // Replaces the whole screen content whichever way the result goes.
        screen.setContent {
            if (allGranted) {
                // AppNavigation is handed to CheckNfcAndNavigate as its callback instead of being
                // called here.
                screen.CheckNfcAndNavigate(screen) {
                    screen.AppNavigation()
                }
            } else {
                // Permissions denied, show the permission denied UI
                screen.PermissionDeniedScreen()
                // The list is rendered by its toString, in square brackets.
                val denied = "These permissions are denied: $deniedList"
                Toast.makeText(screen, denied, Toast.LENGTH_LONG).show()
            }
        }
    }
}
