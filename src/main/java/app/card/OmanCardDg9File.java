/*
 * Turns the card's DG9 data group bytes into a personal number and a full name, both final strings
 * parsed once in the constructor.
 */
package app.card;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class OmanCardDg9File {
   public static final Charset utf16Charset = StandardCharsets.UTF_16LE;
   public final String personalNumber;
   public final String fullName;

   @Override
   public final String toString() {
      // The keys printed here are the tag numbers, not the field names.
      return "OmanCardDG9File{43294='" + this.personalNumber + "', 43295='" + this.fullName + "'}";
   }

   public final String getPersonalNumber() {
      return this.personalNumber;
   }

   public final String getFullName() {
      return this.fullName;
   }

   public OmanCardDg9File(byte[] fileContent) {
      super();
      CardFileReader cardFileReader = new CardFileReader(new ByteArrayInputStream(fileContent));
      // Tag 43294 is read before 43295 because the reader moves past each found tag. An absent tag
      // gives an empty string, and both values decode as UTF-16LE.
      this.personalNumber = new String(cardFileReader.readTag(43294), utf16Charset);
      this.fullName = new String(cardFileReader.readTag(43295), utf16Charset);
   }
}
