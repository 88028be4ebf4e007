package rentabex.verify.sdk

import app.scan2.ScanViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

/**
 * A utility class that provides access to the application's **ViewModel** dependencies
 * managed by **Koin** within the context of the SDK.
 *
 * It uses a generic KoinComponent to get the [ScanViewModel] from either
 * a specific scope (if using a KoinScopeComponent) or from the root Koin scope.
 *
 * @param component The provided component instance from which the Koin context can be resolved.
 */
internal class ScanViewModelProvider(
    private val component: KoinComponent
) : () -> ScanViewModel {

    /**
     * Retrieves the instance of [ScanViewModel] using Koin's service locator pattern.
     *
     * It handles the retrieval of the dependency:
     * 1. If the [component] is an instance of [KoinScopeComponent], the [ScanViewModel]
     * is fetched from that component's specific scope.
     * 2. Otherwise, it is fetched from the root Koin scope (`getKoin().get`).
     *
     * @return The resolved [ScanViewModel] instance.
     */
    override fun invoke(): ScanViewModel {
        // Same lookup rule as VerificationViewModelProvider: the component's own scope when it has
        // one, otherwise the root scope.
        return if (component is KoinScopeComponent) {
            component.scope.get<ScanViewModel>()
        }else {
            // Each invoke repeats the lookup. VerifySDKManagerImpl calls it once through lazy, so
            // it keeps whatever instance the first lookup returned.
            component.getKoin().get<ScanViewModel>()

        }
    }
}
