/*
 * Returns the shared ScanDocument, creating it on first use with all four constructor arguments
 * null.
 */
package app.core;

import rentabex.verify.sdk.model.VerificationResultData;

public final class LazyInstanceHolder {
	public final ScanDocument getInstance() {
		ScanDocument instance;
		if ((instance = ScanDocument.instance) == null) {
			synchronized (this) {
				// Checked again under the lock, so two threads racing past the first check create
				// only one instance.
				if ((instance = ScanDocument.instance) == null) {
					ScanDocument.instance =  (instance = new ScanDocument((VerificationResultData)null, (String)null, (String)null, (String)null));;
				}
			}
		}
		return instance;
	}
}
