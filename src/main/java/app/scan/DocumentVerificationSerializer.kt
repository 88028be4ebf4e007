/*
 * Serializes a DocumentVerification to JSON by hand, writing only the fields that carry a value.
 * Nested objects go through the Gson context, so their own registered adapters apply.
 */
package app.scan

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import rentabex.verify.sdk.model.DocumentVerification
import java.lang.reflect.Type

internal class DocumentVerificationSerializer : JsonSerializer<DocumentVerification> {
    override fun serialize(src: DocumentVerification, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val obj = JsonObject()

        src.metaDataModel?.let {
            obj.add("metadata", context.serialize(it))
        }

        // A type or status of zero is treated as unset and omitted entirely.
        if (src.type != 0) obj.addProperty("type", src.type)

        src.data?.let { obj.add("data", context.serialize(it)) }

        src.artifacts?.let { obj.add("artifacts", context.serialize(it)) }

        if (src.status != 0) obj.addProperty("status", src.status)

        // Null and empty notes are both omitted, and the key written is status_notes.
        if (!src.statusNote.isNullOrEmpty()) {
            obj.addProperty("status_notes", src.statusNote)
        }

        return obj
    }
}
