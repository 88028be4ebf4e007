package app.passport;

import rentabex.verify.sdk.model.DocumentType;

/**
 * <h4>Description</h4>
 * <p>IdCardTypeCases maps each DocumentType ordinal to the case index used when switching on
 * the enum (1 Oman, 2 Kuwait, 3 Bahrain); it does not list the supported document types.
 * </p>
 */

public abstract class IdCardTypeCases {
    public static final int[] CASE_BY_ORDINAL;
    static {
        // Sized from the runtime enum so any ordinal indexes safely; unset entries stay 0, meaning
        // no case.
        CASE_BY_ORDINAL = new int[DocumentType.values().length];
        // A constant absent at runtime throws NoSuchFieldError; ignoring it keeps the others
        // mapped.
        try {
            CASE_BY_ORDINAL[DocumentType.OMAN_ID.ordinal()] = 1;
        }catch (NoSuchFieldError ignore) {}
        try {
            CASE_BY_ORDINAL[DocumentType.KUWAITI_ID.ordinal()] = 2;
        }catch (NoSuchFieldError ignore) {}
        try {
            CASE_BY_ORDINAL[DocumentType.BAHRAINI_ID.ordinal()] = 3;
        }catch (NoSuchFieldError ignore) {}
    }
}
