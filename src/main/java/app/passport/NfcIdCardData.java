package app.passport;

/**
 * The outcome of an ID card chip read. The data groups themselves go to AppConfig and
 * BitmapCache; this only says the read finished.
 */
public final class NfcIdCardData {
   private final String resultText = "";

   public final String getResultText() {
      return resultText;
   }
}
