/*
 * Holds the two liveness outcomes, which are false unless set, and the threshold as text. Gson
 * reads the JSON keys from the annotations.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

data class Liveness(
    @SerializedName("active_liveness_pass") val activeLivenessPass: Boolean = false,
    @SerializedName("passive_liveness_pass") val passiveLivenessPass: Boolean = false,
    @SerializedName("liveness_threshold") val livenessThreshold: String? = null
)
