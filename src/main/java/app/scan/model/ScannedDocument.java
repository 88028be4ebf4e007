/*
 * A mutable holder for the fields read from a scanned identity document plus its photo. Every
 * field is public and starts as null until its setter or a direct write fills it.
 */
package app.scan.model;

import android.graphics.Bitmap;

public final class ScannedDocument {
   public String documentNumber;
   public String surname;
   public String givenNames;
   public String nationality;
   /**
    * Stored exactly as given; no date format is parsed or checked here.
    */
   public String dateOfBirth;
   public String expiryDate;
   public String sex;
   public Bitmap photo;

   public final void setDocumentNumber(String documentNumber) {
      this.documentNumber = documentNumber;
   }

   public final void setSurname(String surname) {
      this.surname = surname;
   }

   public final void setGivenNames(String givenNames) {
      this.givenNames = givenNames;
   }

   public final void setNationality(String nationality) {
      this.nationality = nationality;
   }

   public final void setDateOfBirth(String dateOfBirth) {
      this.dateOfBirth = dateOfBirth;
   }

   public final void setExpiryDate(String expiryDate) {
      this.expiryDate = expiryDate;
   }

   public final void setSex(String sex) {
      this.sex = sex;
   }

   /**
    * Keeps a reference to the caller's Bitmap, so recycling that bitmap elsewhere also affects
    * this holder.
    */
   public final void setPhoto(Bitmap photo) {
      this.photo = photo;
   }
}
