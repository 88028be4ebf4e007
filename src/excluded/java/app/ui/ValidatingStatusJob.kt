/*
 * Suspend function object that sets the activity's status text to the validating string and shows
 * its progress view; touching views requires the main thread.
 */
package app.ui

import android.view.View
import kotlinx.coroutines.CoroutineScope
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R

internal class ValidatingStatusJob(private val activity: SkipNfcLiveNessActivity) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.binding.statusText.text =
            activity.getString(R.string.validating)
        activity.binding.progressView.visibility = View.VISIBLE
    }
}
