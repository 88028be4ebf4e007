/*
 * Builds a table from each VerifySdkEnvironment ordinal to a case number: Production is 1, QA is 2
 * and Staging is 3.
 */
package app.core;

import rentabex.verify.sdk.model.VerifySdkEnvironment;

public abstract class EnvironmentSwitchMap {
	// Ordinal lookup table used by switches over VerifySdkEnvironment.
	public static final int[] $SwitchMap$rentabex$verify$sdk$model$VerifySdkEnvironment;

	static {
		// The array is sized from values(), so constants that are not listed keep 0. A listed
		// constant that is absent at run time raises NoSuchFieldError, which is swallowed and
		// leaves its slot at 0.
		int[] map = new int[VerifySdkEnvironment.values().length];
		try {
			map[VerifySdkEnvironment.Production.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			map[VerifySdkEnvironment.QA.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			map[VerifySdkEnvironment.Staging.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$rentabex$verify$sdk$model$VerifySdkEnvironment = map;
	}
}
