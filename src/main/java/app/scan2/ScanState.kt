/*
 * Holds the scan screen's state as MutableLiveData fields that UI code observes and the scanning
 * code writes. The alias getters return these same LiveData objects under other names, so
 * observing an alias or its field gives identical updates. The helpers only assign .value, which
 * LiveData permits only on the main thread. Many helpers are thin wrappers, so several names write
 * the same field. resetAllState returns every field to its start value, and reset calls it.
 */
package app.scan2

import androidx.lifecycle.MutableLiveData

class ScanState {

    /**
     * Readiness flag; ready, readyLive and validationReady all expose this same object.
     */
    val isReady = MutableLiveData(false)
    /**
     * Written by updateBackReady and markBackReady, and exposed as isBackReady.
     */
    val backReady = MutableLiveData(false)

    /**
     * Exposed as isScanning and written by setScanning; no other helper writes it.
     */
    val isBusy = MutableLiveData(false)
    val isDone = MutableLiveData(false)
    val status = MutableLiveData<String>()
    val processingText = MutableLiveData<String>()
    val documentNumber = MutableLiveData<String?>(null)
    val dateOfBirth = MutableLiveData<String?>(null)
    /**
     * Starts as an empty string and is also exposed under the name documentType.
     */
    val lastText = MutableLiveData("")
    val expiryDate = MutableLiveData<String?>(null)
    /**
     * Request flags: their helpers only ever set them to true, and only resetAllState clears them.
     */
    val isCaptureRequested = MutableLiveData(false)
    val isRetryRequested = MutableLiveData(false)
    val isCancelRequested = MutableLiveData(false)

    val isLoading = MutableLiveData(false)
    val isSubmitting = MutableLiveData(false)
    val isSuccess = MutableLiveData(false)
    val isFaceValid = MutableLiveData(false)
    /**
     * In this group isCaptureEnabled, frontReady and faceDetected start true; the other flags
     * start false.
     */
    val isCaptureEnabled = MutableLiveData(true)
    val isFrontProcessing = MutableLiveData(false)
    val frontReady = MutableLiveData(true)
    val faceDetected = MutableLiveData(true)

    /**
     * In this group cardDetected and isManualEntry start false, while the detection, validity and
     * flash flags start true.
     */
    val frontDetected = MutableLiveData(true)
    val cardDetected = MutableLiveData(false)
    val imageValid = MutableLiveData(true)
    val flashOn = MutableLiveData(true)
    val backDetected = MutableLiveData(true)
    val isManualEntry = MutableLiveData(false)
    val hint = MutableLiveData("")
    val isSaved = MutableLiveData(false)
    val isFinished = MutableLiveData(false)

    // the same flags under the names the controller, its helpers and the parsers use
    val isScanning get() = isBusy
    val readyLive get() = isReady
    val ready get() = isReady
    val isBackReady get() = backReady
    val isFrontReady get() = frontReady
    val isFrontDetected get() = frontDetected
    val isFaceDetected get() = faceDetected
    val isCardDetected get() = cardDetected
    val cardDetectedLive get() = cardDetected
    val isImageValid get() = imageValid
    val imageValidLive get() = imageValid
    val isFlashOn get() = flashOn
    val documentNumberLive get() = documentNumber
    val dateOfBirthLive get() = dateOfBirth
    val expiryDateLive get() = expiryDate
    val documentType get() = lastText
    val loading get() = isLoading
    val validationReady get() = isReady

    /* ------------------ helpers ------------------ */

    fun updateBackReady(value: Boolean) {
        backReady.value = value
    }

    fun updateStatus(status: String) {
        this.status.value = status
    }

    fun updateDocumentNumber(number: String?) {
        documentNumber.value = number
    }

    fun updateDateOfBirth(date: String?) {
        dateOfBirth.value = date
    }

    fun updateExpiryDate(date: String?) {
        expiryDate.value = date
    }

    fun updateLoading(value: Boolean) {
        isLoading.value = value
    }

