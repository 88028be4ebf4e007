package app.scan

import android.graphics.Bitmap
import app.passport.IdCardRepository
import app.passport.MrzScanParser
import app.passport.MrzScanner
import app.passport.MrzTextAnalyzer
import app.passport.QatarIdChecker
import app.scan.model.AppConfig
import app.scan.model.ScanDocument
import app.scan.model.SdkConfig
import app.scan2.ScanState
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdkNew.R

/** The document parsers' rules and the zxing barcode reading the camera scan rests on. */
@RunWith(RobolectricTestRunner::class)
class ScanParsersTest {

    private val app = RuntimeEnvironment.getApplication()
    private val state = ScanState()
    private val document = ScanDocument.getInstance()
    private val config get() = AppConfig.getInstance()

    @Before
    fun freshRun() {
        config.reset()
        document.documentNo = null; document.dateOfBirth = null; document.expiryDate = null
    }

    private fun passport(vararg lines: String): MrzScanner {
        state.lastText.value = app.getString(R.string.e_passport)
        return MrzScanner(state, document, app).apply {
            scanBlocks(CameraFrames.text(*lines).textBlocks)
            publishResult()
        }
    }

    @Test
    fun passportMrzGivesTheFieldsAndMendsOcrFillers() {
        // the OCR read '«' for fillers and a zero in the nationality
        passport("P<UTOERIKSSON<<ANNA<MARIA«««<<<<<<<<<<<<<<<<",
            "L898902C36UT07408122F1204159ZE184226B<<<<<10")

        assertTrue(state.isReady.value!!)
        assertEquals("L898902C3", document.documentNo)
        assertEquals("740812", document.dateOfBirth)
        assertEquals("120415", document.expiryDate)
        assertEquals("UTO", config.nationality)
        assertEquals("UTO", config.issuingCountry)
        assertEquals("F", config.sex)
        assertEquals("ERIKSSON ANNA MARIA", config.fullName)
    }

    @Test
    fun textOfNoDocumentIsNotTaken() {
        passport("THIS IS NOT A MACHINE READABLE ZONE AT ALL", "JUST SOME TEXT ON A CARD")
        assertFalse(state.isReady.value!!)
        assertNull(document.documentNo)

        SdkConfig.documentType = DocumentType.OMAN_ID
        IdCardRepository(state, document).processFrontText("SOME OTHER CARD\nNAME")
        QatarIdChecker(state).checkQatarId("KINGDOM OF SOMEWHERE")
        assertFalse(state.isReady.value!!)
        assertFalse(state.isScanning.value!!)
    }

    @Test
    fun cardFrontsAreRecognizedByTheirTitles() {
        SdkConfig.documentType = DocumentType.OMAN_ID
        IdCardRepository(state, document).processFrontText("SULTANATE OF OMAN\nRESIDENT CARD")
        assertTrue(state.isReady.value!!)
        assertTrue(config.isTypeC())

        state.isReady.value = false
        QatarIdChecker(state).checkQatarId("State of Qatar\nResidency Permit")
        assertTrue(state.isReady.value!!)
        assertTrue(config.isQatarId)
    }

    /** A card's front then its back, frame by frame, through the ID card parser; true when it asks for the capture. */
    private fun idCard(type: DocumentType, front: String, vararg back: Array<String>): Boolean {
        freshRun()
        SdkConfig.documentType = type
        val card = ScanState()
        IdCardRepository(card, document).apply { processFrontText(front); back.forEach { parseTextBlocks(it) } }
        return card.isCaptureRequested.value!!
    }

    private fun assertFields(number: String?, birth: String, expiry: String) {
        assertEquals(number, document.documentNo)
        assertEquals(birth, document.dateOfBirth)
        assertEquals(expiry, document.expiryDate)
    }

