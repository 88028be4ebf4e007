package app.scan.model;

import rentabex.verify.sdk.model.VerificationResultData;

public final class VerificationResultProvider {
   public final ScanDocument getInstance() {
      // The first instance is always built with null data, dates and document number. Every later
      // caller gets that same instance.
      VerificationResultData responseData = null;
      String documentNumber = null;
      String expiryDate = null;
      String dateOfBirth = null;
      ScanDocument result;
      // Lazily create the shared instance with double-checked locking
      if ((result = ScanDocument.instance) == null) {
         synchronized (this) {
            if ((result = ScanDocument.instance) == null) {
               ScanDocument.instance = result = new ScanDocument(responseData, dateOfBirth, expiryDate, documentNumber);
            }
         }
      }
      return result;
   }
}
