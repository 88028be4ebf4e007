/*
 * Parses the bytes of a card data group into four strings by reading four tags from one
 * CardFileReader. The first tag is decoded as UTF-16LE text. The other three are kept as hex text.
 */
package app.card;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import net.sf.scuba.util.Hex;

public final class OmanCardDg13File {
   public static final Charset utf16Charset = StandardCharsets.UTF_16LE;
   public final String nameText;
   public final String holderFatherMotherName;
   public final String hexFieldC;
   public final String hexFieldD;

   @Override
   public final String toString() {
      // Labels each field by its tag number rather than by the field's name.
      return "OmanCardDG13File{44333='" + this.nameText + "', 11566='" + this.holderFatherMotherName + "', 19759='" + this.hexFieldC + "', 19760='" + this.hexFieldD + "'}";
   }

   public final String getHolderFatherMotherName() {
      return this.holderFatherMotherName;
   }

   public final String getNameText() {
      return this.nameText;
   }

   /**
    * Tags are read from one reader in the order 44333, 11566, 19759, then 19760.
    */
   public OmanCardDg13File(byte[] fileContent) {
      super();
      CardFileReader cardFileReader = new CardFileReader(new ByteArrayInputStream(fileContent));
      // An odd byte count leaves a trailing byte, which decodes to the replacement character.
      this.nameText = new String(cardFileReader.readTag(44333), utf16Charset);
      // This field holds the tag's bytes as hex, not as decoded text.
      this.holderFatherMotherName = Hex.toHexString(cardFileReader.readTag(11566));
      this.hexFieldC = Hex.toHexString(cardFileReader.readTag(19759));
      this.hexFieldD = Hex.toHexString(cardFileReader.readTag(19760));
   }
}
