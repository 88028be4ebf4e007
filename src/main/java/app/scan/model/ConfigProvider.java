/*
 * Lazily creates the shared AppConfig using double-checked locking and returns it.
 */
package app.scan.model;

public final class ConfigProvider {
    public final AppConfig getInstance() {
        AppConfig config;
        if ((config = AppConfig.instance) == null) {
            // The lock is on this provider object, so it only serializes callers that share the
            // same provider.
            synchronized (this) {
                if ((config = AppConfig.instance) == null) {
                    AppConfig.instance = config = new AppConfig();
                    return config;
                }
            }
        }
        return config;
    }
}
