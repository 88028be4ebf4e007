/*
 * Turns the raw bytes of the card's DG11 data group into seven strings, all parsed once in the
 * constructor with one CardFileReader. The reader moves forward past each tag it finds, so tags
 * must be requested in the order they are stored. A tag that is absent yields an empty string and
 * leaves the reader in place for the next one. The strings are final and public, and the getters
 * just return them.
 */
package app.card;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import net.sf.scuba.util.Hex;

public final class OmanCardDg11File {
   public static final Charset utf16Charset = StandardCharsets.UTF_16LE;
   public final String custodyInformation;
   public final String otherPlace;
   public final String profession;
   public final String otherNames;
   public final String placeOfBirth;
   public final String address;
   public final String dateField;

   @Override
   public final String toString() {
      // The keys printed here are the tag numbers, not the field names.
      return "OmanCardDG11File{43811='" + this.custodyInformation + "', 43812='" + this.otherPlace
              + "', 43813='" + this.profession + "', 43814='" + this.otherNames + "', 43815='" + this.placeOfBirth
              + "', 43816='" + this.address + "', 11049='" + this.dateField + "'}";
   }

   public final String getCustodyInformation() {
      return this.custodyInformation;
   }

   public final String getOtherPlace() {
      return this.otherPlace;
   }

   public final String getProfession() {
      return this.profession;
   }

   public final String getOtherNames() {
      return this.otherNames;
   }

   public final String getPlaceOfBirth() {
      return this.placeOfBirth;
   }

   public final String getAddress() {
      return this.address;
   }

   public final String getDateField() {
      return this.dateField;
   }

   /**
    * Six tags are decoded as UTF-16LE text; the date is kept as a hex string.
    */
   public OmanCardDg11File(byte[] fileContent) {
      super();
      CardFileReader cardFileReader = new CardFileReader(new ByteArrayInputStream(fileContent));
      // Each value is UTF-16LE, two bytes per character, so bytes 0x41 0x00 decode to "A"; an odd
      // trailing byte becomes a replacement character.
      this.custodyInformation = new String(cardFileReader.readTag(43811), utf16Charset);
      this.otherPlace = new String(cardFileReader.readTag(43812), utf16Charset);
      this.profession = new String(cardFileReader.readTag(43813), utf16Charset);
      this.otherNames = new String(cardFileReader.readTag(43814), utf16Charset);
      this.placeOfBirth = new String(cardFileReader.readTag(43815), utf16Charset);
      this.address = new String(cardFileReader.readTag(43816), utf16Charset);
      // Tag 11049 matches the byte pair 0x2B 0x29; its raw bytes become hex digits, so 0x12 0x34
      // gives "1234".
      this.dateField = Hex.toHexString(cardFileReader.readTag(11049));
   }
}
