package app.db

import app.scan.LocalePreferences
import app.scan.SystemBarStyler
import app.scan.model.SdkConfig
import app.scan2.NfcViewModel
import app.scan2.ScanDocumentViewModel
import app.theme.ColorParser
import rentabex.verify.sdk.ui.NfcActivity
import rentabex.verify.sdkNew.R
import ui.ActivityWaitingForNfcBinding

/**
 * Dresses the NFC waiting screen for the document being read: its animation and text colours.
 */
class NfcScreenBinder(
    val converter: SystemBarStyler,
    val binding: ActivityWaitingForNfcBinding,
    val activity: NfcActivity,
    val storage: LocalePreferences,
    val nfcViewModel: NfcViewModel,
    val documentViewModel: ScanDocumentViewModel
) {
    fun setupViews() {
        // Passports show the passport animation; every other document the ID card one.
        val isPassport = activity.getString(R.string.e_passport)
            .equals(nfcViewModel.stateHolder.documentType.value, ignoreCase = true)
        binding.imgBackcrdScan.setAnimation(if (isPassport) R.raw.passportscan else R.raw.idscan)
        binding.imgBackcrdScan.playAnimation()
        binding.txtTapHold.setTextColor(ColorParser.parseColorOrDefault(SdkConfig.appTheme.primaryTextColor))
        binding.txtBottomDesc.setTextColor(ColorParser.parseColorOrDefault(SdkConfig.appTheme.primaryTextColor))
    }
}
