/*
 * Holds a latitude and longitude pair, and each is 0.0 when not given.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

data class Location(
    @SerializedName("latitude") val latitude: Double = 0.0,
    @SerializedName("longitude") val longitude: Double = 0.0
)
