package app.card;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.iso19794.FaceImageInfo;

/**
 * Takes the face image out of a DG2 data group and gives it as Base64 text.
 */
public final class ImageDecoder {
   private final byte[] dg2;

   public ImageDecoder(byte[] dg2) {
      this.dg2 = dg2;
   }

   /**
    * Only the first image of the first face is decoded. The image bytes are kept as stored on the
    * chip (JPEG or JPEG 2000).
    */
   public final String decode() throws IOException {
      DG2File dg2File = new DG2File(new ByteArrayInputStream(dg2));
      FaceImageInfo faceImageInfo = dg2File.getFaceInfos().get(0).getFaceImageInfos().get(0);
      byte[] image = new byte[faceImageInfo.getImageLength()];
      new DataInputStream(faceImageInfo.getImageInputStream()).readFully(image);
      return Base64.encodeToString(image, Base64.DEFAULT);
   }
}
