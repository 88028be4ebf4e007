/*
 * Requests camera and fine-location permissions through PermissionX. It supplies a rationale
 * dialog for denials that can be explained and a settings dialog for permanent denials, then
 * forwards the outcome unchanged to a ResultCallback.
 */
package app.scan

import android.Manifest
import androidx.fragment.app.FragmentActivity
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope

object PermissionHelper {
    /**
     * Lists the denied permissions with a fixed English rationale and OK and Cancel buttons.
     */
    fun showExplainDialog(scope: ExplainScope, deniedList: List<String>) {
        scope.showRequestReasonDialog(
            deniedList,
            "Core fundamental are based on these permissions",
            "OK",
            "Cancel"
        )
    }

    /**
     * Used for permissions denied permanently, which can then only be granted from the app's
     * Settings page.
     */
    fun showForwardDialog(scope: ForwardScope, deniedList: List<String>) {
        scope.showForwardToSettingsDialog(
            deniedList,
            "You need to allow necessary permissions in Settings manually",
            "OK",
            "Cancel"
        )
    }

    fun notifyResult(callback: ResultCallback, allGranted: Boolean, grantedList: MutableList<String>, deniedList: MutableList<String>) {
        callback.onResult(allGranted, grantedList, deniedList)
    }

    /**
     * Both permissions are requested together, and the callback fires once with the combined
     * result.
     */
    fun requestPermissions(activity: FragmentActivity, callback: ResultCallback) {
        PermissionX.init(activity)
            .permissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
            .onExplainRequestReason(::showExplainDialog)
            .onForwardToSettings(::showForwardDialog)
            .request { allGranted, grantedList, deniedList -> notifyResult(callback, allGranted, grantedList, deniedList) }
    }
}
