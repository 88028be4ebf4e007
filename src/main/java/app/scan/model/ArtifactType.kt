package app.scan.model

/**
 * The images a verification carries; [value] is the type name sent to and read from the server.
 */
enum class ArtifactType(val value: String) {
    FRONTSIDE_IMAGE("FRONTSIDE_IMAGE"),
    BACKSIDE_IMAGE("BACKSIDE_IMAGE"),
    OCR_FACE_IMAGE("OCR_FACE_IMAGE"),
    NFC_IMAGE("NFC_IMAGE"),
    ACTIVE_LIVENESS_IMAGE("ACTIVE_LIVENESS_IMAGE"),
    PASSIVE_LIVENESS_IMAGE("PASSIVE_LIVENESS_IMAGE");

    companion object {
        fun of(value: String): ArtifactType? = entries.firstOrNull { it.value == value }
    }
}
