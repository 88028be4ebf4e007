/*
 * Holds the keys, data groups and certificates for one card read. When the class loads, it
 * registers a Spongy Castle provider at position 1 and forces related classes to initialize.
 */
package app.scan.model;

import java.security.Security;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.spongycastle.jce.provider.BouncyCastleProvider;

import app.scan.CryptoProviders;

public final class ReaderConfig {
   public final Set keys;
   public final List dataGroups;
   public final List certificates;

   static {
      // Position 1 puts this provider first in the JCE lookup order, ahead of the platform's
      // providers.
      Security.insertProviderAt(new BouncyCastleProvider(), 1);
      // Touching the field makes sure CryptoProviders is initialized
      Logger logger = CryptoProviders.logger;
      // The returned logger is thrown away; only the lookup is done.
      Logger.getLogger("org.jmrtd");
      // Constructing it forces SecurityProviderLookup to load and initialize; the instance itself
      // is not kept.
      new SecurityProviderLookup();
   }

   public final Set getKeys() {
      return this.keys;
   }

   public final List getDataGroups() {
      return this.dataGroups;
   }

   public final List getCertificates() {
      return this.certificates;
   }

   /**
    * Stores the three references as given, with no copy or null check.
    */
   public ReaderConfig(Set keys, List dataGroups, List certificates) {
      super();
      this.keys = keys;
      this.dataGroups = dataGroups;
      this.certificates = certificates;
   }
}
