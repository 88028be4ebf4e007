/*
 * Parses the bytes of a card data group into three strings by reading three tags from a
 * CardFileReader over the content. Two tags are kept as hex text and one is decoded as UTF-16LE
 * text.
 */
package app.card;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import net.sf.scuba.util.Hex;

public final class OmanCardDg10File {
   public static final Charset utf16Charset = StandardCharsets.UTF_16LE;
   public final String validUntil;
   public final String dateOfIssue;
   public final String textField;

   @Override
   public final String toString() {
      // Labels each field by its tag number, not by the field's name.
      return "OmanCardDG10File{10784='" + this.validUntil + "', 18977='" + this.dateOfIssue + "', 43554='" + this.textField + "'}";
   }

   public final String getDateOfIssue() {
      return this.dateOfIssue;
   }

   public final String getValidUntil() {
      return this.validUntil;
   }

   /**
    * Tags are read from a single reader in the order 10784, 18977, then 43554.
    */
   public OmanCardDg10File(byte[] fileContent) {
      super();
      CardFileReader cardFileReader = new CardFileReader(new ByteArrayInputStream(fileContent));
      this.validUntil = Hex.toHexString(cardFileReader.readTag(10784));
      this.dateOfIssue = Hex.toHexString(cardFileReader.readTag(18977));
      // UTF-16LE uses two bytes per character, low byte first, so the bytes 0x41 0x00 decode to
      // "A".
      this.textField = new String(cardFileReader.readTag(43554), utf16Charset);
   }
}
