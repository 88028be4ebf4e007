package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * A verification as the SDK builds it. Sent through app.scan.DocumentVerificationSerializer
 * (which drops defaults); the keys below are the ones it writes.
 * [type] is the document code, [status] 1 = passed, 2 = failed (also a failed-artifacts report),
 * [statusNote] the comma-joined failure codes.
 */
data class DocumentVerification(
    @SerializedName("metadata") val metaDataModel: MetaDataModel?,
    @SerializedName("type") val type: Int,
    @SerializedName("data") val data: MainData?,
    @SerializedName("artifacts") val artifacts: Artifacts,
    @SerializedName("status") val status: Int,
    @SerializedName("status_notes") val statusNote: String? = null
)
