package rentabex.verify.sdk.nfc

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.view.View
import android.view.ViewRootImpl
import app.scan.model.AppConfig
import app.scan.model.ArtifactType
import app.scan.model.ScanDocument
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import net.sf.scuba.data.Gender
import nfc.SimulatedChipCardService
import org.jmrtd.lds.icao.DG11File
import org.jmrtd.lds.icao.DG12File
import org.jmrtd.lds.icao.DG1File
import org.jmrtd.lds.icao.DG2File
import org.jmrtd.lds.icao.MRZInfo
import org.jmrtd.lds.iso19794.FaceImageInfo
import org.jmrtd.lds.iso19794.FaceInfo
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import rentabex.verify.sdk.SdkRule
import rentabex.verify.sdk.model.TagProvider
import rentabex.verify.sdk.ui.NfcActivity
import rentabex.verify.sdkNew.R

/** Chips built with JMRTD's own encoders, and tags that carry them to NfcActivity. */
object NfcChips {
    const val PASSPORT_NO = "PA1234567"
    const val ID_NO = "123456789"
    const val BIRTH = "900115"
    const val EXPIRY = "300101"

    /** A small real JPEG, the face image a chip stores. */
    val faceJpeg: ByteArray by lazy {
        val out = ByteArrayOutputStream()
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out)
        out.toByteArray()
    }

    fun dg2(): ByteArray = DG2File(listOf(FaceInfo(listOf(FaceImageInfo(
        Gender.MALE, FaceImageInfo.EyeColor.UNSPECIFIED, 0, 0, 0, intArrayOf(0, 0, 0), intArrayOf(0, 0, 0),
        FaceImageInfo.FACE_IMAGE_TYPE_FULL_FRONTAL, FaceImageInfo.IMAGE_COLOR_SPACE_RGB24, 0, 0, 0,
        arrayOf(), 8, 8, ByteArrayInputStream(faceJpeg), faceJpeg.size, FaceImageInfo.IMAGE_DATA_TYPE_JPEG
    ))))).encoded

    fun passportDg1(): ByteArray =
        DG1File(MRZInfo("P", "GBR", "DOE", "JOHN PAUL", PASSPORT_NO, "IND", BIRTH, Gender.MALE, EXPIRY, "")).encoded

    fun idCardDg1(): ByteArray = DG1File(MRZInfo(
        "I", "OMN", ID_NO, "", BIRTH, Gender.FEMALE, EXPIRY, "OMN", "", "AL BALUSHI", "SARA"
    )).encoded

    /** An element of the card's own data-group layout: two-byte tag, BER length, value. */
    fun element(tag: Int, value: ByteArray): ByteArray =
        byteArrayOf((tag shr 8).toByte(), tag.toByte()) + length(value) + value

    /** A data group file as the chip stores it: its one-byte template tag, BER length, elements. */
    fun dataGroup(tag: Int, elements: ByteArray): ByteArray = byteArrayOf(tag.toByte()) + length(elements) + elements

    private fun length(value: ByteArray) =
        if (value.size > 0x7F) byteArrayOf(0x81.toByte(), value.size.toByte()) else byteArrayOf(value.size.toByte())

    fun text(s: String) = s.toByteArray(Charsets.UTF_16LE)

    fun dg11(): ByteArray = dataGroup(0x6B,
        element(43813, text("ENGINEER")) + element(43815, text("MUSCAT")) +
        element(43816, text("Way 1234, ".repeat(8))) + element(11049, byteArrayOf(0x19, 0x90.toByte(), 0x01, 0x15)))

    /** A passport's DG11 and DG12 (JMRTD's layouts): name, place of birth, issuing authority, date of issue. */
    fun passportDg11(name: String = "DOE<<JOHN<PAUL"): ByteArray = DG11File(name, null, null, "19850101", listOf("LONDON"),
        null, null, null, null, null, null, null, null).encoded
    fun passportDg12(): ByteArray = DG12File("UKPA", "20200115", null, null, null, null, null, null, null).encoded

    fun passportChip(dob: String = BIRTH) = SimulatedChipCardService(
        PASSPORT_NO, dob, EXPIRY, mapOf(1 to passportDg1(), 2 to dg2(), 11 to passportDg11(), 12 to passportDg12())
    )

    fun idCardChip() = SimulatedChipCardService(
        ID_NO, BIRTH, EXPIRY, mapOf(
            1 to idCardDg1(), 2 to dg2(), 4 to byteArrayOf(0x76, 0x00), 6 to byteArrayOf(0x66, 0x00),
            10 to dataGroup(0x6A, element(10784, byteArrayOf(0x20, 0x20))), 11 to dg11(),
            13 to dataGroup(0x6D, element(44333, text("سارة")))
        )
    )

    /** The scan step's output: the fields the chip's access key is made of. */
    fun scanned(documentNumber: String) {
        ScanDocument.getInstance().documentNo = documentNumber
        ScanDocument.getInstance().dateOfBirth = BIRTH
        ScanDocument.getInstance().expiryDate = EXPIRY
    }

    /** Opens the NFC screen as the scan step does, with the document in the doc_key extra. */
    fun open(app: Application, docType: Int): ActivityController<NfcActivity> {
        val intent = Intent(app, NfcActivity::class.java)
            .putExtra(app.getString(R.string.doc_key), app.getString(docType))
        return Robolectric.buildActivity(NfcActivity::class.java, intent).setup()
    }

    fun pressStart(activity: Activity) {
        activity.findViewById<android.view.View>(R.id.btn_start_read_nfc).performClick()
    }

    /** Delivers an IsoDep tag by foreground dispatch; its card service is [chip]. */
    fun tap(controller: ActivityController<NfcActivity>, chip: SimulatedChipCardService) {
        TagProvider.cardServiceFactory = { chip }
        controller.newIntent(Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, isoDepTag()))
    }

    /**
     * Waits for the chip face's file key. Robolectric shows no window, so each sheet's window is
     * shown here as the system does: the success animation, whose end starts the upload, plays
     * only then.
     */
    fun awaitFaceFileKey() = SdkRule.awaitMain {
        ShadowDialog.getShownDialogs().mapNotNull { it.window?.decorView?.parent as? ViewRootImpl }
            .filter { it.view?.windowVisibility != View.VISIBLE }.forEach { it.dispatchAppVisibility(true) }
        AppConfig.getInstance().fileKey(ArtifactType.NFC_IMAGE) != null
    }

    private fun isoDepTag(): Tag {
        val isoDep = 3 // TagTechnology.ISO_DEP
        val create = Tag::class.java.methods.first { it.name == "createMockTag" }
        val args = mutableListOf<Any>(byteArrayOf(1, 2, 3, 4), intArrayOf(isoDep), arrayOf(Bundle()))
        if (create.parameterCount == 4) args.add(0L)
        return create.invoke(null, *args.toTypedArray()) as Tag
    }
}
