package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Device and capture details sent with a verification. [timestamp] is UTC "yyyy-MM-dd HH:mm:ss".
 * [extraData] is the host's ExtraData, sent as given.
 */
data class MetaDataModel(
    @SerializedName("timestamp") val timestamp: String? = null,
    @SerializedName("geo_location") val geoLocation: Location? = null,
    @SerializedName("device_token") val deviceToken: String? = null,
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("device_type") val deviceType: String? = null,
    @SerializedName("device_version") val deviceVersion: String? = null,
    @SerializedName("device_id") val deviceId: String? = null,
    @SerializedName("app_version") val appVersion: String? = null,
    @SerializedName("device_model") val deviceModel: String? = null,
    @SerializedName("sex") val sex: String? = null,
    @SerializedName("extra_data") val extraData: ExtraData? = null
)
