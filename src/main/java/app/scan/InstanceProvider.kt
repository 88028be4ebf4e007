/*
 * Lazily creates the shared BitmapCache with double-checked locking and returns it.
 */
package app.scan

internal class InstanceProvider {

    fun getInstance(): BitmapCache {
        BitmapCache.instance ?: synchronized(this) {
            BitmapCache.instance ?: BitmapCache().also { BitmapCache.instance = it }
        }

        return BitmapCache.instance!!
    }
}
