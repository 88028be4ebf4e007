package rentabex.verify.sdk

import app.scan2.ScanDocumentViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

/**
 * A utility class that provides access to the application's **ViewModel** dependencies
 * managed by **Koin** within the context of the SDK.
 *
 * It uses a generic KoinComponent to get the [ScanDocumentViewModel] from either
 * a specific scope (if using a KoinScopeComponent) or from the root Koin scope.
 *
 * @param component The provided component instance from which the Koin context can be resolved.
 */
internal class VerificationViewModelProvider(
    private val component: KoinComponent
) : () -> ScanDocumentViewModel {

    /**
     * Retrieves the instance of [ScanDocumentViewModel] using Koin's service locator pattern.
     *
     * It handles the retrieval of the dependency:
     * 1. If the [component] is an instance of [KoinScopeComponent], the [ScanDocumentViewModel]
     * is fetched from that component's specific scope.
     * 2. Otherwise, it is fetched from the root Koin scope (`getKoin().get`).
     *
     * @return The resolved [ScanDocumentViewModel] instance.
     */
    override fun invoke(): ScanDocumentViewModel {
        // A KoinScopeComponent resolves from its own scope, so a definition scoped there is used
        // instead of the root one.
        return if (component is KoinScopeComponent) {
            component.scope.get<ScanDocumentViewModel>()
        } else {
            // Plain KoinComponents fall back to the root scope. A missing definition makes Koin
            // throw here rather than return null.
            component.getKoin().get<ScanDocumentViewModel>()
        }
    }
}