    @Test
    fun cardBacksGiveTheFieldsOfTheirMrz() {
        // Oman: the back is told by its title, read on its own; then a standard TD1 MRZ
        assertTrue(idCard(DocumentType.OMAN_ID, "SULTANATE OF OMAN\nIDENTITY CARD",
            arrayOf("ROYAL OMAN POLICE", "D.G. OF CIVIL STATUS"),
            arrayOf("IDOMN1234567897<<<<<<<<<<<<<<<", "8501019M3001019OMN<<<<<<<<<<<4",
                "ALBALUSHI<<AHMED<ABBAS<<<<<<<<")))
        assertFields("123456789", "850101", "300101")
        assertEquals("M", config.sex)
        assertEquals("OMN", config.issuingCountry)
        assertEquals("", config.personalNumber) // line 2's optional data, blank here; not the nationality
        // a name that ends in S keeps it
        assertEquals("ALBALUSHI<<AHMED<ABBAS<<<<<<<<", config.mrzLine3)
        assertEquals("ALBALUSHI  AHMED ABBAS", config.fullName)

        // Bahrain: the MRZ's ICBHR tells the back; the 9-digit CPR number is line 1's optional data and
        // line 2 holds a numeric nationality (048)
        assertTrue(idCard(DocumentType.BAHRAINI_ID, "KINGDOM OF BAHRAIN\nIDENTITY CARD",
            arrayOf("ICBHR<<<<<<<<<0850101234<<<<<<", "8501019F3001019048<<<<<<<<<<<6",
                "ALKHALIFA<<MARYAM<<<<<<<<<<<<<")))
        assertFields("850101234", "850101", "300101")
        assertEquals("F", config.sex)

        // Kuwait: the back is told by its serial label, then the 12-digit civil number is taken from line 1
        assertTrue(idCard(DocumentType.KUWAITI_ID, "STATE OF KUWAIT\nCIVIL ID CARD",
            arrayOf("Serial No: 0012345"),
            arrayOf("IDKWT1234567897285010112345<<<", "8501019F3001019KWT<<<<<<<<<<<4", "ALSABAH<<FATIMA<<<<<<<<<<<<<<<")))
        assertFields("285010112345", "850101", "300101")
        assertEquals("F", config.sex)

        // UAE: the document number and the ID number from line 1
        freshRun()
        val uae = ScanState()
        MrzScanParser(uae, document).apply {
            checkEmiratesId("UNITED ARAB EMIRATES\nIDENTITY CARD")
            parseMrzLines(arrayOf("ILARE1234567897784198512345671", "8501019M3001019ARE<<<<<<<<<<<3",
                "ALMANSOORI<<KHALID<<<<<<<<<<<<"))
        }
        assertTrue(uae.isCaptureRequested.value!!)
        assertFields("123456789", "850101", "300101")
        assertEquals("784198512345671", uae.documentNumber.value)
        assertEquals("ARE", config.nationality)
        assertEquals("ALMANSOORI  KHALID", config.fullName)
        assertEquals("8501019M3001019ARE<<<<<<<<<<<3", config.mrzLine2)

        // KSA: the header names the card kind first, then the MRZ gives the dates and the name
        freshRun()
        MrzTextAnalyzer(ScanState(), document).apply {
            parseMrz("KINGDOM OF SAUDI ARABIA\nMINISTRY OF INTERIOR\nNATIONAL ID CARD")
            parseMrz("IDSAU1012345675<<<<<<<<<<<<<<<\n8501019M3001019SAU<<<<<<<<<<<2\nALQAHTANI<<SAAD<<<<<<<<<<<<<<<")
        }
        assertEquals("850101", document.dateOfBirth)
        assertEquals("300101", document.expiryDate)
        assertEquals("ALQAHTANI SAAD", config.fullName)
        assertEquals("SAU", config.issuingState)

        // a resident card's header names the same kingdom and ministry; its own title tells it
        freshRun()
        MrzTextAnalyzer(ScanState(), document).parseMrz("KINGDOM OF SAUDI ARABIA\nMINISTRY OF INTERIOR\nRESIDENT IDENTITY")
        assertTrue(config.isPassportMode())
        assertFalse(config.isCardMode())
    }

    @Test
    fun zxingReadsAOneDimensionalBarcode() {
        val matrix = MultiFormatWriter().encode("28412345678", BarcodeFormat.CODE_128, 600, 160)
        val bitmap = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height)
            bitmap.setPixel(x, y, if (matrix[x, y]) android.graphics.Color.BLACK else android.graphics.Color.WHITE)

        assertEquals("28412345678", BarcodeDecoder.decodeBarcode(bitmap))
        assertNull(BarcodeDecoder.decodeBarcode(CameraFrames.card(600, 160)))
    }
}
