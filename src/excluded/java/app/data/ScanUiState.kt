/*
 * Holds each piece of scan-screen state as its own LiveData, created with a starting value that
 * views bind to. Callers change state either through the small setter and mark methods, each of
 * which writes a single field's value, or by writing the public fields directly. resetState puts
 * every field back to its starting value, with two noted exceptions. Writes use LiveData.setValue,
 * which must be called on the main thread.
 */
package app.data

import androidx.lifecycle.MutableLiveData

/**
 * UI state holder for the scan screen, exposed as LiveData for binding to views.
 */
class ScanUiState {

    // Buttons & Actions
    val isBusy = MutableLiveData(false)
    val isButtonEnabled = MutableLiveData(false)
    val isFrontSideCaptured = MutableLiveData(false)
    val isBackSideCaptured = MutableLiveData(false)

    // Form Fields
    val statusMessage = MutableLiveData<String>()
    /**
     * statusMessage and errorMessage are created without a value, so observers receive nothing
     * until the first write. resetState sets both to an empty string rather than back to no value.
     */
    val errorMessage = MutableLiveData<String>()
    /**
     * The nullable texts start as null, while progressText and instructionText start as an empty
     * string.
     */
    val titleText = MutableLiveData<String?>(null)
    val subtitleText = MutableLiveData<String?>(null)
    val progressText = MutableLiveData("")
    val hintText = MutableLiveData<String?>(null)

    // Appearance / Visibility / Interactions
    val isScanStarted = MutableLiveData(false)
    /**
     * isAutoCapture, isProgressVisible, isOverlayVisible, isSubmitEnabled, isTipVisible and
     * isCaptureEnabled start true. The other flags in this group start false.
     */
    val isCameraActive = MutableLiveData(false)
    val isScanFinished = MutableLiveData(false)
    val isRetryVisible = MutableLiveData(false)
    val isFlashOn = MutableLiveData(false)
    val isNfcVisible = MutableLiveData(false)
    val isLivenessReady = MutableLiveData(false)
    val isAutoCapture = MutableLiveData(true)
    val isDialogVisible = MutableLiveData(false)
    val isGuideVisible = MutableLiveData(false)
    val isProgressVisible = MutableLiveData(true)
    val isOverlayVisible = MutableLiveData(true)
    val isUploadStarted = MutableLiveData(false)
    val isSubmitEnabled = MutableLiveData(true)
    val isTipVisible = MutableLiveData(true)
    val isCaptureEnabled = MutableLiveData(true)
    val isSuccessVisible = MutableLiveData(false)
    val instructionText = MutableLiveData("")
    val isLoadingVisible = MutableLiveData(false)
    val isErrorVisible = MutableLiveData(false)

    // Setter methods
    fun setButtonEnabled(enabled: Boolean) {
        // Each setter assigns .value, so it must run on the main thread. A background caller would
        // have to use postValue on the field itself.
        isButtonEnabled.value = enabled
    }

    fun setStatusMessage(status: String) {
        statusMessage.value = status
    }

    fun setTitleText(text: String?) {
        titleText.value = text
    }

    fun setSubtitleText(text: String?) {
        subtitleText.value = text
    }

    fun setHintText(text: String?) {
        hintText.value = text
    }

    fun setCameraActive(active: Boolean) {
        isCameraActive.value = active
    }

    fun setRetryVisible(visible: Boolean) {
        isRetryVisible.value = visible
    }

    fun setNfcVisible(visible: Boolean) {
        isNfcVisible.value = visible
    }

    fun setLivenessReady(ready: Boolean) {
        isLivenessReady.value = ready
    }

    fun setProgressVisible(visible: Boolean) {
        isProgressVisible.value = visible
    }

    fun setSubmitEnabled(enabled: Boolean) {
        isSubmitEnabled.value = enabled
    }

    fun setTipVisible(visible: Boolean) {
        isTipVisible.value = visible
    }

    fun setCaptureEnabled(enabled: Boolean) {
        isCaptureEnabled.value = enabled
    }

    fun setInstructionText(text: String) {
        instructionText.value = text
    }

    fun resetState() {
        // Mirrors the initial values field by field, except statusMessage and errorMessage, which
        // become empty strings. A field added above needs a matching line here, or its value
        // survives a reset.
        isBusy.value = false
        isButtonEnabled.value = false
        isFrontSideCaptured.value = false
        isBackSideCaptured.value = false
        statusMessage.value = ""
        errorMessage.value = ""
        titleText.value = null
        subtitleText.value = null
        progressText.value = ""
        hintText.value = null
        isScanStarted.value = false
        isCameraActive.value = false
        isScanFinished.value = false
        isRetryVisible.value = false
        isFlashOn.value = false
        isNfcVisible.value = false
        isLivenessReady.value = false
        isAutoCapture.value = true
        isDialogVisible.value = false
        isGuideVisible.value = false
        isProgressVisible.value = true
        isOverlayVisible.value = true
        isUploadStarted.value = false
        isSubmitEnabled.value = true
        isTipVisible.value = true
        isCaptureEnabled.value = true
        isSuccessVisible.value = false
        instructionText.value = ""
        isLoadingVisible.value = false
        isErrorVisible.value = false
    }

    /**
     * The mark, hide and show methods move a flag only one way. Undoing them takes resetState or a
     * direct write to the field.
     */
    fun markScanStarted() {
        isScanStarted.value = true
    }

    fun markScanFinished() {
        isScanFinished.value = true
    }

    fun hideDialog() {
        isDialogVisible.value = false
    }

    fun hideOverlay() {
        isOverlayVisible.value = false
    }

    fun markUploadStarted() {
        isUploadStarted.value = true
    }

    fun showSuccess() {
        isSuccessVisible.value = true
    }

}
