/*
 * Groups the LiveData values for one verification scan: the active flag, front and back capture,
 * face and MRZ checks, the last result or error, and the status and hint texts. Each value starts
 * as false, null or an empty string, and reset writes those same starting values back. Because
 * reset uses setValue, it must run on the main thread.
 */
package app.scan2;

import androidx.lifecycle.MutableLiveData;

import rentabex.verify.sdk.model.DocumentVerification;

/**
 * The verification flow's state: the skip-NFC liveness screen and the submission read and set it.
 */
public final class VerificationState {

    // Scan states
    public final MutableLiveData<Boolean> isActive = new MutableLiveData<>(false);
    /**
     * Holds the last failure; reset clears it back to null.
     */
    public final MutableLiveData<Throwable> lastError = new MutableLiveData<>(null);
    public final MutableLiveData<DocumentVerification> lastResult = new MutableLiveData<>(null);
    public final MutableLiveData<Boolean> isFrontCaptured = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> isBackCaptured = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> isFaceDetected = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> isMrzValid = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> isComplete = new MutableLiveData<>(false);

    /**
     * Starts as an empty string rather than null, and reset restores the empty string.
     */
    public final MutableLiveData<String> statusText = new MutableLiveData<>("");
    public final MutableLiveData<String> hint = new MutableLiveData<>("");
    /** The verification's outcome as the host's callback got it. */
    public final MutableLiveData<Boolean> scanFailed = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> scanCompleted = new MutableLiveData<>(false);


    /**
     * Reset state
     */
    public final void reset() {
        // setValue notifies observers one field at a time, so an observer may briefly see a state
        // that is only partly reset.
        isActive.setValue(false);
        lastError.setValue(null);
        lastResult.setValue(null);
        isFrontCaptured.setValue(false);
        isBackCaptured.setValue(false);
        isFaceDetected.setValue(false);
        isMrzValid.setValue(false);
        isComplete.setValue(false);
        statusText.setValue("");
        hint.setValue("");
        // The outcome flags also go back to false, so a new scan does not begin with a stale
        // failure or completion.
        scanFailed.setValue(false);
        scanCompleted.setValue(false);
    }
}
