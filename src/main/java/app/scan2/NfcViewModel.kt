package app.scan2

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.card.CardAccessSession
import app.card.ImageDecoder
import app.passport.NfcPassportReader
import app.passport.PassportDataMapper
import app.scan.model.SdkConfig
import java.io.ByteArrayInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jmrtd.BACKey
import org.jmrtd.lds.icao.DG11File
import org.jmrtd.lds.icao.DG12File
import org.jmrtd.lds.icao.DG1File
import rentabex.verify.sdk.model.AdditionalPersonDetails
import rentabex.verify.sdk.model.Passport
import rentabex.verify.sdk.model.TagProvider
import rentabex.verify.sdk.ui.LivenessInstructionActivity
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R

/**
 * The NFC screen's view model: reads the chip (e-passport here, ID card through
 * [NfcSessionStarter]) into [stateHolder] and moves on to the liveness step.
 */
class NfcViewModel(
    val stateHolder: NfcReadState,
    val context: Application,
    val reader: NfcPassportReader
) : ViewModel() {
    var scope: CoroutineScope = viewModelScope

    init {
        // Each NFC screen starts a new session on the shared state holder.
        reset()
        stateHolder.isCancelled.value = false
    }

    /**
     * Reads an e-passport with the access key from the scanned document: DG1 (MRZ), DG2 (face)
     * and, where the chip has them, DG11 and DG12 (additional person and document details). Any
     * other failure reaches the screen as an error message.
     */
    fun readTag(tag: Tag?) {
        val bacKey = BACKey(
            stateHolder.documentNumber.value,
            stateHolder.dateOfBirth.value,
            stateHolder.expiryDate.value
        )
        scope.launch {
            try {
                val (passport, mrzInfo) = withContext(Dispatchers.IO) {
                    val session = CardAccessSession(TagProvider.cardServiceFactory(IsoDep.get(tag)))
                    session.open()
                    session.selectApplet()
                    session.authenticate(bacKey)
                    stateHolder.updateProgress(20)
                    val mrzInfo = DG1File(ByteArrayInputStream(session.readDataGroup(1))).mrzInfo
                    stateHolder.updateProgress(50)
                    val face = Base64.decode(ImageDecoder(session.readDataGroup(2)).decode(), Base64.DEFAULT)
                    val dg11 = runCatching { DG11File(ByteArrayInputStream(session.readDataGroup(11))) }.getOrNull()
                    val dg12 = runCatching { DG12File(ByteArrayInputStream(session.readDataGroup(12))) }.getOrNull()
                    stateHolder.updateProgress(80)
                    Passport(
                        personDetails = Passport.PersonDetails(
                            primaryIdentifier = mrzInfo.primaryIdentifier,
                            secondaryIdentifier = mrzInfo.secondaryIdentifier,
                            documentNumber = mrzInfo.documentNumber,
                            nationality = mrzInfo.nationality,
                            issuingState = mrzInfo.issuingState,
                            dateOfBirth = mrzInfo.dateOfBirth,
                            dateOfExpiry = mrzInfo.dateOfExpiry,
                            gender = mrzInfo.gender.toString(),
                            optionalData1 = mrzInfo.optionalData1
                        ),
                        additionalPersonDetails = dg11?.let {
                            AdditionalPersonDetails(it.nameOfHolder, it.otherNames, it.personalNumber,
                                it.fullDateOfBirth, it.placeOfBirth, it.permanentAddress, it.telephone,
                                it.profession, it.title, it.personalSummary, it.proofOfCitizenship,
                                it.otherValidTDNumbers, it.custodyInformation, it.tag, it.tagPresenceList)
                        },
                        additionalDocumentDetails = dg12?.let {
                            Passport.DocumentDetails(it.issuingAuthority, it.dateOfIssue,
                                it.personalizationSystemSerialNumber, it.dateAndTimeOfPersonalization)
                        },
                        face = BitmapFactory.decodeByteArray(face, 0, face.size),
                        verificationStatus = "BAC"
                    ) to mrzInfo
                }
                PassportDataMapper(reader, mrzInfo).onResult(passport)
                stateHolder.updateProgress(100)
                stateHolder.showResult("")
            } catch (e: Exception) {
                e.printStackTrace()
                stateHolder.showError("An error occurred: ${e.message}")
            }
        }
    }

    /** Reads an ID card's data groups through [NfcSessionStarter]. */
    fun processPassport(isoDep: IsoDep?, bacKey: BACKey) {
        NfcSessionStarter(this, isoDep!!, bacKey).start()
    }

    fun reset() {
        stateHolder.reset()
        stateHolder.isVerified.value = false
    }

    fun cancelSession() {
        stateHolder.isCancelled.value = true
    }

    /** Leaves the chip step without its data and goes on to the liveness step. */
    fun skipNfc() {
        navigateHome(context)
    }

    /**
     * Opens the liveness step: the instruction screen first when it is enabled and a liveness
     * check will run, else the liveness orchestration. The document travels in the doc_key extra.
     */
    fun navigateHome(activity: Context) {
        val next = if (SdkConfig.instructionEnabled &&
            (SdkConfig.activeLivenessEnabled || SdkConfig.passiveLivenessEnabled)
        ) LivenessInstructionActivity::class.java else SkipNfcLiveNessActivity::class.java
        val intent = Intent(activity, next)
        intent.putExtra(activity.getString(R.string.doc_key), stateHolder.documentType.value)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
    }
}
