/*
 * Returns a JCE provider, taking the Bouncy Castle field of CryptoProviders first and the Spongy
 * Castle field second. When both are null it logs a severe message and returns null, so callers
 * must handle null.
 */
package app.scan;

import java.security.Provider;
import java.util.logging.Logger;

public abstract class ProviderFactory {
   public static Provider getProvider() {
      Provider provider = CryptoProviders.bouncyCastleProvider;
      if (provider != null) {
         return provider;
      } else {
         provider = CryptoProviders.spongyCastleProvider;
         if (provider != null) {
            return provider;
         } else {
            Logger logger = CryptoProviders.logger;
            String message = "No Bouncy or Spongy provider";
            logger.severe(message);
            return null;
         }
      }
   }
}
