package rentabex.verify.sdk.model

/**
 * Data of the host's own that the SDK sends along with a verification's metadata.
 */
data class ExtraData(val values: Map<String, String> = emptyMap())
