/*
 * Nulls the submission result and clears the retry flag on the view model.
 */
package app.scan2

fun ScanDocumentViewModel.resetState() {
    submissionResult.value = null
    isRetrying = false
}
