/*
 * Detaches the given observer from the upload result, undoing the observeForever registration that
 * UploadArtifactTask makes.
 */
package app.verify.tasks

import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class ObserverRemovalTask(
    private val activity: SkipNfcLiveNessActivity,
    private val observer: UploadObserver
) {
    fun run() {
        val viewModel = activity.getViewModel()
        viewModel.uploadRepository.uploadResult.removeObserver(observer)
    }
}
