/*
 * Holds the fixed language codes en and ar, in that order.
 */
package app.db;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class SupportedLanguages {
	public static final List languages = CollectionsKt.listOf(new String[]{"en", "ar"});

}
