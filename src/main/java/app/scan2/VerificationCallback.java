package app.scan2;

import rentabex.verify.sdk.model.DocumentVerification;

/**
 * VerificationCallback - Interface for verification completion callback
 */
public interface VerificationCallback {
    /**
     * Called when verification is complete
     * 
     * @param result The verification result
     */
    void onVerificationComplete(DocumentVerification result);
}
