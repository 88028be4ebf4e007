/*
 * Parses the card's DG1 once, in the constructor, through JMRTD's DG1File, and keeps the MRZ text
 * with four of its fields as final strings read by plain getters.
 */
package app.card;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.MRZInfo;

/**
 * The card's DG1 is the ICAO one: the MRZ of the card. Dates stay as the MRZ writes them (YYMMDD).
 */
public final class OmanCardDg1File {
   public final String mrz;
   public final String documentNumber;
   public final String nationality;
   public final String dateOfBirth;
   public final String expiryDate;

   @Override
   public final String toString() {
      // mrz is left out here, so the printed form holds only the four fields.
      return "OmanCardDG1File{documentNumber='" + this.documentNumber + "', nationality='" + this.nationality
              + "', dateOfBirth='" + this.dateOfBirth + "', expiryDate='" + this.expiryDate + "'}";
   }

   public final String getMrz() {
      return this.mrz;
   }

   public final String getDocumentNumber() {
      return this.documentNumber;
   }

   public final String getNationality() {
      return this.nationality;
   }

   public final String getDateOfBirth() {
      return this.dateOfBirth;
   }

   public final String getExpiryDate() {
      return this.expiryDate;
   }

   /**
    * Parsing failures from DG1File propagate out of the constructor.
    */
   public OmanCardDg1File(byte[] fileContent) throws IOException {
      super();
      MRZInfo mrzInfo = new DG1File(new ByteArrayInputStream(fileContent)).getMRZInfo();
      // MRZInfo.toString gives the MRZ lines; trim drops surrounding whitespace such as a closing
      // line break.
      this.mrz = mrzInfo.toString().trim();
      this.documentNumber = mrzInfo.getDocumentNumber();
      this.nationality = mrzInfo.getNationality();
      this.dateOfBirth = mrzInfo.getDateOfBirth();
      this.expiryDate = mrzInfo.getDateOfExpiry();
   }
}
