package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * The body of ApiService.submitVerification, read back (by key) from the JSON that
 * DocumentVerificationSerializer writes, so its keys match that serializer's.
 */
data class SubmitVerification(
    @SerializedName("metadata") val metaDataModel: MetaDataModel? = null,
    @SerializedName("type") val type: Int = 0,
    @SerializedName("data") val data: MainData? = null,
    @SerializedName("artifacts") val artifacts: Artifacts? = null,
    @SerializedName("status") val status: Int = 0,
    @SerializedName("status_notes") val statusNote: String? = null
)
