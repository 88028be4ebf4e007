package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

// The parts of a fetched verification (VerificationResultData). "data" and "artifacts" come back
// in the shape they were submitted in, so they are the submitted classes.

typealias VerificationDetails = MainData

typealias ArtifactsModel = Artifacts

/** What the server noted on receipt: when (epoch milliseconds) and under which app key. */
data class AnnotationModel(
    @SerializedName("received_at") val receivedAt: Long? = null,
    @SerializedName("app_key") val appKey: String? = null
)

/** The submitted document code. */
data class VerificationTypeModel(
    @SerializedName("id") val id: Int = 0
)

/** The submitted status: 1 "passed", 2 "failed". */
data class VerificationStatusModel(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String? = null
)
