/*
 * A shared (String) -> Unit callback that ignores every string passed to it.
 */
package app.liveness.ui

internal object NoOpStringHandler : (String) -> Unit {
    override fun invoke(error: String) {
        // no-op
    }
}
