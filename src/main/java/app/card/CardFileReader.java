package app.card;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the ID card's own data-group layout: inside the data group's template, elements each made
 * of a two-byte tag, a BER length and the value. Tags are looked up in the order they are stored.
 */
public final class CardFileReader {
   private final InputStream inputStream;

   public CardFileReader(InputStream inputStream) {
      this.inputStream = inputStream;
   }

   /**
    * Moves forward to the element with this tag and returns its value. A tag that is not found
    * gives an empty value and leaves the position unchanged for the next lookup.
    */
   public final byte[] readTag(int tag) {
      try {
         inputStream.mark(Integer.MAX_VALUE);
         int previous = inputStream.read();
         int current;
         while (previous >= 0 && (current = inputStream.read()) >= 0) {
            if (((previous << 8) | current) == tag) {
               return readValue(readLength());
            }
            previous = current;
         }
         inputStream.reset();
      } catch (IOException e) {
         e.printStackTrace();
      }
      return new byte[0];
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
