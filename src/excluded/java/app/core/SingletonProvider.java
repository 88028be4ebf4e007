/*
 * Returns the shared AppState, creating it under a lock only when none exists yet, and checking
 * again inside the lock.
 */
package app.core;

public final class SingletonProvider {
	public final AppState getInstance() {
		AppState instance;
		if ((instance = AppState.instance) == null) {
			synchronized (this) {
				if ((instance = AppState.instance) == null) {
					AppState.instance = (instance = new AppState());
				}
			}
		}
		return instance;
	}
}
