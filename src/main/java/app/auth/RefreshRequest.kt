package app.auth

import com.google.gson.annotations.SerializedName

/** Refresh body: the refresh token from the last login or refresh answer. */
data class RefreshRequest(
    @SerializedName("refresh_token") val refreshToken: String
)
