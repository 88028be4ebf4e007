/*
 * Enumerates the documents a host can request. Each constant gets its label once, in the
 * constructor, and getDisplayName returns that label as stored.
 */
package rentabex.verify.sdk.model;

/**
 * The documents a host can ask the SDK to verify.
 */
public enum DocumentType {
    OMAN_ID("Oman ID"),
    EMIRATI_ID("Emirati ID"),
    BAHRAINI_ID("Bahraini ID"),
    SAUDI_ID("Saudi ID"),
    QATARI_ID("Qatari ID"),
    KUWAITI_ID("Kuwaiti ID"),
    INTERNATIONAL_PASSPORT("International Passport"),
    OTHER("Other");

    private final String displayName;

    DocumentType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
