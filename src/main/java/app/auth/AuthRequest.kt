package app.auth

import com.google.gson.annotations.SerializedName

/** Login body: the host's SDK key and secret; [deviceId] is optional (the SDK sends null). */
data class AuthRequest(
    @SerializedName("client_id") val clientId: String,
    @SerializedName("client_secret") val clientSecret: String,
    @SerializedName("device_id") val deviceId: String? = null
)
