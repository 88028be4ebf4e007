package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/** A barcode read from the document: its format (type) and its raw value. */
data class Barcode(
    @SerializedName("format") val format: String? = null,
    @SerializedName("value") val value: String? = null
)
