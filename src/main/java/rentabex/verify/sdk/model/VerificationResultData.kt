/*
 * Holds one verification result as Gson reads it from JSON, with each property bound to its JSON
 * key by SerializedName; only statusNotes is nullable, and it defaults to null.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

data class VerificationResultData(
    @SerializedName("id")
    val id: String,

    @SerializedName("data")
    val verificationDetails: VerificationDetails,

    @SerializedName("metadata")
    val metaData: MetaDataModel,

    @SerializedName("artifacts")
    val artifacts: ArtifactsModel,

    @SerializedName("annotations")
    val annotation: AnnotationModel,

    @SerializedName("type")
    val type: VerificationTypeModel,

    @SerializedName("status")
    val status: VerificationStatusModel,

    @SerializedName("status_notes")
    val statusNotes: List<String>? = null
)
