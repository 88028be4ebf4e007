/*
 * Maps DocumentType ordinals to case numbers 1 to 4 for OMAN_ID, KUWAITI_ID, EMIRATI_ID and
 * BAHRAINI_ID, in that order. Every other type keeps 0.
 */
package app.repo;

import rentabex.verify.sdk.model.DocumentType;

public abstract class LegacyDocumentTypeMap {
	// Ordinal lookup table used by switches over DocumentType.
	public static final int[] $SwitchMap$rentabex$verify$sdk$model$DocumentType;

	static {
		// A listed constant that is absent at run time throws NoSuchFieldError. The error is
		// caught, so its slot stays 0.
		int[] map = new int[DocumentType.values().length];
		try {
			map[DocumentType.OMAN_ID.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			map[DocumentType.KUWAITI_ID.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			map[DocumentType.EMIRATI_ID.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			map[DocumentType.BAHRAINI_ID.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$rentabex$verify$sdk$model$DocumentType = map;
	}
}
