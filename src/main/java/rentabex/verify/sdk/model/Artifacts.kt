package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * File keys of the uploaded images ("" = not uploaded). Keys as app.scan.ArtifactsSerializer
 * writes them; the order is the positional order callers use.
 */
data class Artifacts(
    @SerializedName("back_side_image") val backSideImage: String = "",
    @SerializedName("front_side_image") val frontSideImage: String = "",
    @SerializedName("ocr_face_image") val ocrFaceImage: String = "",
    @SerializedName("nfc_face_image") val nfcFaceImage: String = "",
    @SerializedName("active_liveness_image") val activeLivenessImage: String = "",
    @SerializedName("passive_liveness_image") val passiveLiveNessImage: String = ""
)