    fun updateSuccess(value: Boolean) {
        isSuccess.value = value
    }

    fun updateFaceValid(value: Boolean) {
        isFaceValid.value = value
    }

    fun updateFaceDetected(value: Boolean) {
        faceDetected.value = value
    }

    fun updateImageValid(value: Boolean) {
        imageValid.value = value
    }

    fun updateFlashOn(value: Boolean) {
        flashOn.value = value
    }

    fun updateBackDetected(value: Boolean) {
        backDetected.value = value
    }

    fun updateHint(text: String) {
        hint.value = text
    }

    /**
     * Restores each field to its declared start value, so keep both lists in step when adding a
     * field. Exception: status and processingText start with no value but are reset to "", so observers
     * then receive an empty string.
     */
    fun resetAllState() {
        // Fields are assigned one at a time and each assignment notifies its active observers at
        // once, so an observer running mid-reset can still see old values in fields not yet
        // reached.
        isReady.value = false
        backReady.value = false
        isBusy.value = false
        isDone.value = false
        status.value = ""
        processingText.value = ""
        documentNumber.value = null
        dateOfBirth.value = null
        lastText.value = ""
        expiryDate.value = null

        isCaptureRequested.value = false
        isRetryRequested.value = false
        isCancelRequested.value = false

        isLoading.value = false
        isSubmitting.value = false
        isSuccess.value = false
        isFaceValid.value = false
        isCaptureEnabled.value = true
        isFrontProcessing.value = false
        frontReady.value = true
        faceDetected.value = true

        frontDetected.value = true
        cardDetected.value = false
        imageValid.value = true
        flashOn.value = true
        backDetected.value = true
        isManualEntry.value = false

        hint.value = ""
        isSaved.value = false
        isFinished.value = false
    }

    /**
     * Delegates to resetAllState with no further steps.
     */
    fun reset() = resetAllState()

    fun setScanning(value: Boolean) {
        isBusy.value = value
    }

    /**
     * These set* helpers forward to the matching update* helper, so either name has the same
     * effect; setScanning, setFrontDetected and setCardDetected write their fields directly
     * instead.
     */
    fun setDocumentNumber(number: String?) = updateDocumentNumber(number)
    fun setDateOfBirth(date: String?) = updateDateOfBirth(date)
    fun setExpiryDate(date: String?) = updateExpiryDate(date)
    fun setImageValid(value: Boolean) = updateImageValid(value)
    fun setFlashOn(value: Boolean) = updateFlashOn(value)

    fun setFrontDetected(value: Boolean) {
        frontDetected.value = value
    }

    fun setLoading(value: Boolean) = updateLoading(value)
    fun setSuccess(value: Boolean) = updateSuccess(value)
    fun setFaceValid(value: Boolean) = updateFaceValid(value)
    fun setStatus(status: String) = updateStatus(status)
    fun setHint(text: String) = updateHint(text)

    fun setCardDetected(value: Boolean) {
        cardDetected.value = value
    }

    /**
     * These pass a fixed true; turning the flag off again takes the update* or set* form, or
     * resetAllState.
     */
    fun markBackReady() = updateBackReady(true)

    fun showLoading() = updateLoading(true)

    fun markSuccess() = updateSuccess(true)

    fun resetFrontProcessing() {
        isFrontProcessing.value = false
    }

    /**
     * Sets frontDetected to false, while resetAllState restores it to its start value, true.
     */
    fun resetFrontDetected() {
        frontDetected.value = false
    }

    fun markCardDetected() {
        cardDetected.value = true
    }

    /**
     * Raises isManualEntry; only resetAllState lowers it again.
     */
    fun requestManualEntry() {
        isManualEntry.value = true
    }

    fun requestCapture() {
        isCaptureRequested.value = true
    }

    fun requestRetry() {
        isRetryRequested.value = true
    }

    fun requestCancel() {
        isCancelRequested.value = true
    }
}
