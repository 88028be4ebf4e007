package app.passport;

import rentabex.verify.sdk.model.DocumentType;

/**
 * <h4>Description</h4>
 * <p>DocumentTypeSwitchMap is not actually a mapping for supported document type.
 * It maps each DocumentType ordinal to the case index used when switching on the enum.
 * </p>
 */

public abstract class DocumentTypeSwitchMap {
    public static final int[] $SwitchMap$rentabex$verify$sdk$model$DocumentType;
    static {
        // Sized from the runtime enum so any ordinal indexes safely; unset entries stay 0, meaning
        // no case.
        $SwitchMap$rentabex$verify$sdk$model$DocumentType = new int[DocumentType.values().length];
        // A constant absent at runtime throws NoSuchFieldError; ignoring it keeps the others
        // mapped.
        try {
            $SwitchMap$rentabex$verify$sdk$model$DocumentType[DocumentType.OMAN_ID.ordinal()] = 1;
        }catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$rentabex$verify$sdk$model$DocumentType[DocumentType.KUWAITI_ID.ordinal()] = 2;
        }catch (NoSuchFieldError ignore) {}
        try {
            $SwitchMap$rentabex$verify$sdk$model$DocumentType[DocumentType.BAHRAINI_ID.ordinal()] = 3;
        }catch (NoSuchFieldError ignore) {}
    }
}
