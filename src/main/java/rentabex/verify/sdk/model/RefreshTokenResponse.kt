package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/** Refresh answer: new tokens in the same [AuthData] shape as login (without sdk_config). */
data class RefreshTokenResponse(
    @SerializedName("message") val message: String? = null,
    @SerializedName("data") val data: AuthData? = null
)
