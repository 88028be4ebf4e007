/*
 * Detaches an UploadResultObserver from the scan result LiveData whatever the throwable is,
 * including null.
 */
package app.liveness.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

/**
 * Removes the upload result observer on the main thread.
 */
class RemoveUploadObserverOnError(
    private val activity: SkipNfcLiveNessActivity,
    private val observer: UploadResultObserver
) : (Throwable?) -> Unit {
    override fun invoke(throwable: Throwable?) {
        // This is posted to Dispatchers.Main because LiveData allows observers to be removed only
        // on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            activity.viewModel.getScanDocumentViewModel().scanResult.removeObserver(observer)
        }
    }
}
