/*
 * Has three states: not initialized, initialized or failed.
 */
package rentabex.verify.sdk.model

enum class SDKStatus {
    NOT_INITIALIZED, INITIALIZED, FAILED
}
