package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/** Answer to fetching a stored verification by id. */
data class ScanData(
    @SerializedName("message") val message: String = "",
    @SerializedName("data") val data: VerificationResultData? = null
)
