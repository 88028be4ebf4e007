package app.scan2;

import androidx.lifecycle.MutableLiveData;

import app.scan.model.AppConfig;
import app.scan.model.ScanDocument;
import app.scan.model.VerifySession;

/**
 * Live data holder for the NFC chip read
 */
public final class NfcReadState {

    /**
     * Fields start as empty strings, false or 0. errorMessage starts null.
     */
    public final MutableLiveData<String> pendingInput = new MutableLiveData<>("");
    public final MutableLiveData<String> documentNumber = new MutableLiveData<>("");
    public final MutableLiveData<String> fullName = new MutableLiveData<>("");
    public final MutableLiveData<String> dateOfBirth = new MutableLiveData<>("");
    public final MutableLiveData<String> expiryDate = new MutableLiveData<>("");
    public final MutableLiveData<String> documentType = new MutableLiveData<>();
    public final MutableLiveData<Boolean> internetConnected = new MutableLiveData<>();
    public final MutableLiveData<Boolean> nfcRequested = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> mrtdMode = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> isProcessing = new MutableLiveData<>(false);
    public final MutableLiveData<Integer> attemptCount = new MutableLiveData<>(0);
    public final MutableLiveData<Boolean> isVerified = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> isCancelled = new MutableLiveData<>(false);

    {
        // Created but never kept
        new MutableLiveData<>(false);
        new MutableLiveData<>();
    }

    public final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    public final MutableLiveData<Integer> progressPercent = new MutableLiveData<>(0);
    public final MutableLiveData<Boolean> isLoading = new MutableLiveData<>(false);

    /**
     * Marks the shared session inactive, then copies the scanned document's fields (the chip's
     * access key) and name. setValue only
     * works on the main thread, so build this object there.
     */
    public NfcReadState() {
        VerifySession v = VerifySession.getInstance();
        v.setActive(false);

        documentNumber.setValue(ScanDocument.getInstance().getDocumentNo());
        fullName.setValue(AppConfig.getInstance().getFullName());
        dateOfBirth.setValue(ScanDocument.getInstance().getDateOfBirth());
        expiryDate.setValue(ScanDocument.getInstance().getExpiryDate());

    }
    public final MutableLiveData<String> getPendingInput() {
        return pendingInput;
    }
    public final MutableLiveData<String> getDocumentNumber() {
        return this.documentNumber;
    }

    public final MutableLiveData<String> getFullName() {
        return this.fullName;
    }

    public final MutableLiveData<String> getDateOfBirth() {
        return this.dateOfBirth;
    }

    public final MutableLiveData<Boolean> getIsProcessing() {
        return this.isProcessing;
    }

    public final MutableLiveData<Boolean> getIsCancelled() {
        return this.isCancelled;
    }

    /**
     * Reloads the scanned document's fields and clears loading, attempts and error. isProcessing,
     * isVerified, isCancelled, pendingInput and progressPercent keep their values. Call this on
     * the main thread only. A showLoading post still pending can land after this and set isLoading
     * back to true.
     */
    public final void reset() {
        VerifySession.getInstance().setActive(false);

        documentNumber.setValue(ScanDocument.getInstance().getDocumentNo());
        fullName.setValue(AppConfig.getInstance().getFullName());
        dateOfBirth.setValue(ScanDocument.getInstance().getDateOfBirth());
        expiryDate.setValue(ScanDocument.getInstance().getExpiryDate());
        this.isLoading.setValue(false);
        this.attemptCount.setValue(0);
        this.errorMessage.setValue(null);
    }

    /**
     * postValue may be called from any thread. If several posts arrive before the main thread
     * runs, only the last value is delivered.
     */
    public final void updateProgress(int newValue) {
        this.progressPercent.postValue(newValue);
    }

    public final void showLoading() {
        isLoading.postValue(true);
    }

    /**
     * A finished read: the screen shows its success.
     */
    public final void showResult(String resultText) {
        isVerified.postValue(true);
    }

    /**
     * Posting null clears the shown error.
     */
    public final void showError(String error) {
        this.errorMessage.postValue(error);
    }
}
