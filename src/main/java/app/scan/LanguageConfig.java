/*
 * Lists the supported language codes, English then Arabic, as a Kotlin listOf list.
 */
package app.scan;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class LanguageConfig {
   public static final List supportedLanguages = CollectionsKt.listOf(new String[]{"en", "ar"});
}
