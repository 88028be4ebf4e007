/*
 * Gathers the parts of one verification request: the document type, SDK document details, the
 * locally scanned document and extra person details. Every field starts as null and is filled by
 * its setter or a direct public write. Nothing checks that all the fields are set.
 */
package app.scan.model;

import rentabex.verify.sdk.model.AdditionalPersonDetails;
import rentabex.verify.sdk.model.DocumentType;
import rentabex.verify.sdk.model.Passport.DocumentDetails;

public final class VerificationRequest {
   public DocumentType documentType;
   public DocumentDetails documentDetails;
   public ScannedDocument scannedDocument;
   public AdditionalPersonDetails personDetails;

   public final void setDocumentType(DocumentType documentType) {
      this.documentType = documentType;
   }

   public final void setDocumentDetails(DocumentDetails documentDetails) {
      this.documentDetails = documentDetails;
   }

   /**
    * Stores the reference, so later edits to that ScannedDocument also show here.
    */
   public final void setScannedDocument(ScannedDocument scannedDocument) {
      this.scannedDocument = scannedDocument;
   }

   public final void setPersonDetails(AdditionalPersonDetails personDetails) {
      this.personDetails = personDetails;
   }
}
