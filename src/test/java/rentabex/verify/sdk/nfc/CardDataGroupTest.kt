/*
 * Feeds byte arrays built with NfcChips straight into the app.card parsers for data groups 1 and 9
 * to 13, then checks each decoded field, with no chip or activity involved. NfcChips.text encodes
 * text values as UTF-16LE. Date and binary values are raw bytes that the parsers render as hex
 * digits.
 */
package rentabex.verify.sdk.nfc

import app.card.OmanCardDg10File
import app.card.OmanCardDg11File
import app.card.OmanCardDg12File
import app.card.OmanCardDg13File
import app.card.OmanCardDg1File
import app.card.OmanCardDg9File
import org.junit.Assert.assertEquals
import org.junit.Test
import rentabex.verify.sdk.nfc.NfcChips.element
import rentabex.verify.sdk.nfc.NfcChips.text

/** The ID card's data groups, each decoded by its app.card parser from bytes built here. */
class CardDataGroupTest {

    @Test
    fun icaoDg1GivesTheCardsMrzFields() {
        val dg1 = OmanCardDg1File(NfcChips.idCardDg1())
        assertEquals(NfcChips.ID_NO, dg1.documentNumber)
        assertEquals("OMN", dg1.nationality)
        assertEquals(NfcChips.BIRTH, dg1.dateOfBirth)
        assertEquals(NfcChips.EXPIRY, dg1.expiryDate)
        // An ID-card MRZ has three lines.
        assertEquals(3, dg1.mrz.lines().size)
    }

    @Test
    fun cardLayoutGroupsDecodeTextAsUtf16AndDatesAsHex() {
        val dg9 = OmanCardDg9File(element(43294, text("98765432")) + element(43295, text("سارة البلوشي")))
        assertEquals("98765432", dg9.personalNumber)
        assertEquals("سارة البلوشي", dg9.fullName)

        // Each date byte contributes its two hex digits, so 0x20 0x30 0x01 0x01 reads as
        // "20300101".
        val dg10 = OmanCardDg10File(element(10784, byteArrayOf(0x20, 0x30, 0x01, 0x01)) +
            element(18977, byteArrayOf(0x20, 0x20, 0x01, 0x01)) + element(43554, text("X")))
        assertEquals("20300101", dg10.validUntil)
        assertEquals("20200101", dg10.dateOfIssue)
        assertEquals("X", dg10.textField)

        // address longer than 127 bytes: a long-form length; absent tags give ""
        val dg11 = OmanCardDg11File(NfcChips.dg11())
        // Unlike the bare element lists above, NfcChips.dg11 wraps its elements in a data group
        // template. The address is 8 × 10 = 80 UTF-16 characters, which is 160 bytes and over 127,
        // so its length takes the 0x81 long form.
        assertEquals("ENGINEER", dg11.profession)
        assertEquals("MUSCAT", dg11.placeOfBirth)
        assertEquals("Way 1234, ".repeat(8), dg11.address)
        assertEquals("19900115", dg11.dateField)
        // Tags missing from the group decode to empty strings, not null.
        assertEquals("", dg11.custodyInformation)
        assertEquals("", dg11.otherNames)

        val dg12 = OmanCardDg12File(element(44074, text("ROP")) + element(11307, byteArrayOf(0x20, 0x20, 0x02, 0x03)) +
            element(44076, text("A1")))
        assertEquals("ROP", dg12.issuingAuthority)
        assertEquals("20200203", dg12.dateOfIssue)
        assertEquals("A1", dg12.otherDocNumber)

        val dg13 = OmanCardDg13File(element(44333, text("سارة")) + element(11566, byteArrayOf(0x0A, 0x0B)) +
            element(19760, byteArrayOf(0x0C)))
        assertEquals("سارة", dg13.nameText)
        // Binary fields come back as uppercase hex, so 0x0A 0x0B gives "0A0B". The tag for
        // hexFieldC is not present, so that field is empty.
        assertEquals("0A0B", dg13.holderFatherMotherName)
        assertEquals("", dg13.hexFieldC)
        assertEquals("0C", dg13.hexFieldD)
    }
}
