package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/** Answer to a submitted verification (or failed-artifacts report). */
data class VerificationResponse(
    @SerializedName("message") val message: String? = null,
    @SerializedName("data") val data: VerificationIdData? = null
)

data class VerificationIdData(
    @SerializedName("verification_id") val verificationId: String? = null
)
