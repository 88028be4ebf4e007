package app.card;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the ID card's own data-group layout: a run of elements, each a two-byte tag, a BER
 * length and the value. Tags are looked up in the order they are stored.
 */
public final class CardFileReader {
   private final InputStream inputStream;

   public CardFileReader(InputStream inputStream) {
      this.inputStream = inputStream;
   }

   /**
    * Skips forward to the element with this tag and returns its value. A tag that is not found
    * before the end of the file gives an empty value.
    */
   public final byte[] readTag(int tag) {
      try {
         while (true) {
            int high = inputStream.read();
            int low = inputStream.read();
            if (high < 0 || low < 0) {
               return new byte[0];
            }
            byte[] value = readValue(readLength());
            if (((high << 8) | low) == tag) {
               return value;
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
         return new byte[0];
      }
   }

   private int readLength() throws IOException {
      int first = inputStream.read();
      if (first < 0x80) {
         return first;
      }
      int length = 0;
      for (int i = 0; i < (first & 0x7F); i++) {
         length = (length << 8) | inputStream.read();
      }
      return length;
   }

   private byte[] readValue(int length) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for (int i = 0; i < length; i++) {
         int b = inputStream.read();
         if (b < 0) {
            break;
         }
         out.write(b);
      }
      return out.toByteArray();
   }
}
