package app.db;

import java.util.logging.Logger;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The security providers the chip's cryptography can use.
 */
final class SecurityProviders {
	static final Logger logger = Logger.getLogger("app.db");
	static final BouncyCastleProvider bouncyCastleProvider = new BouncyCastleProvider();
	static final org.spongycastle.jce.provider.BouncyCastleProvider spongyCastleProvider =
			new org.spongycastle.jce.provider.BouncyCastleProvider();
}
