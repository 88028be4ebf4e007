/*
 * Maps DocumentType ordinals to case numbers 1 to 7 for OMAN_ID, EMIRATI_ID, BAHRAINI_ID,
 * SAUDI_ID, QATARI_ID, KUWAITI_ID and INTERNATIONAL_PASSPORT. Other types keep 0.
 */
package app.ui;

import rentabex.verify.sdk.model.DocumentType;

public abstract class DocumentTypeSwitchMap {
	// Ordinal lookup table used by switches over DocumentType.
	public static final int[] $SwitchMap$rentabex$verify$sdk$model$DocumentType;

	static {
		// The numbers differ from the app.repo table, where KUWAITI_ID is 2 rather than 6, so the
		// two tables cannot be swapped. Constants absent at run time are skipped and left at 0.
		int[] map = new int[DocumentType.values().length];
		try {
			map[DocumentType.OMAN_ID.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			map[DocumentType.EMIRATI_ID.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			map[DocumentType.BAHRAINI_ID.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			map[DocumentType.SAUDI_ID.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			map[DocumentType.QATARI_ID.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			map[DocumentType.KUWAITI_ID.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			map[DocumentType.INTERNATIONAL_PASSPORT.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$rentabex$verify$sdk$model$DocumentType = map;
	}
}
