/*
 * Turns an Artifacts object into a Gson JsonObject with snake_case keys. Each of the six image
 * strings is added only when it is non-empty, so empty images are left out of the JSON instead of
 * being written as empty strings.
 */
package app.scan

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import rentabex.verify.sdk.model.Artifacts

class ArtifactsSerializer: JsonSerializer<Artifacts> {
    override fun serialize(src: Artifacts, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val jsonObject = JsonObject()
        if (src.backSideImage.isNotEmpty()) {
            jsonObject.addProperty("back_side_image", src.backSideImage)
        }
        if (src.frontSideImage.isNotEmpty()) {
            jsonObject.addProperty("front_side_image", src.frontSideImage)
        }
        if (src.ocrFaceImage.isNotEmpty()) {
            jsonObject.addProperty("ocr_face_image", src.ocrFaceImage)
        }
        if (src.nfcFaceImage.isNotEmpty()) {
            jsonObject.addProperty("nfc_face_image", src.nfcFaceImage)
        }
        if (src.activeLivenessImage.isNotEmpty()) {
            jsonObject.addProperty("active_liveness_image", src.activeLivenessImage)
        }
        // The source field is spelled passiveLiveNessImage, but it is written under the key
        // passive_liveness_image.
        if (src.passiveLiveNessImage.isNotEmpty()) {
            jsonObject.addProperty("passive_liveness_image", src.passiveLiveNessImage)
        }
        // When every image is empty, the result is an empty object {}.
        return jsonObject
    }
}
