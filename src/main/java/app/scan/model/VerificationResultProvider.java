/*
 * Lazily builds the shared ScanDocument with four null arguments, using double-checked locking on
 * this provider.
 */
package app.scan.model;

public final class VerificationResultProvider {
   public final ScanDocument getInstance() {
      ScanDocument result;
      // Lazily create the shared instance with double-checked locking
      if ((result = ScanDocument.instance) == null) {
         synchronized (this) {
            if ((result = ScanDocument.instance) == null) {
               // Sets the static field and the local together, so the first caller returns the new
               // object.
               ScanDocument.instance = result = new ScanDocument(null, null, null, null);
            }
         }
      }
      return result;
   }
}
