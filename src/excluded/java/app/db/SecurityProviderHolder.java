/*
 * Picks a cryptographic provider: the Bouncy Castle one if it is set, otherwise the Spongy Castle
 * one, otherwise null.
 */
package app.db;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public abstract class SecurityProviderHolder {
	public static Provider getProvider(){
		BouncyCastleProvider bouncyCastleProvider;
		if ((bouncyCastleProvider = SecurityProviders.bouncyCastleProvider) != null) {
			return bouncyCastleProvider;
		} else {
			org.spongycastle.jce.provider.BouncyCastleProvider spongyCastleProvider;
			if ((spongyCastleProvider = SecurityProviders.spongyCastleProvider) != null) {
				return spongyCastleProvider;
			} else {
				// Neither provider is set, so callers get null and must handle it.
				SecurityProviders.logger.severe("No Bouncy or Spongy provider");
				return null;
			}
		}
	}
}
