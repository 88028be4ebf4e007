/*
 * Turns a MainData into a Gson JsonObject, handing each present part to the serialization context
 * so that the part's own registered adapters apply.
 */
package app.scan

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import rentabex.verify.sdk.model.MainData
import java.lang.reflect.Type

/**
 * Writes the keys MainData declares (scan, nfc, liveness, barcode) and leaves out absent parts.
 */
class MainDataSerializer : JsonSerializer<MainData> {
    override fun serialize(src: MainData, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val obj = JsonObject()
        src.scan?.let { obj.add("scan", context.serialize(it)) }
        src.nfc?.let { obj.add("nfc", context.serialize(it)) }
        src.liveness?.let { obj.add("liveness", context.serialize(it)) }
        src.barcode?.let { obj.add("barcode", context.serialize(it)) }
        // When all four parts are null, the result is an empty object {}, not JSON null.
        return obj
    }
}
