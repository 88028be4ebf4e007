/*
 * Turns the card's DG12 data group bytes into three final strings, parsed once in the constructor
 * by one forward-moving CardFileReader; the getters return them unchanged.
 */
package app.card;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import net.sf.scuba.util.Hex;

public final class OmanCardDg12File {
   public static final Charset utf16Charset = StandardCharsets.UTF_16LE;
   public final String issuingAuthority;
   public final String dateOfIssue;
   public final String otherDocNumber;

   @Override
   public final String toString() {
      // The keys printed here are the tag numbers, not the field names.
      return "OmanCardDG12File{44074='" + this.issuingAuthority + "', 11307='" + this.dateOfIssue + "', 44076='" + this.otherDocNumber + "'}";
   }

   public final String getIssuingAuthority() {
      return this.issuingAuthority;
   }

   public final String getDateOfIssue() {
      return this.dateOfIssue;
   }

   public final String getOtherDocNumber() {
      return this.otherDocNumber;
   }

   /**
    * Tags are read in the order 44074, 11307, 44076, since a found tag moves the reader past it.
    * Authority and other document number decode as UTF-16LE, and date of issue becomes hex digits
    * of its raw bytes. An absent tag gives an empty string.
    */
   public OmanCardDg12File(byte[] fileContent) {
      super();
      CardFileReader cardFileReader = new CardFileReader(new ByteArrayInputStream(fileContent));
      this.issuingAuthority = new String(cardFileReader.readTag(44074), utf16Charset);
      this.dateOfIssue = Hex.toHexString(cardFileReader.readTag(11307));
      this.otherDocNumber = new String(cardFileReader.readTag(44076), utf16Charset);
   }
}
