/*
 * Builds the final DocumentVerification when SDK metadata arrives, reading scan values, NFC chip
 * data, liveness settings, barcode and file keys from AppStateHolder and SdkConfig. Each section
 * falls back to an empty model when its feature is off or its data is missing. Failure flags set
 * the result code and reason, and the request goes to the injected VerificationCallback.
 */
package app.data

import app.core.AppStateHolder
import app.core.ArtifactType
import app.core.NfcDataHolder
import app.core.NfcSkipState
import app.core.SdkConfig
import app.repo.SettingsRepository
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import rentabex.verify.sdk.model.Artifacts
import rentabex.verify.sdk.model.Barcode
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.Liveness
import rentabex.verify.sdk.model.MainData
import rentabex.verify.sdk.model.MetaDataModel
import rentabex.verify.sdk.model.NFC
import rentabex.verify.sdk.model.Scan

/**
 * isFirst is a shared mutable flag that is read only at invoke time, so changes made to it after
 * construction still take effect.
 */
class MetaDataReadyCallback(
    private val viewModel: ScanViewModel,
    private val documentType: Int,
    private val isFirst: Ref.BooleanRef,
    private val callback: VerificationCallback
) : (MetaDataModel) -> Unit {

    override fun invoke(metaData: MetaDataModel) {
        val appState = AppStateHolder.getInstance()

        // NFC data is built only when scanning is enabled and the user has not skipped NFC.
        val scanTypeEnabled = SdkConfig.scanEnabled && !NfcSkipState.getInstance().skipped

        val repository = viewModel.skipLiveNessRepository
        // This may be null, and only an explicit true enables the liveness branches below.
        val livenessRequired = viewModel.skipNfcLiveNessLiveData.livenessRequired.value

        // With both scan flags off, the result is an empty Scan and the app state is not read.
        val scan = if (!SdkConfig.documentScanEnabled && !SdkConfig.documentScanMandatory) {
            Scan()
        } else {
            val builtScan =
                if (SdkConfig.documentScanEnabled || SdkConfig.documentScanMandatory || appState.skipScan) {
                    // When scanning was skipped, every type except 4 gets a scan built from an
                    // empty list, while type 4 still uses its captured values.
                    if (appState.skipScan && documentType != 4) {
                        SettingsRepository.buildScan(emptyList())
                    } else {
                        val scanValues = when (documentType) {
                            // For example, type 1 with only the first and third values set builds
                            // from those two; with none set, ifEmpty yields null and the result
                            // becomes Scan().
                            1, 3, 5, 7 -> listOfNotNull(
                                appState.firstScanValue,
                                appState.secondScanValue,
                                appState.thirdScanValue
                            ).ifEmpty { null }

                            2 -> listOfNotNull(
                                appState.firstScanValue,
                                appState.secondScanValue
                            ).ifEmpty { null }

                            // Type 4 uses its values only when a scan was actually captured;
                            // otherwise it falls back to an empty Scan.
                            4 -> if (appState.scanCaptured) {
                                listOfNotNull(
                                    appState.firstScanValue,
                                    appState.secondScanValue,
                                    appState.thirdScanValue
                                ).ifEmpty { null }
                            } else {
                                null
                            }

                            else -> null
                        }
                        scanValues?.let { SettingsRepository.buildScan(it) }
                    }
                } else {
                    null
                }
            builtScan ?: Scan()
        }

        val nfc = if (scanTypeEnabled) {
            when (documentType) {
                // Type 1 delegates to the repository, only type 2 reads the chip result directly,
                // and all other types get an empty NFC.
                1 -> repository.buildNfcForPassport()
                // Any exception here, including a NullPointerException from a !! on a missing
                // field, is printed and becomes an empty NFC through the elvis below.
                2 -> try {
                    val nfcResult = NfcDataHolder.instance.result
                    val personDetails = nfcResult.personDetails
                    val additionalDetails = nfcResult.additionalDetails
                    val documentDetails = nfcResult.documentDetails
                    val countryName = nfcResult.country.displayName
                    // Only the first entry of each list field is used. A null list becomes an
                    // empty string, while an empty list throws and ends in the catch.
                    val placeOfBirth = additionalDetails.placeOfBirth?.get(0) ?: ""
                    val permanentAddress = additionalDetails.permanentAddress?.get(0) ?: ""
                    val telephone = additionalDetails.telephone ?: ""
                    val nameOfHolder = additionalDetails.nameOfHolder ?: ""
                    val personalNumber = personDetails.personalNumber ?: ""
                    // Fields that are not read from the chip are passed as null.
                    NFC(
                        null, null, null, null, null, null, null, null, null, null, null, null,
                        documentDetails.expiryDate!!,
                        null, null, null, null, null, null,
                        personDetails.documentCode!!,
                        null,
                        countryName,
                        personDetails.firstName!!,
                        personDetails.lastName!!,
                        personDetails.dateOfBirth!!,
                        personDetails.documentNumber!!,
                        personDetails.gender!!,
                        placeOfBirth,
                        permanentAddress,
                        telephone,
                        nameOfHolder,
                        documentDetails.issuingAuthority!!,
                        personalNumber,
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                else -> null
            } ?: NFC()
        } else {
            NFC()
        }

        // The gate checks livenessCheckEnabled or passiveLivenessEnabled, but the branches below
        // choose by activeLivenessEnabled and passiveLivenessEnabled.
        val liveness = if (!SdkConfig.livenessCheckEnabled && !SdkConfig.passiveLivenessEnabled) {
            Liveness()
        } else if (livenessRequired == true) {
            // The first two arguments follow the passive and then the active flag. The stored
            // score is sent whenever passive liveness is on, and active-only sends "0".
            if (SdkConfig.activeLivenessEnabled && SdkConfig.passiveLivenessEnabled) {
                Liveness(true, true, AppStateHolder.getInstance().livenessScore.toString())
            } else if (SdkConfig.activeLivenessEnabled) {
                Liveness(false, true, "0")
            } else if (SdkConfig.passiveLivenessEnabled) {
                Liveness(true, false, AppStateHolder.getInstance().livenessScore.toString())
            } else {
                Liveness()
            }
        } else {
            Liveness()
        }

        val mainData = MainData(
            scanData = scan,
            nfdData = nfc,
            validationData = liveness,
            barcode = Barcode(
                appState.barcodeType,
                appState.barcodeData,
            ),
        )

        // The arguments are positional, so their order must match Artifacts' parameters; a missing
        // file key is sent as an empty string.
        val artifacts = Artifacts(
            appState.fileKeys[ArtifactType.BACKSIDE_IMAGE] ?: "",
            appState.fileKeys[ArtifactType.FRONTSIDE_IMAGE] ?: "",
            appState.fileKeys[ArtifactType.OCR_FACE_IMAGE] ?: "",
            appState.fileKeys[ArtifactType.NFC_IMAGE] ?: "",
            appState.fileKeys[ArtifactType.ACTIVE_LIVENESS_IMAGE] ?: "",
            appState.fileKeys[ArtifactType.PASSIVE_LIVENESS_IMAGE] ?: "",
        )

        val hasFailed = appState.hasFailed()
        val failureCodes = ArrayList<String>()
        // The when stops at the first true flag, checking OCR, NFC, passive and then active. For
        // example, OCR and NFC both maxed gives only "OCR_MAX_RETRIES".
        when {
            appState.ocrMaxRetriesReached -> failureCodes.add("OCR_MAX_RETRIES")
            appState.nfcMaxRetriesReached -> failureCodes.add("NFC_MAX_RETRIES")
            appState.passiveLivenessMaxRetriesReached -> failureCodes.add("PASSIVE_LIVENESS_MAX_RETRIES")
            appState.activeLivenessMaxRetriesReached -> {
                failureCodes.add("ACTIVE_LIVENESS_MAX_RETRIES")
            }
        }
        if (failureCodes.isEmpty() && hasFailed) {
            failureCodes.add("GENERAL_ERROR")
        }
        // At most one code is ever added, so this is either a single code or an empty string.
        val sdkFailureCode = failureCodes.joinToString(",")

        // Any max-retries flag forces false; otherwise isFirst alone decides. hasFailed only
        // shapes the reason text: GENERAL_ERROR or an empty string.
        val verificationResult = when {
            appState.ocrMaxRetriesReached -> false
            appState.nfcMaxRetriesReached -> false
            appState.activeLivenessMaxRetriesReached -> false
            appState.passiveLivenessMaxRetriesReached -> false
            isFirst.element -> true
            else -> false
        }

        // A failed result (2) carries the failure codes as its reason.
        val requestResult = DocumentVerification(
            metaData = metaData,
            type = documentType,
            mainData = mainData,
            artifacts = artifacts,
            result = if (verificationResult) 1 else 2,
            reason = if (verificationResult) null else sdkFailureCode,
        )
        callback.submit(requestResult)
    }
}
