package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/** Login answer. Every parameter has a default so Gson keeps the defaults for absent keys. */
data class AuthResponse(
    @SerializedName("message") val message: String? = null,
    @SerializedName("data") val data: AuthData? = null
)

/** Tokens (login and refresh answers); [sdkConfig] comes with the login answer only. */
data class AuthData(
    @SerializedName("access_token") val accessToken: String? = null,
    @SerializedName("refresh_token") val refreshToken: String? = null,
    /** Epoch milliseconds at which [accessToken] stops being accepted. */
    @SerializedName("access_token_expire_at") val accessTokenExpireAt: Long? = null,
    @SerializedName("sdk_config") val sdkConfig: ServerSdkConfig? = null
)

/** The configuration the server holds for the client: features, colours, font, NFC retries. */
data class ServerSdkConfig(
    @SerializedName("color_theme") val colorTheme: ColorTheme = ColorTheme(),
    @SerializedName("is_nfc_scanning_enabled") val isNfcScanningEnabled: Boolean = false,
    @SerializedName("is_face_matching_enabled") val isFaceMatchingEnabled: Boolean = false,
    @SerializedName("is_active_liveness_enabled") val isActiveLivenessEnabled: Boolean = false,
    @SerializedName("is_passive_liveness_enabled") val isPassiveLivenessEnabled: Boolean = false,
    @SerializedName("is_ocr_enabled") val isOcrEnabled: Boolean = false,
    @SerializedName("is_mrz_enabled") val isMrzEnabled: Boolean = false,
    @SerializedName("show_instructions") val showInstructions: Boolean = false,
    @SerializedName("is_nfc_skippable") val isNfcSkippable: Boolean = false,
    @SerializedName("nfc_maximum_retries") val nfcMaximumRetries: Int? = null,
    @SerializedName("font_family") val fontFamily: FontFamily = FontFamily()
)

/** Colours as "#RRGGBB" strings. */
data class ColorTheme(
    @SerializedName("primary_color_code") val primaryColorCode: String = "",
    @SerializedName("secondary_color_code") val secondaryColorCode: String = "",
    @SerializedName("background_color_code") val backgroundColorCode: String = ""
)

data class FontFamily(
    @SerializedName("name") val name: String = ""
)
