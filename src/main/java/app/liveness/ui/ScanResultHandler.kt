package app.liveness.ui

import app.scan.model.AppConfig
import app.scan2.HomeViewModel2
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.ui.NfcActivity

class ScanResultHandler(private val activity: NfcActivity) :
        (ScanDocumentResult) -> Unit {
    override fun invoke(result: ScanDocumentResult) {
        if (result is ScanDocumentResult.FileKeyResult) {
            AppConfig.instance.storeFileKey(
                result.fileKey, result.artifactType
            )
            (activity.nfcViewModel.value as HomeViewModel2).navigateHome(activity)
            activity.finish()
        }
    }
}
