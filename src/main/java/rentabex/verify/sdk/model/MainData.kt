package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/** What was read: the document scan (MRZ/OCR), the chip, the liveness check and a barcode. */
data class MainData(
    @SerializedName("scan") val scan: Scan? = null,
    @SerializedName("nfc") val nfc: NFC? = null,
    @SerializedName("liveness") val liveness: Liveness? = null,
    @SerializedName("barcode") val barcode: Barcode? = null
)
