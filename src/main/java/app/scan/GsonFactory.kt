/*
 * Builds a Gson with custom serializers for DocumentVerification, MainData and Artifacts. Each
 * call creates a new instance, so any code that needs these adapters must get its Gson from here.
 */
package app.scan

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import rentabex.verify.sdk.model.Artifacts
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.MainData

internal object GsonFactory {
    fun createGson(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(DocumentVerification::class.java, DocumentVerificationSerializer())
            .registerTypeAdapter(MainData::class.java, MainDataSerializer())
            .registerTypeAdapter(Artifacts::class.java, ArtifactsSerializer())
            .create()
    }
}
