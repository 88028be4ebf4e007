package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

data class UploadFileResponse(
    @SerializedName("message") val message: String? = null,
    @SerializedName("data") val data: UploadFileData? = null
)

/** [fileKey] names the uploaded file in a verification's artifacts. */
data class UploadFileData(
    @SerializedName("file_key") val fileKey: String? = null
)
